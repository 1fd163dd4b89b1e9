/*
 * Handles the confirming button of a hint dialog for one list item. Mode 0 stores true under
 * hint_monitor and continues to the adapter's monitor confirmation; any other mode stores true
 * under hint_whitelist and continues to the whitelist confirmation. The preference is written
 * before the confirmation step runs.
 */
package com.renneza.quatavo.utility.adapter;

import android.content.DialogInterface;

public final class HintDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final DetailsAdapter adapter;
    public final DetailsAdapter.Item item;

    public HintDialogListener(DetailsAdapter adapter, DetailsAdapter.Item item, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0 -> {
                adapter.prefs.putBoolean("hint_monitor", true);
                adapter.confirmMonitor(item);
            }
            default -> {
                adapter.prefs.putBoolean("hint_whitelist", true);
                adapter.confirmWhitelist(item);
            }
        }
    }
}
