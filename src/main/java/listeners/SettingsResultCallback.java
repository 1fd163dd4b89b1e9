package listeners;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.renneza.quatavo.activity.Home;

import org.greenrobot.eventbus.EventBus;

import app.util.StringHolder;
import scan.FileUtils;

/**
 * Back from the all-files-access settings: once access is granted, real-time protection is told
 * to register its file watchers.
 */
public final class SettingsResultCallback implements ActivityResultCallback<ActivityResult> {
    public final Home home;

    public SettingsResultCallback(Home home) {
        this.home = home;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        if (FileUtils.hasAllFilesAccess()) {
            home.needsPermissionRecheck = false;
            EventBus.getDefault().post(new StringHolder("event_register_real_time"));
        }
    }
}
