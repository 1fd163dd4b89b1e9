/*
 * Builds a non-cancelable progress dialog from a custom layout whose header and message start
 * hidden. create and showDialog both keep the built AlertDialog in the dialog field. dismissDialog
 * then closes that same instance and ignores any error. The window's default background is made
 * fully transparent, so only the inflated layout is seen.
 */
package ui.common;

import android.content.Context;
import android.graphics.drawable.InsetDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import com.renneza.quatavo.R;

public final class ProgressDialogBuilder extends AlertDialog.Builder {

    public final View contentView;
    public AlertDialog dialog;

    public ProgressDialogBuilder(Context context) {
        super(context);
        // The layout is inflated with no parent, so its root layout params are not resolved until
        // setView attaches it.
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);
        contentView.findViewById(R.id.dialog_header).setVisibility(View.GONE);
        contentView.findViewById(R.id.dialog_message).setVisibility(View.GONE);

        setView(contentView);
        // Back presses and outside touches cannot close it. Only dismissDialog or another direct
        // dismiss call can.
        setCancelable(false);
    }

    @Override
    public final AlertDialog create() {
        // The dialog is stored here so that dismissDialog can reach it, even when create is called
        // directly instead of through showDialog.
        return dialog = super.create();
    }

    public final void dismissDialog() {
        try {
            // Null before create() has run, in which case nothing happens.
            if (dialog != null) dialog.dismiss();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Shows the message view that the constructor hid. Call this before the dialog is shown for
     * the text to appear.
     */
    public final void setMessageText(String message) {
        contentView.findViewById(R.id.dialog_message).setVisibility(View.VISIBLE);
        ((TextView) contentView.findViewById(R.id.dialog_message)).setText(message);
    }

    public final AlertDialog showDialog() {
        try {
            final AlertDialog alertDialog = create();
            alertDialog.show();
            dialog = alertDialog;
            // Assumes the decor background is an InsetDrawable. A different type throws
            // ClassCastException, which is swallowed along with any other error.
            InsetDrawable insetDrawable = (InsetDrawable) alertDialog.getWindow().getDecorView().getBackground();
            insetDrawable.setAlpha(0);
        } catch (Throwable ignored) {
        }
        // After a failure this may be the dialog created but not shown, or the earlier value if
        // create itself threw.
        return dialog;
    }
}
