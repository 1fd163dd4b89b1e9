/*
 * Adapts licensing results to a LoginFlow: a cancel becomes a CancelledException error, errors go
 * to handleError, and a granted license dismisses the dialog before handleSuccess.
 */
package com.renneza.module.myps.activity;

import android.content.DialogInterface;

public final class LoginAuthCallback extends licensing.AppConfig {

    public final DialogInterface dialog;
    public final LoginFlow flow;

    public LoginAuthCallback(LoginFlow flow, DialogInterface dialog) {
        this.dialog = dialog;
        this.flow = flow;
    }

    @Override
    public final void onCancel(int method) {
        // Routing cancel through onError gives the flow a single failure path.
        onError(new errors.CancelledException());
    }

    @Override
    public final void onError(Throwable t) {
        flow.handleError(t);
    }

    @Override
    public final void onLicense(model.LicenseInfo info) {
        dialog.dismiss();
        flow.handleSuccess();
    }
}
