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
        // Removes by object equality, not by index; the row's current index is taken first.
        int index = adapter.activations.indexOf(activation);
        adapter.activations.remove(activation);
        UiHelper.MessageToaster.show(adapter.context, adapter.context.getString(R.string.myps_activation_removed));
        // The listener receives a null view, so it must not dereference its argument.
        adapter.clickListener.onClick(null);
        // The rows below move up and are bound again with their new numbers.
        adapter.notifyItemRemoved(index);
        adapter.notifyItemRangeChanged(index, adapter.activations.size() - index);
    }

    @Override
    public void onFailure(Throwable e) {
        UiHelper.MessageToaster.show(adapter.context, adapter.context.getString(R.string.myps_error));
    }
}
