package com.renneza.module.myps.activity;

import com.renneza.quatavo.android.R;

import callbacks.VoidCallback;
import models.Activation;
import ui.UiHelper;

/**
 * Applies a confirmed deletion to the adapter.
 */
public class ActivationRemoveCallback implements VoidCallback {

    public final ActivationsAdapter adapter;
    public final Activation activation;
    public final int position;

    public ActivationRemoveCallback(final ActivationsAdapter adapter, final Activation activation, final int position) {
        this.adapter = adapter;
        this.activation = activation;
        this.position = position;
    }

    @Override
    public void onSuccess() {
        // Removes by object equality, not by index.
        adapter.activations.remove(activation);
        UiHelper.MessageToaster.show(adapter.context, adapter.context.getString(R.string.myps_activation_removed));
        // The listener receives a null view, so it must not dereference its argument.
        adapter.clickListener.onClick(null);
        // The list has already shrunk when notifyItemRemoved is called with the old position.
        adapter.notifyItemRemoved(position);
    }

    @Override
    public void onFailure(Throwable e) {
        UiHelper.MessageToaster.show(adapter.context, adapter.context.getString(R.string.myps_error));
    }
}
