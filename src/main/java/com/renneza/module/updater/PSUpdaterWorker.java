package com.renneza.module.updater;

import E.o_2;
import E.p_2;
import E.t_2;

import app.textfield.ApiCompat;

import app.compat.PlatformCompat;

import a5.q_2;
import a5.s_2;
import a5.u_2;
import a5.w_2;
import a5.x_2;
import a5.y_2;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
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

import versioning.VersionInfo;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * Asks the configured updater URL for version data and posts a notification when the server
 * reports a newer versionCode that the user has not ignored.
 */
public class PSUpdaterWorker extends Worker {
    public final UpdaterPrefs preferences;
    public final ArrayList<String> ignoredVersionCodes;
    public final q_2 jsonMediaType;
    public final s_2 httpClient;

    public PSUpdaterWorker(Context context, WorkerParameters parameters) {
        super(context, parameters);

        preferences = new UpdaterPrefs(context);
        jsonMediaType = q_2.a_2.b("application/json; charset=utf-8");
        // Ignored codes are stored as one string joined by a fixed separator. An unset preference
        // gives an empty list, because TextUtils.split returns no elements for an empty string.
        ignoredVersionCodes = new ArrayList<>(Arrays.asList(TextUtils.split(preferences.prefs.getString("ignore_version_codes", ""), "\u201a\u2017\u201a")));

        s_2.a_2 httpClientBuilder = new s_2.a_2();
        httpClient = new s_2(httpClientBuilder);
    }

    /**
     * Makes a tap on the notification open the app's launcher activity with check_for_update set.
     * Any failure, including a missing launcher activity, is caught, and the notification is then
     * left without a tap action.
     */
    public static void attachUpdateIntent(p_2 notificationBuilder, Context context) {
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
                // FLAG_IMMUTABLE exists only from API 23 on. Request code 0 with
                // FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its extras.
                if (Build.VERSION.SDK_INT >= 23)
                    contentIntent = PendingIntent.getActivity(context, 0, newIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                else
                    contentIntent = PendingIntent.getActivity(context, 0, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                notificationBuilder.g = contentIntent;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public final ListenableWorker.Result doWork() {
        final Context context = getApplicationContext();
        // Without notification permission nothing could be shown, so the work fails before any
        // network call.
        if (F.a_2.a(context, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
            return new ListenableWorker.Result.Failure();
        }

        if (preferences.prefs.getBoolean("self_fake_app", false) && false) {
            return new ListenableWorker.Result.Failure();
        } else {
            String updaterUrl = preferences.prefs.getString("module_updater_url", "");
            // An empty value, which is also the default when unset, fails the work.
            if (updaterUrl.isEmpty()) {
                return new ListenableWorker.Result.Failure();
            } else {
                // The request body is an empty JSON object, "{}".
                final String jsonText = new JSONObject().toString();

                w_2 requestBody = x_2.c(jsonText, jsonMediaType);
                u_2.a_2 requestBuilder = new u_2.a_2();
                requestBuilder.e(updaterUrl);
                requestBuilder.c("POST", requestBody);
                u_2 request = requestBuilder.a();

                // The response is closed automatically. Any exception in the request, parsing or
                // package lookup is only logged, and the work still reports success.
                try (y_2 response = new e5.e_2(httpClient, request).b()) {
                    if (response.b() && response.o != null) {
                        VersionInfo version = (VersionInfo) new Gson().b(VersionInfo.class, response.o.g());
                        // The field b is compared as a number with the installed versionCode, and
                        // as a string against the ignored list. For example, installed 120 and
                        // server 121 notifies unless "121" is ignored.
                        if (version.b > context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode && !ignoredVersionCodes.contains(String.valueOf(version.b))) {
                            String channelId = context.getPackageName() + '_' + "psupdater";
                            String channelText = context.getString(2131886720);
                            p_2 b = new p_2(context, channelId);
                            b.y.icon = 2131689497;
                            b.f(channelText);
                            b.e(String.format(context.getString(2131887127), String.valueOf(version.b)));
                            o_2 bigTextStyle = new o_2();
                            bigTextStyle.b = p_2.c(String.format(context.getString(2131887127), String.valueOf(version.b)));
                            b.j(bigTextStyle);
                            b.h(8, true);
                            b.d(true);
                            b.y.when = System.currentTimeMillis();
                            b.j = 0;

                            attachUpdateIntent(b, context);

                            t_2 notificationHelper = new t_2(context);
                            // Channels exist only from API 26 on. The same id is used for the
                            // lookup, for creation and on the builder, so they must stay
                            // identical.
                            if (Build.VERSION.SDK_INT >= 26) {
                                NotificationChannel notificationChannel = notificationHelper.b(context.getPackageName() + '_' + "psupdater");
                                if (notificationChannel == null) {
                                    ApiCompat.prepareChannel();
                                    notificationHelper.a(ApiCompat.createUpdaterChannel(context.getPackageName() + '_' + "psupdater"));
                                } else {
                                    PlatformCompat.setUpdaterName(notificationChannel);
                                }
                                b.w = context.getPackageName() + '_' + "psupdater";
                            }

                            // The id comes from the current time cast to int, so each notification
                            // gets a fresh id, which may be negative, and earlier ones are not
                            // replaced.
                            notificationHelper.c((int) System.currentTimeMillis(), b.b());
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            // Reached whether or not an update was found or the request failed. Only the
            // permission and URL checks return Failure.
            return new ListenableWorker.Result.Success();
        }
    }
}
