package ui.common;

import android.content.DialogInterface;
import android.view.View;

/**
 * Click handler for the action button whose label is a plain string, including the one placed by
 * setPositiveButton.
 */
public final class ButtonTextClickListener implements View.OnClickListener {
    public final ProtectDialogBuilder builder;
    public final DialogInterface.OnClickListener listener;

    public ButtonTextClickListener(ProtectDialogBuilder builder, DialogInterface.OnClickListener listener) {
        this.builder = builder;
        this.listener = listener;
    }

    @Override
    public final void onClick(View view) {
        ProtectDialogBuilder builder = this.builder;
        DialogInterface.OnClickListener listener = this.listener;
        // The listener runs before dismissal; a null listener is skipped and the dialog still
        // closes.
        if (listener != null) listener.onClick(builder.dialog, 0);
        builder.dismissDialog();
    }
}
