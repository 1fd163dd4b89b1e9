package com.renneza.module.myps.activity;

import callbacks.LoginCallback;
import model.UserDetails;

import android.content.DialogInterface;


/**
 * Result of the login request: on success the dialog is dismissed and the
 * handler continues, otherwise the handler reports the error.
 */
public final class LoginResultCallback implements LoginCallback {

    public final LoginHandler owner;
    public final DialogInterface dialog;

    public LoginResultCallback(LoginHandler owner, DialogInterface dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onDetails(UserDetails details) {
        // The dialog is dismissed only on success. On error it stays open, and the owner handles
        // it.
        dialog.dismiss();
        owner.handleSuccess();
    }

    @Override
    public void onTwoFactor(int code) {
        // any reported code counts as an authentication error
        onError(new exceptions.UnauthorizedException());
    }

    @Override
    public void onError(Throwable error) {
        owner.handleError(error);
    }
}
