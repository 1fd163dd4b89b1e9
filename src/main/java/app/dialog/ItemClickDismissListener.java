/*
 * Wraps a list item click so the caller's listener runs first, then the dialog is dismissed.
 * Dismissal happens only if the dialog has been created and dismissOnClick is true. listener must
 * not be null.
 */
package app.dialog;

import android.view.View;
import android.widget.AdapterView;

public final class ItemClickDismissListener implements AdapterView.OnItemClickListener {

    public final CustomDialogBuilder builder;
    public final AdapterView.OnItemClickListener listener;

    public ItemClickDismissListener(CustomDialogBuilder builder, AdapterView.OnItemClickListener listener) {
        this.builder = builder;
        this.listener = listener;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        listener.onItemClick(parent, view, position, id);
        if (builder.dialog != null && builder.dismissOnClick) builder.dialog.dismiss();
    }
}
