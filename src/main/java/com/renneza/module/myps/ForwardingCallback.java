/*
 * Passes activation results and errors straight to a wrapped callback and does nothing when that
 * callback is null; the request argument is ignored.
 */
package com.renneza.module.myps;

import callback.ActivationCallback;
import model.Activation;

public class ForwardingCallback implements ActivationCallback {

    public final ActivationCallback callback;

    public ForwardingCallback(LicenseManager request, ActivationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(Activation activation) {
        if (callback != null)
            callback.onSuccess(activation);
    }

    @Override
    public void onError(Throwable throwable) {
        if (callback != null)
            callback.onError(throwable);
    }
}
