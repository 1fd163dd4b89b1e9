/*
 * Routes taps on the screen protector activity by action: 0 disables its action bar, 1 opens the
 * in-app settings screen, and any other value clicks the protector switch. The last case goes
 * through performClick, so the switch toggles and its own click listener runs just as for a real
 * tap.
 */
package ui;

import android.content.Intent;
import android.view.View;

import com.renneza.quatavo.activity.security.ActivityScreenProtector;
import com.renneza.quatavo.activity.settings.SettingsInApp;

public final class ScreenProtectorClickListener implements View.OnClickListener {
    public final int action;
    public final ActivityScreenProtector protector;

    public ScreenProtectorClickListener(ActivityScreenProtector protector, int action) {
        this.action = action;
        this.protector = protector;
    }

    @Override
    public void onClick(View v) {
        ActivityScreenProtector protector = this.protector;
        switch (action) {
            case 0: {
                protector.setActionBarEnabled(false);
                return;
            }
            case 1: {
                protector.startActivityWithTransition(
                    new Intent(protector, SettingsInApp.class)
                );
                return;
            }
            default: {
                protector.protectorSwitch.performClick();
                return;
            }
        }
    }
}
