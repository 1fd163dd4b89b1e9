/*
 * Runs the confirming action of one of Home's dialogs, chosen by the int kind given to the
 * constructor; any kind other than 0 to 3 falls to the default branch. The which argument is never
 * read, so every button wired to this listener does the same thing.
 */
package listeners;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import com.renneza.module.myps.activity.MYPSLogin;
import com.renneza.quatavo.activity.Home;

/**
 * Confirm buttons of Home's dialogs, selected by kind: 0 removes every quarantined file, 1 opens
 * the all-files-access settings, 2 opens the account sign-in, 3 asks for the storage permission,
 * 4 stops the running scan.
 */
public final class HomeDialogClickListener implements DialogInterface.OnClickListener {
    public final Home home;
    public final int kind;

    public HomeDialogClickListener(Home home, int kind) {
        this.home = home;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                // Removal of every quarantined file is handed to the files fragment's adapter
                // through showNext.
                home.filesFragment.getAdapter().showNext();
                break;
            case 1:
                // Goes through Home's settingsLauncher rather than startActivity. The package URI
                // opens the access screen for this app only.
                home.settingsLauncher.launch(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                        Uri.parse("package:" + home.getPackageName())));
                break;
            case 2:
                home.startActivity(new Intent(home, MYPSLogin.class).putExtra("mode_auth", true));
                break;
            case 3:
                // 1111 is the request code that Home's permission-result callback receives along
                // with the user's answer.
                ActivityCompat.requestPermissions(home, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1111);
                break;
            default:
                // The null check skips the cancel when Home holds no scan service.
                if (home.scanService != null) home.scanService.cancelScan();
                break;
        }
    }
}
