/*
 * On each finger lift, toggles the owning dropdown delegate and stamps the interaction time, first
 * clearing dropdownDirty only when the last interaction is over 300 ms old.
 */
package app.textfield;

import android.view.MotionEvent;
import android.view.View;

public final class DropdownTouchListener implements View.OnTouchListener {
    public final DropdownEndIconDelegate owner;

    public DropdownTouchListener(DropdownEndIconDelegate owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        DropdownEndIconDelegate delegate = this.owner;

        delegate.getClass();
        if (event.getAction() == 1) {
            // Taps within 300 ms of the last interaction keep the flag set while toggling.
            long elapsed = System.currentTimeMillis() - delegate.lastInteractionTime;
            // Example: a lift 150 ms after a dismissal keeps the flag true for the toggle, one at
            // 400 ms clears it; a negative gap, from a clock set backwards, also clears it.
            boolean b = elapsed < 0L || elapsed > 300L;
            if (b) {
                delegate.dropdownDirty = false;
            }
            delegate.toggleDropdown();
            delegate.dropdownDirty = true;
            delegate.lastInteractionTime = System.currentTimeMillis();
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
