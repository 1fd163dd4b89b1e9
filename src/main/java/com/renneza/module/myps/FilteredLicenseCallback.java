/*
 * Wraps a LoadCallback so that it receives only the licenses this app can use on this device,
 * sorted. A license is kept only if it passes every check in order: it is active, it is not free,
 * isGoogle() is false, its product package is in the manager's packageNames, it has not expired,
 * and it has a spare activation slot or an activation whose fingerprint equals
 * UiUtils.getDeviceInfo(). Failures pass through unchanged. Nothing runs while the wrapped
 * callback is null.
 */
package com.renneza.module.myps;

import android.content.Context;

import callbacks.LoadCallback;

import com.renneza.module.myps.activity.LicensesLoadCallback;

import app.licensing.Activation;
import app.licensing.License;

import app.dialog2.UiUtils;

import app.permission.listener.SortComparator;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public final class FilteredLicenseCallback implements LoadCallback {

    public final MypsClient manager;
    public final LoadCallback callback;

    public FilteredLicenseCallback(MypsClient manager, LicensesLoadCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onSuccess(ArrayList<License> items) {
        if (callback != null) {
            long timeNow = new Date().getTime();
            // The format has no time zone set, so expiry strings such as 2030-01-01T00:00:00 are
            // read in the device's default zone.
            DateFormat gmtDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());

            Context context = manager.context;
            String hash = UiUtils.getDeviceInfo();
            ArrayList<License> filtered = new ArrayList<>();
            for (License item : items) {
                // A license whose product package is not listed is skipped before any date
                // parsing.
                if (item.isActive() && !item.isFree() && !item.isGoogle() && Arrays.asList(manager.packageNames).contains(item.getProduct().getPackageName())) {
                    boolean active;

                    if (item.isUnlimited()) {
                        active = true;
                    } else {
                        try {
                            // A null or malformed expiry string makes parse throw, and the catch
                            // below keeps the license.
                            long expiryDate = gmtDateFormat.parse(item.getExpireDate()).getTime();
                            active = timeNow < expiryDate;
                        } catch (Exception e) {
                            // An unparsable expiry date does not exclude the license
                            active = true;
                        }
                    }

                    if (active) {
                        // With keyValue 3, a license that has 3 activations is full and is kept
                        // only if one of them matches this device; with 2 activations it is kept
                        // outright.
                        if (item.getActivations().size() >= item.getKeyValue()) {
                            active = false;
                            for (Activation i_Activation : item.getActivations()) {
                                if (i_Activation.getFingerPrint().equals(hash)) {
                                    active = true;
                                    break;
                                }
                            }
                        }
                        if (active) {
                            filtered.add(item);
                        }
                    }
                }
            }

            if (!filtered.isEmpty())
                Collections.sort(filtered, new SortComparator(1));

            // The empty check only skips sorting, so an empty list is still delivered.
            callback.onSuccess(filtered);
        }
    }

    @Override
    public void onFailure(Throwable throwable) {
        if (callback != null) {
            callback.onFailure(throwable);
        }
    }
}
