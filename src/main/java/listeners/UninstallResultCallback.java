/*
 * Forwards the system uninstaller's result to Home.handleUninstallFailure, along with Home's
 * pending item and a request code chosen by where that item came from.
 */
package listeners;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.renneza.quatavo.activity.Home;

/**
 * The system uninstaller's result for Home's pending item.
 */
public final class UninstallResultCallback implements ActivityResultCallback<ActivityResult> {
    public final Home home;

    public UninstallResultCallback(Home home) {
        this.home = home;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        // pendingFromHome true gives 320 and false gives 330. UninstallFailureRetryListener later
        // turns 320 back into true.
        home.handleUninstallFailure(home.pendingFromHome ? 320 : 330, result, home.pendingItem);
    }
}
