/*
 * Click handler that only closes the builder's dialog, with no callback. It is used for the
 * resource-labelled primary button.
 */
package ui.common;

import android.view.View;

public final class DismissClickListener implements View.OnClickListener {

    public final ProtectDialogBuilder builder;

    public DismissClickListener(ProtectDialogBuilder builder) {
        this.builder = builder;
    }

    @Override
    public final void onClick(View view) {
        this.builder.dismissDialog();
    }
}
