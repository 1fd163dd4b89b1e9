/*
 * Closes the dialog whose button was pressed, whatever that button was.
 */
package com.renneza.module.myps.activity;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
