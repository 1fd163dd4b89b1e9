/*
 * Marks notification delegation as initialized in the messaging preferences, then either enables
 * delegation on the NotificationManager or clears a delegate, depending on the flag given at
 * construction. It does this only when the calling uid equals the app's own uid and otherwise just
 * logs an error. The finally block completes the supplied TaskCompletion with null on every path,
 * so a waiter is released even on the uid mismatch or on an exception.
 */
package app.messaging;

import notifications.DelegateLookup;
import notifications.DelegateReset;

import notificationsetup.DelegateSetup;

import services.SystemServices;

import tasks.TaskCompletion;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Binder;
import android.util.Log;

public final class NotificationDelegateTask implements Runnable {
    public final Context context;
    public final TaskCompletion callback;
    public final boolean delegationEnabled;

    public NotificationDelegateTask(Context context, boolean delegationEnabled, TaskCompletion callback) {
        this.context = context;
        this.delegationEnabled = delegationEnabled;
        this.callback = callback;
    }

    @Override
    public final void run() {
        try {
            Context context = this.context;
            // Only configure the delegate when running under this app's own uid
            boolean sameUid = false;
            // Binder.getCallingUid returns the process's own uid when the thread is not handling
            // an incoming binder call, so a direct run() from app code passes this check.
            if (Binder.getCallingUid() == context.getApplicationInfo().uid) {
                sameUid = true;
            }
            if (sameUid) {
                SharedPreferences.Editor edit = MessagingPrefs.getPreferences(this.context).edit();
                edit.putBoolean("proxy_notification_initialized", true);
                edit.apply();
                NotificationManager manager = (NotificationManager) SystemServices.getNotificationManager(this.context);
                if (this.delegationEnabled) {
                    DelegateSetup.enable(manager);
                } else if ("com.google.android.gms".equals(DelegateLookup.get(manager))) {
                    // When delegation is off, the delegate is cleared only if it currently equals
                    // that package name, so a delegate naming any other package is left in place.
                    DelegateReset.clear(manager);
                }
            } else {
                Log.e("FirebaseMessaging", "error configuring notification delegate for package " + this.context.getPackageName());
            }
        } finally {
            this.callback.setResult(null);
        }
    }
}
