/*
 * Performs one of three settings hub actions, chosen by the kind given at construction; every
 * value other than 0 and 1 takes the rating branch. Both preference branches edit the default
 * shared preferences with apply, so the removal shows in memory at once but is written to disk
 * later.
 */
package listeners;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.preference.PreferenceManager;

import com.renneza.quatavo.activity.settings.Settings;

/**
 * Actions of the Settings hub rows: 0 clears the event log, 1 shows the one-time hints and
 * warnings again, 2 opens the app's store page to rate it.
 */
public final class SettingsActionListener implements View.OnClickListener {
    public final Settings settings;
    public final int kind;

    public SettingsActionListener(Settings settings, int kind) {
        this.settings = settings;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0:
                // Removing a key that is not present changes nothing, so repeated taps have no
                // further effect.
                PreferenceManager.getDefaultSharedPreferences(settings).edit().remove("statistics").apply();
                break;
            case 1:
                PreferenceManager.getDefaultSharedPreferences(settings).edit().remove("hint_restore").remove("hint_monitor")
                        .remove("hint_whitelist").remove("warn_apps_show_system").apply();
                break;
            default:
                try {
                    // The market scheme opens a store app. If no app handles it, the same page is
                    // opened as a web address, and an exception from that second start is not
                    // caught.
                    settings.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + settings.getPackageName())));
                } catch (ActivityNotFoundException e) {
                    settings.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + settings.getPackageName())));
                }
                break;
        }
    }
}
