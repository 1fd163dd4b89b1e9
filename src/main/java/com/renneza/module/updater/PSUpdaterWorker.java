/*
 * Background WorkManager job that asks an update server for its newest version and posts a
 * notification when that version is newer than the installed app and not on the ignore list. Each
 * run needs the notification permission and a non-empty module_updater_url preference, otherwise
 * it fails without sending a request. It POSTs an empty JSON object, parses the reply into
 * UpdateInfo with Gson, and builds the notification with a tap action from attachUpdateIntent.
 * Network and parsing errors are only printed, and the run still reports success.
 */
package com.renneza.module.updater;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.gson.Gson;

import app.updater.UpdaterPrefs;

import model.UpdateInfo;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import com.renneza.quatavo.R;

public class PSUpdaterWorker extends Worker {
    public final UpdaterPrefs preferences;
    /**
     * Holds the ignored version codes as strings, read once when the worker is built.
     */
    public final ArrayList<String> ignoredVersionCodes;
    public final MediaType jsonMediaType;
    public final OkHttpClient httpClient;

    public PSUpdaterWorker(Context context, WorkerParameters parameters) {
        super(context, parameters);

        preferences = new UpdaterPrefs(context);
        // JSON media type with UTF-8 charset, used for the request body.
        jsonMediaType = MediaType.get("application/json; charset=utf-8");
        // The preference holds codes joined by a fixed separator; an absent or empty value splits
        // into an empty list, so nothing is ignored.
        ignoredVersionCodes = new ArrayList<>(Arrays.asList(TextUtils.split(preferences.prefs.getString("ignore_version_codes", ""), "\u201a\u2017\u201a")));

        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        httpClient = httpClientBuilder.build();
    }

    /**
     * Sets the notification's tap action to open this package's launcher activity with
     * check_for_update set to true. Request code 0 with FLAG_UPDATE_CURRENT reuses one
     * PendingIntent and refreshes its extras, and FLAG_IMMUTABLE is added on Android M and later.
     * If no launcher activity resolves, the resulting exception is caught and the notification is
     * left without a tap action.
     */
    public static void attachUpdateIntent(NotificationCompat.Builder notificationBuilder, Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            Intent mainIntent = new Intent(Intent.ACTION_MAIN);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            mainIntent.setPackage(context.getPackageName());
            ResolveInfo resolveInfo = packageManager.resolveActivity(mainIntent, 0);
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            if (activityInfo != null) {
                ComponentName componentName = new ComponentName(context.getPackageName(), activityInfo.name);
                Intent newIntent = new Intent(Intent.ACTION_MAIN);
                newIntent.setComponent(componentName);
                newIntent.putExtra("check_for_update", true);
                PendingIntent contentIntent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    contentIntent = PendingIntent.getActivity(context, 0, newIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                else
                    contentIntent = PendingIntent.getActivity(context, 0, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                notificationBuilder.setContentIntent(contentIntent);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public final ListenableWorker.Result doWork() {
        final Context context = getApplicationContext();
        // Without the notification permission there is nothing to show, so the run fails before
        // any network work.
        if (ContextCompat.checkSelfPermission(context, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
            return new ListenableWorker.Result.Failure();
        }

        if (preferences.prefs.getBoolean("self_fake_app", false) && false) {
            return new ListenableWorker.Result.Failure();
        } else {
            String updaterUrl = preferences.prefs.getString("module_updater_url", "");
            // A missing or empty URL preference fails the run without sending a request.
            if (updaterUrl.isEmpty()) {
                return new ListenableWorker.Result.Failure();
            } else {
                // The request body is always the empty object {}.
                final String jsonText = new JSONObject().toString();

                RequestBody requestBody = RequestBody.create(jsonMediaType, jsonText);
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(updaterUrl);
                requestBuilder.method("POST", requestBody);
                Request request = requestBuilder.build();

                // try-with-resources closes the response; a non-2xx status or a missing body falls
                // through without notifying.
                try (Response response = httpClient.newCall(request).execute()) {
                    if (response.isSuccessful() && response.body() != null) {
                        UpdateInfo version = new Gson().fromJson(response.body().string(), UpdateInfo.class);
                        // The server's versionCode is compared as a number with the installed one, and
                        // as a string against the ignored list. For example, installed 120 and
                        // server 121 notifies unless "121" is ignored.
                        if (version.versionCode > context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode && !ignoredVersionCodes.contains(String.valueOf(version.versionCode))) {
                            // The channel id is the package name plus "_psupdater", and the same
                            // id is rebuilt below when the channel is created and assigned.
                            String channelId = context.getPackageName() + '_' + "psupdater";
                            String channelText = context.getString(R.string.update_available);
                            NotificationCompat.Builder b = new NotificationCompat.Builder(context, channelId);
                            b.setSmallIcon(R.mipmap.ic_notification);
                            b.setContentTitle(channelText);
                            b.setContentText(String.format(context.getString(R.string.update_version_available), String.valueOf(version.versionCode)));
                            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                            bigTextStyle.bigText(String.format(context.getString(R.string.update_version_available), String.valueOf(version.versionCode)));
                            b.setStyle(bigTextStyle);
                            b.setOnlyAlertOnce(true);
                            // Auto-cancel removes the notification once it is tapped.
                            b.setAutoCancel(true);
                            b.setWhen(System.currentTimeMillis());
                            b.setPriority(NotificationCompat.PRIORITY_DEFAULT);

                            attachUpdateIntent(b, context);

                            NotificationManagerCompat notificationHelper = NotificationManagerCompat.from(context);
                            // Channels exist only on Android O and later, and the channel is
                            // created with default importance the first time it is needed.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                NotificationChannel notificationChannel = notificationHelper.getNotificationChannel(context.getPackageName() + '_' + "psupdater");
                                if (notificationChannel == null) {
                                    notificationHelper.createNotificationChannel(new NotificationChannel(context.getPackageName() + '_' + "psupdater", "Updater", NotificationManager.IMPORTANCE_DEFAULT));
                                } else {
                                    notificationChannel.setName("Updater");
                                }
                                b.setChannelId(context.getPackageName() + '_' + "psupdater");
                            }

                            // The id comes from the current time cast to int, so a later run
                            // normally posts a separate notification instead of replacing an
                            // earlier one.
                            notificationHelper.notify((int) System.currentTimeMillis(), b.build());
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            // Success is returned whether or not an update was found or the request failed, so
            // WorkManager does not retry this run.
            return new ListenableWorker.Result.Success();
        }
    }
}
