/*
 * Turns the reply to a resend-email request into one ActivationCallback outcome. b reports
 * onSuccess only when all three response checks pass; any other reply becomes an exception that b
 * hands to c, which is also where call failures arrive.
 */
package com.renneza.module.myps;

import callbacks.ActivationCallback;

import com.renneza.module.myps.activity.ConfirmationResendListener;

import ec.z_2;

import app.network.model.GeneralResponse;

public final class EmailResendCallback implements ec.d_2<GeneralResponse> {

    public final ActivationCallback callback;

    public EmailResendCallback(ConfirmationResendListener callback) {
        this.callback = callback;
    }

    @Override
    public void b(ec.b_2<GeneralResponse> call, z_2<GeneralResponse> response) {
        // A null body or a false success flag counts as failure rather than throwing, so the
        // listener always hears back.
        if (response.a.f() && response.b != null && response.b.success) {
            ActivationCallback callback = this.callback;
            if (callback != null) callback.onSuccess();
        } else {
            c(call, new Exception("Error on sending email"));
        }
    }

    @Override
    public void c(ec.b_2<GeneralResponse> call, Throwable throwable) {
        ActivationCallback callback = this.callback;
        if (callback != null) callback.onFailure(throwable);
    }

}
