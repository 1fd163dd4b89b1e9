/*
 * Firebase messaging service that turns data messages into local notifications. onMessageReceived
 * drops any message whose type is not "message", and any whose non-empty version_code differs from
 * the installed version code. It then builds a notification from the title, content and intent
 * fields and posts it on the package's "_other" channel. The static helpers read map values with
 * an empty-string default, look up the version code, and subscribe to or unsubscribe from the
 * free_user topic.
 */
package app.push;

import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.renneza.quatavo.R;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.notification.NotificationChannels.NotificationPriority;

import java.util.Map;

/**
 * 接收 type = message 的推送，并弹窗提示
 */
public class PushMessageService extends FirebaseMessagingService {

    /**
     * Returns "" when the key is missing or maps to null. It also returns "" on any failure, such
     * as a non-String value failing the cast or a null map, so callers never need a null check.
     */
    public static String getStringValue(String key, Map data) {
        try {
            String value = (String) data.get(key);
            return value == null ? "" : value;
        } catch (Throwable e) {
            return "";
        }
    }

    public static int getVersionCode(Service service) {
        // Stays 0 when the package lookup throws NameNotFoundException.
        int versionCode = 0;
        try {
            versionCode = service.getPackageManager().getPackageInfo(service.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        return versionCode;
    }

    /** Suffix of this install's FCM topics: its version code, the value messages filter by. */
    public static String getTopicSuffix(Service service) {
        return String.valueOf(getVersionCode(service));
    }

    /**
     * 操作订阅的FCM Topic，标识：free_user
     *
     * @param subOrUnSub 是否订阅
     */
    public static void updateFreeUserTopic(boolean subOrUnSub) {
        // Every Throwable is swallowed, and the tasks returned by subscribe and unsubscribe are
        // not observed, so callers never learn whether the change happened.
        try {
            FirebaseMessaging firebaseMessaging;
            synchronized (FirebaseMessaging.class) {
                firebaseMessaging = FirebaseMessaging.getInstance();
            }
            if (subOrUnSub) {
                firebaseMessaging.subscribeToTopic("free_user");
            } else {
                firebaseMessaging.unsubscribeFromTopic("free_user");
            }
        } catch (Throwable ignore) {
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        // An empty data map fails the containsKey check and returns without showing anything.
        if (!data.containsKey("type") || !getStringValue("type",
            data).equals("message")) {
            return;
        }
        String targetVersionCode = getStringValue("version_code", data);
        // A blank version_code targets every install. Otherwise it must match the decimal version
        // code exactly: "57" matches only versionCode 57, and a failed lookup compares against
        // "0".
        if (!targetVersionCode.isEmpty() && !targetVersionCode.equals(String.valueOf(getVersionCode(this)))) {
            return;
        }
        String title = getStringValue("title", data);
        String body = getStringValue("content", data);
        String targetUrl = getStringValue("intent", data);
        final NotificationPriority notificationChannel = NotificationPriority.DEFAULT;
        NotificationCompat.Builder mBuilder =
            new NotificationCompat.Builder(this, getPackageName() + "_other");
        mBuilder.setPriority(notificationChannel.getPriority());
        // Channels exist only from API 26. There, a channel named Other is created on each message
        // with the same id the builder uses.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder.setChannelId(getPackageName() + "_other");
            final String channelId = getPackageName() + "_other";
            NotificationChannel notification =
                new NotificationChannel(channelId, "Other", notificationChannel.getImportance());
            final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
            notificationManager.createNotificationChannel(notification);
        }
        mBuilder.setSmallIcon(R.drawable.tips_icon);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(body);
        mBuilder.setOnlyAlertOnce(true);
        mBuilder.setAutoCancel(true);

        // The launch intent becomes the default tap target. Any failure here only prints a stack
        // trace and leaves that target unset.
        try {
            final Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            // FLAG_IMMUTABLE is available only from API 23, so older versions pass just
            // FLAG_UPDATE_CURRENT.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mBuilder.setContentIntent(PendingIntent.getActivity(this, 0,
                    launchIntent, PendingIntent.FLAG_IMMUTABLE
                        | PendingIntent.FLAG_UPDATE_CURRENT));
            } else {
                mBuilder.setContentIntent(PendingIntent.getActivity(this, 0,
                    launchIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // A non-empty intent field replaces the launch target, using the same request code 0. The
        // URL opens with ACTION_VIEW in a new task.
        if (!targetUrl.isEmpty()) {
            Intent targetIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
            targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mBuilder.setContentIntent(PendingIntent.getActivity(this, 0, targetIntent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            } else {
                mBuilder.setContentIntent(PendingIntent.getActivity(this, 0,
                    targetIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            }
        }
        final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // The id is the current time in milliseconds truncated to int, so later messages usually
        // add new notifications rather than replacing earlier ones.
        notificationManager.notify((int) System.currentTimeMillis(), mBuilder.build());
    }
}
