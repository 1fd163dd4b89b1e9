package com.renneza.module.myps.activity;

import account.UserDetails;

import android.content.DialogInterface;

import base.Clock;

/**
 * Result of the login request: on success the dialog is dismissed and the
 * handler continues, otherwise the handler reports the error.
 */
public final class LoginResultCallback extends Clock {

    public final LoginHandler owner;
    public final DialogInterface dialog;

    public LoginResultCallback(LoginHandler owner, DialogInterface dialog) {
        super(16);
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(UserDetails details) {
        // The dialog is dismissed only on success. On error it stays open, and the owner handles
        // it.
        dialog.dismiss();
        owner.handleSuccess();
    }

    @Override
    public void onCode(int code) {
        // any reported code counts as an authentication error
        onError(new errors.AuthenticationException());
    }

    @Override
    public void onError(Throwable error) {
        owner.handleError(error);
    }
}
