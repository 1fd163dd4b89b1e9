/*
 * Builds an AlertDialog from a custom layout where the header, message, button row, both buttons,
 * a third button and a list area all start hidden. Each setter reveals only the part it fills.
 * Button setters attach the click handler classes from this package. Each handler runs its
 * optional callback and then calls dismissDialog on this builder, so it closes the instance kept
 * in the dialog field. The autoDismiss flag lets callers keep the dialog open after a click.
 * setPositiveButton is redirected onto the custom tertiary button rather than the stock
 * AlertDialog button.
 */
package ui.common;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.InsetDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import com.renneza.quatavo.R;

public final class ProtectDialogBuilder extends AlertDialog.Builder {
    public final View contentView;
    public final LinearLayout contentLayout;
    /**
     * When false, button clicks still run their callbacks, but dismissDialog leaves the dialog
     * open.
     */
    public boolean autoDismiss = true;
    /**
     * Set by create. Null until then, so dismissDialog does nothing before the dialog is built.
     */
    public AlertDialog dialog;

    public ProtectDialogBuilder(Context context) {
        super(context);
        // Every optional part is hidden first, so a dialog built with only a message shows no
        // empty header or button row.
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_protect, null);
        contentView.findViewById(R.id.dialog_header).setVisibility(View.GONE);
        contentView.findViewById(R.id.dialog_message).setVisibility(View.GONE);
        contentView.findViewById(R.id.dialog_buttons).setVisibility(View.GONE);
        contentView.findViewById(R.id.item_button_tertiary).setVisibility(View.GONE);
        contentView.findViewById(R.id.item_button_primary).setVisibility(View.GONE);
        contentView.findViewById(R.id.dialog_button_third).setVisibility(View.GONE);
        contentView.findViewById(R.id.dialog_list_layout).setVisibility(View.GONE);

        contentLayout = contentView.findViewById(R.id.weak_sheet_action_area);

        setView(contentView);
    }

    @Override
    public final AlertDialog create() {
        return dialog = super.create();
    }

    @Override
    public final ProtectDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        // The action button is shown with the given text and runs the given callback on click.
        setActionButton(text.toString(), listener);
        // Returns the narrowed type so the call can be chained with this class's own setters. A
        // null text throws on toString.
        return this;
    }

    public final void dismissDialog() {
        // Both checks are needed: a click before create has no dialog to close, and autoDismiss
        // lets callers opt out.
        if (dialog != null && autoDismiss) {
            dialog.dismiss();
        }
    }

    /**
     * The int is a string resource id handed to TextView.setText.
     */
    public final void setMessageRes(int i) {
        contentView.findViewById(R.id.dialog_message).setVisibility(View.VISIBLE);
        ((TextView) contentView.findViewById(R.id.dialog_message)).setText(i);
    }

    public final ProtectDialogBuilder setMessageText(String message) {
        contentView.findViewById(R.id.dialog_message).setVisibility(View.VISIBLE);
        ((TextView) contentView.findViewById(R.id.dialog_message)).setText(message);
        return this;
    }

    /**
     * The button row container is revealed too. Without it the button would stay invisible inside
     * a hidden parent.
     */
    public final void setDismissButtonRes(int i) {
        contentView.findViewById(R.id.dialog_buttons).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.item_button_primary).setVisibility(View.VISIBLE);
        ((Button) contentView.findViewById(R.id.item_button_primary)).setText(i);
        // The plain dismiss handler has no callback, so this button only closes the dialog,
        // subject to autoDismiss.
        contentView.findViewById(R.id.item_button_primary).setOnClickListener(new DismissClickListener(this));
    }

    /**
     * Chaining wrapper over setDismissButtonRes.
     */
    public final ProtectDialogBuilder setDismissButton(int i) {
        setDismissButtonRes(i);
        return this;
    }

    /**
     * Chaining wrapper over setActionButtonRes.
     */
    public final ProtectDialogBuilder setActionButton(int i, DialogInterface.OnClickListener listener) {
        setActionButtonRes(i, listener);
        return this;
    }

    public final void setDismissButton(String text, DialogInterface.OnClickListener listener) {
        contentView.findViewById(R.id.dialog_buttons).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.item_button_primary).setVisibility(View.VISIBLE);
        ((Button) contentView.findViewById(R.id.item_button_primary)).setText(text);
        // Each call replaces the primary button's label and handler. Calling this and
        // setDismissButtonRes leaves only the last one in effect.
        contentView.findViewById(R.id.item_button_primary).setOnClickListener(new DismissButtonClickListener(this, listener));
    }

    /**
     * Fills the tertiary button from a string resource. It shares that button with setActionButton
     * and setPositiveButton, so the last call wins.
     */
    public final void setActionButtonRes(int i, DialogInterface.OnClickListener listener) {
        contentView.findViewById(R.id.dialog_buttons).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.item_button_tertiary).setVisibility(View.VISIBLE);
        ((Button) contentView.findViewById(R.id.item_button_tertiary)).setText(i);
        contentView.findViewById(R.id.item_button_tertiary).setOnClickListener(new ButtonIntClickListener(this, listener));
    }

    public final void setActionButton(String text, DialogInterface.OnClickListener listener) {
        contentView.findViewById(R.id.dialog_buttons).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.item_button_tertiary).setVisibility(View.VISIBLE);
        ((Button) contentView.findViewById(R.id.item_button_tertiary)).setText(text);
        contentView.findViewById(R.id.item_button_tertiary).setOnClickListener(new ButtonTextClickListener(this, listener));
    }

    /**
     * The int is a string resource id for the header.
     */
    public final void setHeaderRes(int i) {
        contentView.findViewById(R.id.dialog_header).setVisibility(View.VISIBLE);
        ((TextView) contentView.findViewById(R.id.dialog_header)).setText(i);
    }

    public final ProtectDialogBuilder setHeaderText(String header) {
        contentView.findViewById(R.id.dialog_header).setVisibility(View.VISIBLE);
        ((TextView) contentView.findViewById(R.id.dialog_header)).setText(header);
        return this;
    }

    public final AlertDialog showDialog() {
        try {
            // create() also stores the dialog in the field.
            final AlertDialog alertDialog = create();
            alertDialog.show();
            dialog = alertDialog;
            // Clearing the alpha of the default inset background leaves only the custom layout's
            // own look visible. A background of another type throws here; the error is ignored and
            // whatever is in the dialog field is returned.
            InsetDrawable insetDrawable = (InsetDrawable) alertDialog.getWindow().getDecorView().getBackground();
            insetDrawable.setAlpha(0);
        } catch (Exception ignored) {
        }
        return dialog;
    }
}
