/*
 * Opens the system app-details page for this app's own package when the warning row is tapped. The
 * "package:" URI is built from the running activity's package name.
 */
package listeners;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.renneza.quatavo.activity.settings.SettingsGeneral;

/**
 * Warning row: opens the app's system details, where background limits on the app are lifted.
 */
public final class SettingsItemClickListener implements View.OnClickListener {
    public final SettingsGeneral settingsGeneral;

    public SettingsItemClickListener(SettingsGeneral settingsGeneral) {
        this.settingsGeneral = settingsGeneral;
    }

    @Override
    public void onClick(View v) {
        try {
            // When no activity on the device handles the details action, the
            // ActivityNotFoundException is caught and the tap has no visible effect.
            settingsGeneral.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + settingsGeneral.getPackageName())));
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
