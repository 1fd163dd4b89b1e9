/*
 * Searches a license list for an activation made on this device under an active license of the
 * requesting package. A match is saved through the request's store and reported to a wrapped
 * callback. If nothing matches, the callback gets an error instead, and errors from upstream pass
 * through unchanged.
 */
package com.renneza.module.myps;

import java.util.ArrayList;

import callback.ActivationCallback;
import callback.LicensesCallback;
import device.DeviceUtils;
import model.Activation;
import model.License;
import model.LicenseActivation;

public class FindActivationCallback implements LicensesCallback {

    public final LicenseManager request;
    public final ActivationCallback callback;

    public FindActivationCallback(LicenseManager request, ActivationCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void onSuccess(ArrayList<License> licenses) {
        String deviceId = DeviceUtils.getDeviceId(request.context);
        Activation result = null;

        for (License license : licenses) {
            if (!license.isActive() || !license.getProduct().getPackageName().equalsIgnoreCase(request.packageName)) {
                continue;
            }

            // The break below leaves only this inner loop, so later licenses are still scanned; a
            // later match replaces the result and is saved again, so the last match wins.
            for (LicenseActivation licenseActivation : license.getActivations()) {
                if (licenseActivation.getDeviceId().equals(deviceId)) {
                    // Combines the activation's id, name and date with the license's id, expiry,
                    // duration, package name and type name.
                    result = new Activation(
                            licenseActivation.getId(),
                            licenseActivation.getName(),
                            license.getId(),
                            licenseActivation.getDate(),
                            license.getExpirationDate(),
                            license.getDuration(),
                            license.getProduct().getPackageName(),
                            license.getType().getName()
                    );
                    request.store.saveActivation(result);
                    break;
                }
            }
        }

        if (callback != null) {
            if (result != null) {
                callback.onSuccess(result);
            } else {
                // An empty list or no matching device id ends up here.
                callback.onError(new Exception("No Activation found."));
            }
        }
    }

    @Override
    public void onError(Throwable throwable) {
        if (callback != null) {
            callback.onError(throwable);
        }
    }
}
