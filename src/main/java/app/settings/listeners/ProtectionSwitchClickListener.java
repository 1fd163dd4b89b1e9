/*
 * Turns a click on a row into a click on its switch for premium users; other users are sent to the
 * SettingsInApp screen through the activity's startActivityWithTransition.
 */
package app.settings.listeners;

import android.content.Intent;
import android.view.View;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.renneza.quatavo.activity.settings.SettingsInApp;
import com.renneza.quatavo.activity.settings.SettingsProtection;

public final class ProtectionSwitchClickListener implements View.OnClickListener {
    public final SettingsProtection settingsActivity;
    public final SwitchMaterial toggleSwitch;

    public ProtectionSwitchClickListener(SettingsProtection settingsActivity, SwitchMaterial toggleSwitch) {
        this.settingsActivity = settingsActivity;
        this.toggleSwitch = toggleSwitch;
    }

    @Override
    public void onClick(View v) {
        if (settingsActivity.isPremium) {
            // performClick toggles the switch and runs its listeners, so the state change takes
            // the same path as a direct tap on the switch.
            toggleSwitch.performClick();
        } else {
            Intent intent = new Intent(settingsActivity, SettingsInApp.class);
            settingsActivity.startActivityWithTransition(intent);
        }
    }
}
