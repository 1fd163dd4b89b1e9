/*
 * Narrows the user's purchases to licenses usable on this device and passes them to a list-loading
 * callback, sorted by LicenseComparator. A purchase is kept only if it is active, neither revoked
 * nor suspended, and for a package in the manager's list. It must also be unexpired, and when its
 * activations are used up, this device must already hold one.
 */
package com.renneza.module.myps;

import sorting.LicenseComparator;
import android.content.Context;

import com.renneza.module.myps.activity.ListLoadCallback;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ui.common.UiUtils;
import model.AppInfo;
import model.DeviceActivation;
import callbacks.PurchasesListener;

public final class FilteredLicensesCallback implements PurchasesListener {
    public final LicenseManager manager;
    public final ListLoadCallback callback;

    public FilteredLicensesCallback(LicenseManager manager, ListLoadCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public final void onError(Throwable throwable) {
        this.callback.onError(throwable);
    }

    @Override
    public final void onPurchases(ArrayList<AppInfo> licenses) {
        ListLoadCallback $callback = this.callback;
        long currentTime = new Date().getTime();
        // The pattern has no zone, so expiry dates are read in the device's default time zone.
        DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        LicenseManager manager = this.manager;
        Context context = manager.context;
        // This device id is compared with each activation's device id to decide whether a full
        // license still belongs here.
        String device = UiUtils.getDeviceInfo();

        ArrayList<AppInfo> activations = new ArrayList<>();

        for (AppInfo app : licenses) {
            if (!app.isActive()) continue;
            if (app.isRevoked() || app.isSuspended()) continue;

            List<String> packageNames = Arrays.asList(manager.packageNames);
            if (!packageNames.contains(app.getProduct().getPackageName())) continue;

            if (!app.isLifetime()) {
                try {
                    // DateFormat.parse reads from the start and ignores trailing text, so a date
                    // with fractional seconds or a zone suffix still parses. A missing or
                    // malformed date throws, and the empty catch keeps such a license as not
                    // expired.
                    long endTime = inputFormat.parse(app.getExpirationDate()).getTime();
                    // A license whose end time equals the current time counts as expired.
                    if (currentTime >= endTime) continue;
                } catch (Exception e) {
                }
            }
            // When all activations are used, only keep the license if this device holds one of them
            if (app.getActivations().size() >= app.getMaxActivations()) {
                boolean activated = false;
                for (DeviceActivation activation : app.getActivations()) {
                    if (activation.getDeviceId().equals(device)) {
                        activated = true;
                        break;
                    }
                }

                if (!activated) {
                    continue;
                }
            }

            activations.add(app);
        }

        // The callback gets an empty list rather than an error when nothing qualifies.
        if (!activations.isEmpty()) {
            Collections.sort(activations, new LicenseComparator());
        }

        $callback.onSuccess(activations);
    }
}
