/*
 * Performs one-shot notification delegation setup for any Context, guarded by the preference flag
 * that NotificationDelegateTask writes. While the flag is unset, it reads the delegation setting
 * from the app's manifest meta-data. On API 29 and above, it then runs NotificationDelegateTask
 * synchronously on the calling thread with that setting.
 */
package app.messaging;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import tasks.TaskCompletion;
import tasks.TaskSource;

public final class NotificationDelegation {
    public static void configure(Context context) {
        TaskCompletion completion;
        boolean z;

        if(!MessagingPrefs.getPreferences(context).getBoolean("proxy_notification_initialized", false)) {
            try {
                Context applicationContext = context.getApplicationContext();
                PackageManager packageManager = applicationContext.getPackageManager();
                if (packageManager != null) {
                    // Flag 128 is PackageManager.GET_META_DATA, without which metaData would not
                    // be filled in.
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(applicationContext.getPackageName(), 128);
                    // Delegation defaults to enabled when the key is absent or the meta-data is
                    // missing, as well as when the package manager is null or the lookup fails.
                    if (applicationInfo == null || applicationInfo.metaData == null || !applicationInfo.metaData.containsKey("firebase_messaging_notification_delegation_enabled")) {
                        z = true;
                    } else {
                        z = applicationInfo.metaData.getBoolean("firebase_messaging_notification_delegation_enabled");
                    }
                } else {
                    z = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                z = true;
            }
            if (Build.VERSION.SDK_INT >= 29) {
                completion = new TaskCompletion<>();
                new NotificationDelegateTask(context, z, completion).run();
                return;
            }
            // Below API 29 nothing is configured and the flag stays unset, so every later call
            // comes back through this branch.
            TaskSource.completed(null);
        }
    }
}
