/*
 * On popup dismissal, marks the owning dropdown delegate dirty, records the time for
 * DropdownTouchListener's 300 ms check, and sets its showing state to false.
 */
package app.textfield;

import android.widget.AutoCompleteTextView;

public final class DropdownDismissListener implements AutoCompleteTextView.OnDismissListener {
    public final DropdownEndIconDelegate owner;

    public DropdownDismissListener(DropdownEndIconDelegate owner) {
        this.owner = owner;
    }

    @Override
    public final void onDismiss() {
        DropdownEndIconDelegate endIconDelegate = this.owner;

        endIconDelegate.dropdownDirty = true;
        endIconDelegate.lastInteractionTime = System.currentTimeMillis();
        endIconDelegate.setDropdownShowing(false);
    }
}
