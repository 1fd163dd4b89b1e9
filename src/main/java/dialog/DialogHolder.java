/*
 * Pairs an AlertDialog.Builder with a vertical LinearLayout that becomes the dialog's custom view,
 * with a hidden details TextView as its first child. Callers fill in the title, message, details,
 * buttons and dismiss listener through the forwarding setters, then call show, which builds and
 * displays the dialog and keeps it in the dialog field. Setters called after show only change the
 * builder, not the dialog on screen; setDetails is the exception, since it edits the live
 * TextView.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/**
 * An alert dialog with a details text and a slot (content) for extra views below it.
 */
public final class DialogHolder {
    public final AlertDialog.Builder builder;
    public final LinearLayout content;
    public final TextView details;
    public Dialog dialog;

    public DialogHolder(Context context) {
        builder = new AlertDialog.Builder(context);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        // This turns 20 density-independent pixels into pixels, so at density 2.0 the side padding
        // is 40 px.
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        content.setPadding(padding, 0, padding, 0);
        details = new TextView(context);
        details.setVisibility(TextView.GONE);
        content.addView(details, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        builder.setView(content);
    }

    public void setTitle(String title) {
        builder.setTitle(title);
    }

    public void setMessage(String message) {
        builder.setMessage(message);
    }

    public void setDetails(String text) {
        details.setText(text);
        details.setVisibility(TextView.VISIBLE);
    }

    public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(text, listener);
    }

    public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        builder.setOnDismissListener(listener);
    }

    public void show() {
        dialog = builder.show();
    }
}
