package listeners;

import android.view.View;

/** Swallows long presses on the pool-size spinner. */
public final class SpinnerLongClickListener implements View.OnLongClickListener {
    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}
