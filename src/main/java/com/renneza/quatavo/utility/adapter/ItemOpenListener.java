/*
 * Click handler that passes one list item to the adapter's Home for removal, with true as the
 * second argument. Both branches of the mode switch run the same steps, so mode does not change
 * the outcome. If the adapter has no Home, the click does nothing.
 */
package com.renneza.quatavo.utility.adapter;

import android.view.View;

import com.renneza.quatavo.activity.Home;

public final class ItemOpenListener implements View.OnClickListener {
    public final int mode;
    public final DetailsAdapter adapter;
    public final DetailsAdapter.Item item;

    public ItemOpenListener(DetailsAdapter adapter, DetailsAdapter.Item item, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0 -> {
                DetailsAdapter.Item item = this.item;
                // home is read from the adapter at click time, so a Home set after this listener
                // was created is still used.
                Home home = adapter.home;
                if (home != null) home.handleRemove(item, true);
            }
            default -> {
                DetailsAdapter.Item item = this.item;
                Home home = adapter.home;
                if (home != null) home.handleRemove(item, true);
            }
        }
    }
}
