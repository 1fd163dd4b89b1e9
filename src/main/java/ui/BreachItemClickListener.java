/*
 * Toggles the seen flag of one breach when its row is tapped, redraws that row at its captured
 * position and then calls onListCleared on the adapter's listener.
 */
package ui;

import android.view.View;

import com.renneza.quatavo.activity.security.ActivityBreachesList;

import app.breach.BreachEntry;

public final class BreachItemClickListener implements View.OnClickListener {
    public final ActivityBreachesList.BreachesAdapter adapter;
    public final BreachEntry breach;
    public final int position;

    public BreachItemClickListener(ActivityBreachesList.BreachesAdapter adapter, BreachEntry breach, int position) {
        this.adapter = adapter;
        this.breach = breach;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        ActivityBreachesList.BreachesAdapter adapter = this.adapter;
        BreachEntry breach = this.breach;
        int position = this.position;

        boolean seen = breach.seen;
        breach.seen = !seen;
        // The position is fixed when the listener is built, so it must still match the breach's
        // row when the tap arrives.
        adapter.notifyItemChanged(position);

        int amount = adapter.items.size();
        adapter.listener.onListCleared();
    }
}
