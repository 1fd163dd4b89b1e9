/*
 * Opens ActivityTrustedInstaller when the trusted installers row is tapped. It uses the general
 * settings screen's own transition helper rather than a plain startActivity.
 */
package listeners;

import android.content.Intent;
import android.view.View;

import com.renneza.quatavo.activity.ActivityTrustedInstaller;
import com.renneza.quatavo.activity.settings.SettingsGeneral;

/** The trusted installers row of the general settings opens their list. */
public final class TrustedInstallersClickListener implements View.OnClickListener {
    public final SettingsGeneral settingsGeneral;

    public TrustedInstallersClickListener(SettingsGeneral settingsGeneral) {
        this.settingsGeneral = settingsGeneral;
    }

    @Override
    public void onClick(View v) {
        settingsGeneral.startActivityWithTransition(new Intent(settingsGeneral, ActivityTrustedInstaller.class));
    }
}
