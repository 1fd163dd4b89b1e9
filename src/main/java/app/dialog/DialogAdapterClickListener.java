/*
 * Button click handler that calls a DialogClickListener with the builder's current dialog and
 * which 0, then asks the builder to dismiss. listener must not be null, because it is called
 * without a check.
 */
package app.dialog;

import android.view.View;

import com.renneza.quatavo.utility.adapter.DialogClickListener;

public final class DialogAdapterClickListener implements View.OnClickListener {

    public final CustomDialogBuilder builder;
    public final DialogClickListener listener;

    public DialogAdapterClickListener(CustomDialogBuilder builder, DialogClickListener listener) {
        this.builder = builder;
        this.listener = listener;
    }

    @Override
    public final void onClick(View v) {
        listener.onClick(builder.dialog, 0);
        builder.dismissDialog();
    }
}
