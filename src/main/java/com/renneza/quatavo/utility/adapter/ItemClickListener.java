/*
 * Click handler bound to one list item: mode 0 asks the adapter to confirm a restore of that item,
 * and any other mode asks it to confirm a whitelist.
 */
package com.renneza.quatavo.utility.adapter;

import android.view.View;

public final class ItemClickListener implements View.OnClickListener {
    public final int mode;
    public final DetailsAdapter adapter;
    public final DetailsAdapter.Item item;

    public ItemClickListener(DetailsAdapter adapter, DetailsAdapter.Item item, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0 -> adapter.confirmRestore(item);
            default -> adapter.confirmWhitelist(item);
        }
    }
}
