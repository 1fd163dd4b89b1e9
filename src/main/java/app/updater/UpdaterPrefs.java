/*
 * Wraps the app's default SharedPreferences; UpdateManager, UpdateCheckCallback and
 * IgnoreVersionListener read and write update state through this prefs field.
 */
package app.updater;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

public final class UpdaterPrefs {
    public final SharedPreferences prefs;
    public UpdaterPrefs(Context context) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }
}
