/*
 * Reacts when the picker dialog is dismissed by marking the picker adapter's storage loader as
 * cancelled. Nothing happens when the picker has no adapter or the adapter has no loader.
 */
package app.dialog;

import android.content.DialogInterface;

import storage.picker.FileListAdapter;

public final class DismissStateListener implements DialogInterface.OnDismissListener {

    public final StatefulDialogBuilder owner;

    public DismissStateListener(StatefulDialogBuilder owner) {
        this.owner = owner;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        FileListAdapter adapter = owner.state.adapter;
        // flag the running loader as cancelled
        if (adapter != null && adapter.storageLoader != null) adapter.storageLoader.cancelled = true;
    }
}
