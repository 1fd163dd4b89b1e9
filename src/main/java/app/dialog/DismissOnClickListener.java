/*
 * Button handler with no callback: a click only asks the builder to dismiss, which honours
 * dismissOnClick.
 */
package app.dialog;

import android.view.View;

public final class DismissOnClickListener implements View.OnClickListener {

    public final CustomDialogBuilder builder;

    public DismissOnClickListener(CustomDialogBuilder builder) {
        this.builder = builder;
    }

    @Override
    public final void onClick(View v) {
        builder.dismissDialog();
    }
}
