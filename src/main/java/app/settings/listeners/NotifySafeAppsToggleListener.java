/*
 * Stores the notify-safe-apps switch state under "notify_safe_apps" when the settings screen
 * reports a premium user; for anyone else the change is dropped and the stored value stays as it
 * was.
 */
package app.settings.listeners;

import android.widget.CompoundButton;

import com.renneza.quatavo.activity.settings.SettingsProtection;

public final class NotifySafeAppsToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final SettingsProtection settingsActivity;

    public NotifySafeAppsToggleListener(SettingsProtection settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        if (settingsActivity.isPremium) {
            settingsActivity.preferences.putBoolean("notify_safe_apps", checked);
        }
    }
}
