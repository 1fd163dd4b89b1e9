/*
 * Handles a tap on a row's delete icon by asking for confirmation first. It builds a dialog naming
 * the activation's device and wires its positive button to ActivationDeleteConfirmListener, so
 * nothing is removed until the user continues. The cancel button has no listener and just closes
 * the dialog.
 */
package com.renneza.module.myps.activity;

import android.view.View;

import com.renneza.quatavo.android.R;

import models.Activation;
import ui.AlertDialogBuilder;

public final class ActivationDeleteListener implements View.OnClickListener {

    public final ActivationsAdapter adapter;
    public final Activation activation;
    public final int position;

    public ActivationDeleteListener(final ActivationsAdapter adapter, final Activation activation, final int position) {
        this.adapter = adapter;
        this.activation = activation;
        this.position = position;
    }

    @Override
    public final void onClick(final View view) {
        final ActivationsAdapter adapter = this.adapter;
        final Activation activation = this.activation;
        final int position = this.position;

        /// Create our alert dialog to confirm the deletion
        final AlertDialogBuilder builder = new AlertDialogBuilder(adapter.context);
        builder.setTitle(adapter.context.getString(R.string.myps_activation_delete));
        // The device name is the only format argument, so a message resource with more than one
        // format specifier would make String.format throw.
        builder.setMessage(String.format(adapter.context.getString(R.string.myps_activation_delete_message), activation.getDevice()));
        builder.setNegativeButton(adapter.context.getString(R.string.myps_cancel), null);
        builder.setPositiveButton(adapter.context.getString(R.string.myps_continue), new ActivationDeleteConfirmListener(adapter, activation, position));

        builder.show();
    }
}
