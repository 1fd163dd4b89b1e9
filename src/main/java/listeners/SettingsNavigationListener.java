/*
 * Sends the user to the system page for the background data restrictions of this app's own
 * package, started from the general settings screen that owns the listener.
 */
package listeners;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.renneza.quatavo.activity.settings.SettingsGeneral;

/**
 * Background data row: opens the system page that lets the app use data in the background.
 */
public final class SettingsNavigationListener implements View.OnClickListener {
    public final SettingsGeneral settingsGeneral;

    public SettingsNavigationListener(SettingsGeneral settingsGeneral) {
        this.settingsGeneral = settingsGeneral;
    }

    @Override
    public void onClick(View v) {
        try {
            // The "package:" URI selects this app on that page. Devices without such a page throw
            // ActivityNotFoundException, which is caught, so the tap simply does nothing.
            settingsGeneral.startActivity(new Intent(Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS,
                    Uri.parse("package:" + settingsGeneral.getPackageName())));
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
