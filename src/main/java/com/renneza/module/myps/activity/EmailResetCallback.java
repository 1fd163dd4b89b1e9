/*
 * Both outcomes show a toast through the owner activity's application context: success inserts the
 * requested address, and failure uses the generic error text.
 */
package com.renneza.module.myps.activity;

import com.renneza.module.myps.R;

import callbacks.SuccessCallback;

import ui.common.UiUtils.ToastHelper;

/**
 * Shows a toast telling whether the password e-mail request went through.
 */
public final class EmailResetCallback implements SuccessCallback {

    public final LoginHandler owner;
    public final String email;

    public EmailResetCallback(LoginHandler owner, String email) {
        this.owner = owner;
        this.email = email;
    }

    @Override
    public void onSuccess() {
        // The e-mail fills the format slot of the hint_password_sent string.
        ToastHelper.showToast(
                owner.activity.getApplicationContext(),
                String.format(owner.activity.getString(R.string.hint_password_sent), email));
    }

    @Override
    public void onError(Throwable error) {
        ToastHelper.showToast(
                owner.activity.getApplicationContext(),
                owner.activity.getString(R.string.myps_error_generic));
    }
}
