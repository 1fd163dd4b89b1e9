/*
 * Click handler that ProtectDialogBuilder.setDismissButton(String, listener) puts on the primary
 * button. It runs the optional callback, then closes the dialog.
 */
package ui.common;

import android.content.DialogInterface;
import android.view.View;

public final class DismissButtonClickListener implements View.OnClickListener {
    public final ProtectDialogBuilder builder;
    public final DialogInterface.OnClickListener listener;

    public DismissButtonClickListener(ProtectDialogBuilder builder, DialogInterface.OnClickListener listener) {
        this.builder = builder;
        this.listener = listener;
    }

    @Override
    public final void onClick(View view) {
        ProtectDialogBuilder builder = this.builder;
        DialogInterface.OnClickListener listener = this.listener;
        // The callback sees the dialog before it is closed. The dismiss call below does nothing
        // when autoDismiss is false or no dialog exists yet.
        if (listener != null) listener.onClick(builder.dialog, 0);
        builder.dismissDialog();
    }
}
