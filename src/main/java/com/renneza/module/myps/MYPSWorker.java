/*
 * Background job that re-checks the license while a session token exists and offline use has not
 * expired. It warns the user when a non-lifetime subscription has seven days or fewer left. Runs
 * are throttled by a list of run times kept in preferences under last_time_worker_request, newest
 * first. A run is recorded only after it passes the throttle. If the check or the notice throws,
 * verifyLicense is called instead, and every path returns Result.success, so WorkManager does not
 * schedule a retry.
 */
package com.renneza.module.myps;

import android.app.NotificationManager;

import model.AccountInfo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;


import java.util.ArrayList;
import java.util.concurrent.TimeUnit;


public class MYPSWorker extends Worker {
    /** The account screen the expiry notice opens (named, so the worker builds without the screens). */
    static final String MYPS_MAIN = "com.renneza.module.myps.activity.MYPSMain";

    public final LicenseManager manager;

    public MYPSWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);

        // Each worker instance builds its own manager from the context it was created with.
        manager = new LicenseManager(context);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();

        LicenseManager manager = this.manager;
        if (manager.session.hasToken(false)) {
            SessionStore session = manager.session;
            // Once offline use has expired the run stops here, before the run time is recorded.
            if (session.isOfflineExpired()) return Result.success();

            String token = session.getToken(true);
            // An empty access token prompts a session refresh, with no callback, before the
            // license check.
            if (token.isEmpty()) {
                manager.refreshSession(true, null);
            }

            ArrayList<Long> timestamps;
            try {
                timestamps = new ArrayList<>();
                // A single unparseable entry throws and discards the whole list, so throttling
                // starts over from an empty history.
                for (String time : TextUtils.split(session.prefs.getString("last_time_worker_request", ""), "‚‗‚")) {
                    timestamps.add(Long.parseLong(time));
                }
            } catch (Throwable e) {
                e.printStackTrace();
                timestamps = new ArrayList<>();
            }

            // At most two worker runs within the last 24 hours
            int count = 0;
            // Only the five newest entries are checked. Example: entries 1 and 3 hours old reach
            // count 2 at i = 1 and end the run without recording it; entries 1 and 30 hours old
            // leave count at 1.
            for (int i = 0; i < Math.min(timestamps.size(), 5); i++) {
                if (System.currentTimeMillis() - timestamps.get(i) <= TimeUnit.HOURS.toMillis(24)) {
                    count++;
                }

                if (count >= 2) {
                    return Result.success();
                }
            }

            // The new time goes to the front; one entry is dropped from the end when the list
            // passes ten.
            timestamps.add(0, System.currentTimeMillis());

            if (timestamps.size() > 10) {
                timestamps.remove(timestamps.size() - 1);
            }

            session.prefs.edit().putString("last_time_worker_request", TextUtils.join("‚‗‚", timestamps)).apply();

            try {
                AccountInfo activation = session.getActivation();

                LicenseManager.checkLicense(context, true, true, true, null);

                // The activation is read again after checkLicense, so the expiry test uses
                // whatever the check stored.
                activation = session.getActivation();
                // Lifetime licenses and a missing notification permission both skip the notice;
                // the check above has already run either way.
                if (!activation.isLifetime()
                        && ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                    /*
                     * Notify user that subscription will expire soon
                     */
                    long days = activation.getRemainingDays();
                    // Both ends count: 0 through 7 remaining days post a notice, while a negative
                    // count posts none.
                    if (days >= 0 && days <= 7) {
                        showExpireNotification(days);
                    }
                }
            } catch (Throwable e) {
                // Any throwable from the check, the activation read or the notice falls back to
                // verifyLicense with no callback.
                manager.verifyLicense(true, true, true, null);
            }
        }

        return Result.success();
    }

    /**
     * A count of 0 uses its own message string; otherwise the count is formatted into the
     * template. The title string is used only as the channel name.
     */
    @SuppressLint("MissingPermission")
    public final void showExpireNotification(long days) {
        Context context = getApplicationContext();

        String title = context.getString(R.string.module_myps_expire_title);
        String message;
        if (days == 0) {
            message = context.getString(R.string.module_myps_expire_message_2);
        } else {
            message = String.format(context.getString(R.string.module_myps_expire_message), String.valueOf(days));
        }

        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
        // Overrides ContentText
        bigStyle.bigText(context.getString(R.string.module_myps_expire_message_3));

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                context.getPackageName() + "_notify_expire");
        builder.setSmallIcon(R.drawable.logo_white);
        // The formatted day message is the notification's title; its body text and expanded text
        // both use message_3.
        builder.setContentTitle(message);
        builder.setContentText(context.getString(R.string.module_myps_expire_message_3));
        builder.setStyle(bigStyle);
        builder.setOnlyAlertOnce(true);
        // Removes the notification as soon the user clicked on it
        builder.setAutoCancel(true);
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

        PendingIntent pendingIntent;
        // FLAG_IMMUTABLE is added only on API 23 and later, where the flag exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(context, 0,
                    new Intent().setClassName(context, MYPS_MAIN), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(context, 0,
                    new Intent().setClassName(context, MYPS_MAIN), PendingIntent.FLAG_UPDATE_CURRENT);
        }
        builder.setContentIntent(pendingIntent);

        NotificationManagerCompat helper = NotificationManagerCompat.from(context);

        // Channels exist only on API 26 and later. The channel is created with default importance
        // when absent; when it exists, only its name is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = helper.getNotificationChannel(
                    context.getPackageName() + "_notify_expire");
            if (channel != null) {
                channel.setName(title);
            } else {
                channel = new NotificationChannel(
                        context.getPackageName() + "_notify_expire",
                        title, NotificationManager.IMPORTANCE_DEFAULT);
                helper.createNotificationChannel(channel);
            }
            builder.setChannelId(context.getPackageName() + "_notify_expire");
        }

        // NotificationID is a unique int for each notification that you must define
        helper.notify((int) System.currentTimeMillis(), builder.build());
    }
}
