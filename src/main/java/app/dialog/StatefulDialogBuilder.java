package app.dialog;

import android.content.Context;

import storage.picker.FilePickerView;

/**
 * Dialog builder that carries a file picker state.
 */
public final class StatefulDialogBuilder extends CustomDialogBuilder {

    /**
     * This must be set before the dialog is shown, because the listeners dereference it without a
     * null check.
     */
    public FilePickerView state;

    public StatefulDialogBuilder(Context context) {
        super(context);
    }
}
