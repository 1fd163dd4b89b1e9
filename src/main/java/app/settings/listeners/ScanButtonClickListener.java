/*
 * Forwards a click to the settings screen's switchMaterial via performClick, toggling it as a tap
 * would; unlike the redirect listeners, it makes no premium check.
 */
package app.settings.listeners;

import android.view.View;

import com.renneza.quatavo.activity.settings.SettingsProtection;

public final class ScanButtonClickListener implements View.OnClickListener {
    public final SettingsProtection settingsActivity;

    public ScanButtonClickListener(SettingsProtection settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onClick(View v) {
        settingsActivity.switchMaterial.performClick();
    }
}
