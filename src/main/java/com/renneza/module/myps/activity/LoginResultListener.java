/*
 * Forwards a login result to the LoginHandler. An integer error is turned into an exception and
 * joins the throwable path, while a user detail closes the dialog before success is reported.
 */
package com.renneza.module.myps.activity;

import android.content.DialogInterface;

import androidx.datastore.preferences.protobuf.k1_2;

import errors.UnexpectedResponseException;
import app.licensing.UserDetail;

public final class LoginResultListener extends k1_2 {

    public final LoginHandler owner;
    public final DialogInterface dialog;

    public LoginResultListener(LoginHandler owner, DialogInterface dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void K(int error) {
        this.a(new UnexpectedResponseException());
    }

    @Override
    public void a(Throwable throwable) {
        this.owner.onLoginError(throwable);
    }

    @Override
    public void c(UserDetail user) {
        this.dialog.dismiss();
        this.owner.onLoginSuccess();
    }
}
