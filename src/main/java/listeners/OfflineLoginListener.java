/*
 * Starts the account login activity with "mode_auth" set to true through the settings screen's
 * transition helper. The dialog's button index is not read, so any button using this listener acts
 * the same.
 */
package listeners;

import android.content.DialogInterface;
import android.content.Intent;

import com.renneza.module.myps.activity.MYPSLogin;
import com.renneza.quatavo.activity.settings.Settings;

/**
 * Confirm button of the "offline usage ends" dialog: opens the account login.
 */
public final class OfflineLoginListener implements DialogInterface.OnClickListener {
    public final Settings settings;

    public OfflineLoginListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        settings.startActivityWithTransition(new Intent(settings, MYPSLogin.class).putExtra("mode_auth", true));
    }
}
