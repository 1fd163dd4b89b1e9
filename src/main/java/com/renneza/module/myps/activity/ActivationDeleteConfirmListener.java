/*
 * Runs the actual deletion once the user confirms. It asks the adapter's LicenseManager to delete
 * the activation by id and hands it an ActivationRemoveCallback. On success that callback drops
 * the row from the adapter's list; on failure it only shows an error toast.
 */
package com.renneza.module.myps.activity;

import android.content.DialogInterface;

import models.Activation;

public final class ActivationDeleteConfirmListener implements DialogInterface.OnClickListener {

    public final ActivationsAdapter adapter;
    public final Activation activation;
    public final int position;

    public ActivationDeleteConfirmListener(final ActivationsAdapter adapter, final Activation activation, final int position) {
        this.adapter = adapter;
        this.activation = activation;
        this.position = position;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        final ActivationsAdapter adapter = this.adapter;
        final Activation activation = this.activation;
        final int position = this.position;

        /// Create callback which should be called once the activation deletion has finished
        final ActivationRemoveCallback callback = new ActivationRemoveCallback(adapter, activation, position);

        /// Properly remove the activation
        adapter.manager.deleteActivationById(callback, activation.getId());
    }
}
