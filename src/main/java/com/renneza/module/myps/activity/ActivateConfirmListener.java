/*
 * Confirms a license activation: when the dialog's positive button is pressed, it passes the
 * license key to activate on the adapter's listener. That listener must be an MYPSActivate or the
 * cast fails.
 */
package com.renneza.module.myps.activity;

import android.content.DialogInterface;

import models.License;

public final class ActivateConfirmListener implements DialogInterface.OnClickListener {

    public final LicenseAdapter activity;
    public final License activation;

    public ActivateConfirmListener(final LicenseAdapter activity, final License activation) {
        this.activity = activity;
        this.activation = activation;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        ((MYPSActivate) this.activity.listener).activate(this.activation.getKey(), false);
    }
}
