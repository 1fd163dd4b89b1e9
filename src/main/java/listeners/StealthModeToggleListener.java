/*
 * Saves the switch's new checked state under "stealth_mode" for the protection settings screen,
 * gated on that screen's premium flag.
 */
package listeners;

import android.widget.CompoundButton;

import com.renneza.quatavo.activity.settings.SettingsProtection;

/**
 * Service hiding switch: only premium changes are stored under "stealth_mode".
 */
public final class StealthModeToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final SettingsProtection settingsActivity;

    public StealthModeToggleListener(SettingsProtection settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // Without premium nothing is written, so the stored value keeps whatever it held before
        // the change.
        if (settingsActivity.isPremium) {
            settingsActivity.preferences.putBoolean("stealth_mode", checked);
        }
    }
}
