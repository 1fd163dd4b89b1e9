package app.dialog;

import android.content.Context;
import android.view.ViewGroup;

import com.renneza.quatavo.R;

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
    /** The slot of the dialog layout that holds the picker. */
    public final ViewGroup container;

    public StatefulDialogBuilder(Context context) {
        super(context);
        container = view.findViewById(R.id.dialog_container);
    }
}
