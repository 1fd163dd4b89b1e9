/*
 * Narrows a license list to the licenses usable on this device for the requesting package, sorts
 * them with LicenseComparator and hands them to a wrapped callback. A license is kept only if it
 * is active, its product package matches case-insensitively, it is not past its expiry when it has
 * a positive duration, and it either has a free activation slot or is already activated on this
 * device. Errors pass straight through to the wrapped callback.
 */
package com.renneza.module.myps;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import callback.LicensesCallback;
import device.DeviceUtils;
import model.License;
import model.LicenseActivation;
import sorting.LicenseComparator;

public class FilterLicensesCallback implements LicensesCallback {

    public final LicenseManager request;
    public final LicensesCallback callback;

    public FilterLicensesCallback(LicenseManager request, LicensesCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void onSuccess(ArrayList<License> licenses) {
        long currentTime = new Date().getTime();
        // The pattern has no time zone, so expiry strings are read in the device's default zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        String deviceId = DeviceUtils.getDeviceId(request.context);
        ArrayList<License> filtered = new ArrayList<>();

        for (License license : licenses) {
            if (!license.isActive() || !license.getProduct().getPackageName().equalsIgnoreCase(request.packageName)) {
                continue;
            }

            // A duration of zero or less skips the expiry check entirely.
            if (license.getDuration() > 0) {
                try {
                    long licenseExpiry = dateFormat.parse(license.getExpirationDate()).getTime();
                    if (currentTime >= licenseExpiry) {
                        continue;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // With every slot taken, for example 3 of 3 activations, the license survives only if
            // one activation's device id equals this device's id.
            if (license.getActivations().size() >= license.getMaxActivations()) {
                boolean activated = false;
                for (LicenseActivation licenseActivation : license.getActivations()) {
                    if (licenseActivation.getDeviceId().equals(deviceId)) {
                        activated = true;
                        break;
                    }
                }
                if (!activated) {
                    continue;
                }
            }

            filtered.add(license);
        }

        if (!filtered.isEmpty()) {
            Collections.sort(filtered, LicenseComparator.INSTANCE);
        }

        // With a null callback the filtered result is computed and then discarded.
        if (callback != null) {
            callback.onSuccess(filtered);
        }
    }

    @Override
    public void onError(Throwable throwable) {
        if (callback != null) {
            callback.onError(throwable);
        }
    }
}
