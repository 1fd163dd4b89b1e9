/*
 * Handles the notification's ignore action for one app, identified by the "packageName" extra. It
 * adds that package to the stored "camera_usage_ignored_apps" set through the service's settings
 * store, cancels the notification, then notifies EventBus subscribers.
 */
package app.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

import com.renneza.quatavo.service.BackgroundService;

import org.greenrobot.eventbus.EventBus;

import java.util.HashSet;

import app.util.StringHolder;

/**
 * The camera alert's "stop notifications for this app" action: puts the app on the ignore list
 * and removes its alert.
 */
public class ApiService extends BroadcastReceiver {
    public final BackgroundService service;

    public ApiService(BackgroundService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String packageName = intent.getStringExtra("packageName");
        // Without a package name nothing is stored or cancelled.
        if (packageName == null) return;
        HashSet<String> ignored = service.settingsStore.getStringSet("camera_usage_ignored_apps");
        // Adding a package already in the set leaves it unchanged.
        ignored.add(packageName);
        service.settingsStore.putStringSet("camera_usage_ignored_apps", ignored);
        // With no "id" extra, the package name's hash is used as the notification id.
        NotificationManagerCompat.from(context).cancel(intent.getIntExtra("id", packageName.hashCode()));
        // Posted after the save, so subscribers read the updated set.
        EventBus.getDefault().post(new StringHolder("event_update_camera_ignore_list"));
    }
}
