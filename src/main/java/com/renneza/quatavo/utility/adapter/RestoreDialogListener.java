/*
 * Dialog button handler used with two kinds of list. Mode 0 expects a DetailsAdapter and a
 * DetailsAdapter.Item, stores true under hint_restore, then continues to the restore confirmation.
 * Any other mode expects a ScanEntryAdapter and an AppInfo and passes the entry's key to the
 * adapter's activation screen. Giving the wrong pairing for a mode throws ClassCastException only
 * when the button is pressed.
 */
package com.renneza.quatavo.utility.adapter;

import android.content.DialogInterface;

import androidx.recyclerview.widget.RecyclerView;

import model.AppInfo;
import com.renneza.module.myps.activity.MYPSActivate;
import com.renneza.module.myps.activity.ScanEntryAdapter;

public final class RestoreDialogListener implements DialogInterface.OnClickListener {
    public final RecyclerView.Adapter target;
    public final Object data;
    public final int mode;

    public RestoreDialogListener(RecyclerView.Adapter target, Object data, int mode) {
        this.mode = mode;
        this.target = target;
        this.data = data;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0 -> {
                ((DetailsAdapter) target).prefs.putBoolean("hint_restore", true);
                ((DetailsAdapter) target).confirmRestore((DetailsAdapter.Item) data);
            }
            default -> {
                // hand the selected entry's key to the activation screen
                String key = ((AppInfo) data).getKey();
                // listener is used without a null check, so the adapter must have it set before
                // the dialog can be confirmed.
                MYPSActivate activity = ((ScanEntryAdapter) target).listener;
                activity.submitKey(key, false);
            }
        }
    }
}
