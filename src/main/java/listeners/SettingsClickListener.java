package listeners;

import android.content.Intent;
import android.view.View;

import com.renneza.quatavo.activity.settings.Settings;
import com.renneza.quatavo.activity.settings.SettingsGeneral;

/**
 * Rows of the Settings hub that open a screen: 0 general opens SettingsGeneral. The rows
 * "advanced_privacy" (1) and "ignore_freemium_device" (2) have no screen of their own.
 */
public final class SettingsClickListener implements View.OnClickListener {
    public final Settings settings;
    public final int kind;

    public SettingsClickListener(Settings settings, int kind) {
        this.settings = settings;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        if (kind == 0) settings.startActivityWithTransition(new Intent(settings, SettingsGeneral.class));
    }
}
