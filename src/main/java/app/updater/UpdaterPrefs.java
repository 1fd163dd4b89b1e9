package app.updater;

import android.content.Context;
import android.content.SharedPreferences;

import preferences.PreferenceKeys;

public final class UpdaterPrefs {
    public final SharedPreferences prefs;
    /**
     * Updater keys share the app's default preferences file with other settings.
     */
    public UpdaterPrefs(Context context) {
        this.prefs = PreferenceKeys.getDefaultPreferences(context);
    }
}
