/*
 * Handles two rows of the Settings hub, picked by the kind passed at construction: kind 0 flips
 * the notifications preference, and every other kind opens ActivityTerms.
 */
package listeners;

import android.content.Intent;
import android.view.View;

import androidx.preference.PreferenceManager;

import com.renneza.quatavo.activity.ActivityTerms;
import com.renneza.quatavo.activity.settings.Settings;

/**
 * Settings hub rows: 0 turns the app's notifications (Settings.isNotificationsEnabled) on or
 * off, 1 opens the privacy policy.
 */
public final class SettingsSwitchListener implements View.OnClickListener {
    public final Settings settings;
    public final int kind;

    public SettingsSwitchListener(Settings settings, int kind) {
        this.settings = settings;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        if (kind == 0) {
            // Writes the opposite of the value read now, so each tap toggles it: enabled becomes
            // false, disabled becomes true.
            settings.preferences.putBoolean("show_notifications", !Settings.isNotificationsEnabled(settings));
        } else {
            // ActivityTerms receives "view" set to 0 for the privacy policy; any kind other than 0
            // ends up here.
            settings.startActivityWithTransition(new Intent(settings, ActivityTerms.class).putExtra("view", 0));
        }
    }
}
