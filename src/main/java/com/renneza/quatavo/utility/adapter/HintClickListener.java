/*
 * Handles a dialog button for one adapter item: kind 0 stores the restore hint flag and restores
 * the item, and any other kind stores the whitelist hint flag and has the adapter confirm
 * whitelisting. The flag is written before the adapter call.
 */
package com.renneza.quatavo.utility.adapter;

import android.content.DialogInterface;

public final class HintClickListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final AppDetailsAdapter adapter;
    public final AppDetailsAdapter.Item item;

    public HintClickListener(AppDetailsAdapter adapter, AppDetailsAdapter.Item item, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                adapter.preferences.putBoolean("hint_restore", true);
                adapter.restoreItem(item);
                break;
            default:
                adapter.preferences.putBoolean("hint_whitelist", true);
                adapter.confirmWhitelist(item);
                break;
        }
    }
}
