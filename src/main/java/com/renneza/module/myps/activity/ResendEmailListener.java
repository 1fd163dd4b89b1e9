/*
 * Shows a toast for the result of resending an email to the address held here, using the owner's
 * activity for strings and its application context for the toast.
 */
package com.renneza.module.myps.activity;

import com.renneza.quatavo.android.R;

import callbacks.ActivationCallback;
import widgets.Utility;

public final class ResendEmailListener implements ActivationCallback {

    public final LoginHandler owner;
    public final String email;

    public ResendEmailListener(LoginHandler owner, String email) {
        this.owner = owner;
        this.email = email;
    }

    @Override
    public void onSuccess() {
        // The stored email fills the placeholder in the resend message.
        Utility.ToastHelper.showToast(this.owner.activity.getApplicationContext(), String.format(this.owner.activity.getString(R.string.myps_resed_email), email));
    }

    @Override
    public void onError(Throwable throwable) {
        // The throwable is not inspected, so every failure shows the same message.
        Utility.ToastHelper.showToast(this.owner.activity.getApplicationContext(), this.owner.activity.getString(R.string.myps_error));
    }
}
