/*
 * Click handler attached by addPositiveButton. It calls the wrapped listener, if any, with the
 * builder's current dialog and which 0, then dismisses through the builder, subject to
 * dismissOnClick.
 */
package app.dialog;

import android.content.DialogInterface;
import android.view.View;

public final class DialogNegativeClickListener implements View.OnClickListener {

    public final CustomDialogBuilder builder;
    public final DialogInterface.OnClickListener listener;

    public DialogNegativeClickListener(CustomDialogBuilder builder, DialogInterface.OnClickListener listener) {
        this.builder = builder;
        this.listener = listener;
    }

    @Override
    public final void onClick(View v) {
        if (listener != null) listener.onClick(builder.dialog, 0);
        builder.dismissDialog();
    }
}
