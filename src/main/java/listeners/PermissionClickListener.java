package listeners;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.renneza.quatavo.activity.settings.SettingsGeneral;

/**
 * Battery optimisation switch (and the "allow" of its dialog): asks the system to exempt the app,
 * or, when it already is exempt, opens the system list where the exemption can be taken back.
 */
public final class PermissionClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
    public final SettingsGeneral settingsGeneral;
    public final boolean ignoring;

    public PermissionClickListener(SettingsGeneral settingsGeneral, boolean ignoring) {
        this.settingsGeneral = settingsGeneral;
        this.ignoring = ignoring;
    }

    /** The "allow" button of the battery optimisation dialog. */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        onClick((View) null);
    }

    @Override
    public void onClick(View v) {
        try {
            if (ignoring) {
                settingsGeneral.startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
            } else {
                settingsGeneral.startActivity(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                        Uri.parse("package:" + settingsGeneral.getPackageName())));
            }
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
