/*
 * Click handler that ProtectDialogBuilder.setActionButtonRes puts on the tertiary button. It runs
 * the optional callback, then closes the dialog.
 */
package ui.common;

import android.content.DialogInterface;
import android.view.View;

public final class ButtonIntClickListener implements View.OnClickListener {
    public final ProtectDialogBuilder builder;
    public final DialogInterface.OnClickListener listener;

    public ButtonIntClickListener(ProtectDialogBuilder builder, DialogInterface.OnClickListener listener) {
        this.builder = builder;
        this.listener = listener;
    }

    @Override
    public final void onClick(View view) {
        ProtectDialogBuilder builder = this.builder;
        DialogInterface.OnClickListener listener = this.listener;
        // A null callback is allowed and skipped. The button index passed is always 0. Closing
        // still depends on the builder's autoDismiss flag.
        if (listener != null) listener.onClick(builder.dialog, 0);
        builder.dismissDialog();
    }
}
