/*
 * Adapts a ConfirmClickListener to a view click: clicking reports to that listener with the
 * builder's current dialog, then asks the builder to close it.
 */
package ui.common;

import android.view.View;

import com.renneza.module.myps.activity.ConfirmClickListener;

public final class ActionClickListener implements View.OnClickListener {
    public final ProtectDialogBuilder builder;
    public final ConfirmClickListener listener;

    public ActionClickListener(ProtectDialogBuilder builder, ConfirmClickListener listener) {
        this.builder = builder;
        this.listener = listener;
    }

    @Override
    public final void onClick(View view) {
        ProtectDialogBuilder builder = this.builder;
        // The listener runs before dismissDialog, so it still gets the open dialog. It is called
        // without a null check, so it must be non-null.
        this.listener.onClick(builder.dialog, 0);
        builder.dismissDialog();
    }
}
