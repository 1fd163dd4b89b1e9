package listeners;

import android.content.Intent;
import android.view.View;

import com.renneza.quatavo.activity.settings.Settings;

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
        // Started by name: the general screen builds on the background service, which needs this hub's
        // static settings first.
        if (kind == 0) settings.startActivityWithTransition(new Intent().setClassName(settings, "com.renneza.quatavo.activity.settings.SettingsGeneral"));
    }
}
