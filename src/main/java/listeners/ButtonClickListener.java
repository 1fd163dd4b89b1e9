package listeners;

import android.content.Intent;
import android.view.View;

import com.renneza.quatavo.activity.settings.SettingsInApp;

/**
 * Buttons of the purchase screen: 0 closes the error panel's screen; 1 (the upgrade cards of
 * manage mode) opens the purchase screen to pick a plan.
 */
public final class ButtonClickListener implements View.OnClickListener {
    public final SettingsInApp settingsInApp;
    public final int kind;

    public ButtonClickListener(SettingsInApp settingsInApp, int kind) {
        this.settingsInApp = settingsInApp;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        if (kind == 0) {
            settingsInApp.finish();
        } else {
            settingsInApp.startActivityWithTransition(new Intent(settingsInApp, SettingsInApp.class));
        }
    }
}
