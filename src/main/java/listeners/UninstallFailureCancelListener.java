/*
 * On cancel, passes the stored request code and the uninstaller's result code to
 * Home.onUninstallResult, together with the adapter of Home's app fragment.
 */
package listeners;

import android.content.DialogInterface;

import androidx.activity.result.ActivityResult;

import com.renneza.quatavo.activity.Home;

/**
 * Cancel on the "uninstall failed" dialog: the failed result is reported to Home.
 */
public final class UninstallFailureCancelListener implements DialogInterface.OnClickListener {
    public final Home home;
    public final int requestCode;
    public final ActivityResult result;

    public UninstallFailureCancelListener(Home home, int requestCode, ActivityResult result) {
        this.home = home;
        this.requestCode = requestCode;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The adapter is looked up when the button is clicked, not when the listener is built.
        home.onUninstallResult(home.appFragment.getAdapter(), requestCode, result.getResultCode());
    }
}
