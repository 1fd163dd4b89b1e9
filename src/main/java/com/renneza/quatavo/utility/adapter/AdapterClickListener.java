/*
 * Routes a click on a details row to one of two actions picked by the type code given at
 * construction. Type 0 asks the adapter's callback, which must be a Home, to remove the item. Any
 * other type makes the adapter restore the item.
 */
package com.renneza.quatavo.utility.adapter;

import android.view.View;

import com.renneza.quatavo.activity.Home;

public final class AdapterClickListener implements View.OnClickListener {

    public final int type;
    public final DetailsAdapter adapter;
    public final DetailsAdapter.Item item;

    public AdapterClickListener(DetailsAdapter detailsAdapter, DetailsAdapter.Item item, int type) {
        this.type = type;
        adapter = detailsAdapter;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        int type = this.type;
        DetailsAdapter.Item item = this.item;
        DetailsAdapter adapter = this.adapter;
        // Only 0 is special-cased, so types 1 and -1 both fall through to restore.
        switch (type) {
            case 0:
                DetailsAdapter.Callback callback = adapter.callback;
                // With no callback set, a type 0 click does nothing.
                if (callback != null) {
                    ((Home) callback).removeItem(item, true);
                }
                break;
            default:
                adapter.restore(item);
        }
    }
}
