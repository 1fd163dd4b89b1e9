package listeners;

import android.view.View;
import android.widget.CompoundButton;

/**
 * A settings row whose tap toggles its switch.
 */
public final class SwitchToggleListener implements View.OnClickListener {
    public final CompoundButton toggle;

    public SwitchToggleListener(CompoundButton toggle) {
        this.toggle = toggle;
    }

    @Override
    public void onClick(View v) {
        toggle.performClick();
    }
}
