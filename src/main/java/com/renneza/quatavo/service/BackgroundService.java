/*
 * Long-running foreground service that hosts the app's background protection. It owns the
 * persistent widget notification, a full-screen secure overlay for the screen protector, a
 * foreground-app poller whose callbacks raise camera-use alerts and show or hide the overlay, the
 * real-time protection monitor, and several broadcast receivers. onCreate posts the foreground
 * notification first and then sets up receivers, settings snapshots, the overlay, the monitors,
 * the jobs and the push topics; onDestroy tears them down. Cached flags and app sets are loaded
 * from preferences and reloaded by EventBus events on the main thread, and the poller callbacks
 * read these caches. showOverlay and hideOverlay synchronize on the service so that overlayAdded
 * stays in step with the window manager.
 */
package com.renneza.quatavo.service;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.realtime.FileWatcher;

import app.license.LicenseLoadListener;

import app.api.ApiService;
import app.api.ScreenStateReceiver;
import app.api.IdleReceiver;

import app.realtime.RealTimeProtection;

import billing.AppPreferences;
import billing.BillingActivity;

import app.color.ColorCompat;

import app.util.StatisticsWriter;
import app.util.AndroidUtils;
import app.util.StringHolder;

import app.async.CancellableRunnable;

import app.usage.CallbackTask;
import app.usage.UsageMonitor;

import app.overlay.OverlayView;

import app.history.CameraUsage;

import app.events.ToggleEvent;

import app.manifest.PackageRecord;

import app.notification.NotificationChannels;

import app.push.PushMessageService;

import app.work.internal.WorkCallbacks;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.input.InputManager;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.view.Display;
import android.view.WindowManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.renneza.quatavo.R;
import com.renneza.quatavo.activity.Home;
import com.renneza.quatavo.activity.security.ActivityCameraAccess;
import com.renneza.quatavo.activity.security.ActivityScreenProtector;
import com.renneza.quatavo.activity.settings.Settings;
import com.renneza.quatavo.activity.settings.SettingsScan;
import com.renneza.quatavo.deepdetective.database.DatabaseManager;
import com.renneza.quatavo.service.jobs.JobHousekeeping;
import com.renneza.quatavo.service.jobs.JobLicenseExpire;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BackgroundService extends Service {
    /**
     * Handed to every binding client by onBind; LocalBinder declares no members of its own.
     */
    public final LocalBinder mBinder = new LocalBinder();
    public NotificationManager notificationManager;
    public ScreenStateReceiver screenStateReceiver;
    public IdleReceiver idleReceiver;
    public RealTimeProtection realTimeMonitor;
    public ApiService ignoreReceiver;
    public UsageMonitor usageMonitor;
    public AppPreferences settingsStore;
    /**
     * Snapshots of the settings, loaded in onCreate and reloaded by StringHolder events; the
     * poller callbacks read these instead of the preferences. screenProtectorEnabled is also
     * forced to false when the overlay cannot be added or removed, or when the overlay permission
     * is gone.
     */
    public boolean cameraAccessEnabled = false, screenProtectorEnabled = false;
    /**
     * ignoredCameraApps suppresses camera alerts. screenProtectorAllowedApps holds the packages
     * for which the overlay is hidden, and ActivityScreenProtector.ALWAYS_ALLOWED_APPS is added to
     * it after every reload.
     */
    public HashSet<String> ignoredCameraApps = new HashSet<>(), screenProtectorAllowedApps = new HashSet<>();
    public OverlayView overlayView;
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    /**
     * True while overlayView is attached to the window manager. Because it is read and written
     * under the service's lock in showOverlay and hideOverlay, those methods neither add the view
     * twice nor remove a view that is not attached.
     */
    public boolean overlayAdded = false;
    public DatabaseManager databaseManager;

    /**
     * The channel id is package + "_" + type, for example "com.renneza.quatavo_widget". A
     * channel is created only on API 26+ and only if it is missing, so a later priority or
     * category does not change an existing channel.
     */
    public static NotificationCompat.Builder createNotification(Context context, String type, String category, NotificationChannels.NotificationPriority priority) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getPackageName() + "_" + type);
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setContentTitle(context.getString(R.string.app_name));
        builder.setWhen(System.currentTimeMillis());
        builder.setOnlyAlertOnce(true);
        // Every notification from this builder starts out ongoing, and the callers in this class
        // do not turn that off.
        builder.setOngoing(true);
        builder.setPriority(priority.getPriority());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManagerCompat notificationHelper = NotificationManagerCompat.from(context);
            if (notificationHelper.getNotificationChannel(context.getPackageName() + "_" + type) == null) {
                NotificationChannel channel = new NotificationChannel(context.getPackageName() + "_" + type, category, priority.getImportance());
                if (type.equals("widget")) {
                    NotificationChannels.configureWidgetChannel(channel);
                }
                notificationHelper.createNotificationChannel(channel);
            }
            // Before API 26 no channel is created, and the id given to the builder constructor has
            // no effect there.
            builder.setChannelId(context.getPackageName() + "_" + type);
        }
        return builder;
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT makes all PendingIntents for the same activity class
     * one shared intent that is updated in place. FLAG_IMMUTABLE is added only from API 23, where
     * the flag exists.
     */
    public static PendingIntent createActivityIntent(Context context, Class<?> activity) {
        if (Build.VERSION.SDK_INT >= 23) {
            return PendingIntent.getActivity(context, 0, new Intent(context, activity), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            return PendingIntent.getActivity(context, 0, new Intent(context, activity), PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    /**
     * Posts a one-off notification on the "other" channel that opens Home. An empty message keeps
     * the app name as the title, and a positive priority also turns on the default sound,
     * vibration and lights.
     */
    public static int showNotification(Context context, String message, NotificationChannels.NotificationPriority priority) {
        NotificationCompat.Builder notificationBuilder = BackgroundService.createNotification(context, "other", "Other", priority);
        notificationBuilder.setContentIntent(BackgroundService.createActivityIntent(context, Home.class));
        if (!message.isEmpty()) {
            notificationBuilder.setContentTitle(message);
        }
        if (priority.getPriority() > 0) {
            notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
        }
        // The id is the current time in milliseconds truncated to its low 32 bits, so it can be
        // negative and usually differs from call to call.
        int id = (int) System.currentTimeMillis();
        // When POST_NOTIFICATIONS is not granted, nothing is posted, but the caller still receives
        // the id.
        if (ColorCompat.checkSelfPermission(context, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
            return id;
        }
        NotificationManagerCompat notificationHelper = NotificationManagerCompat.from(context);
        notificationHelper.notify(id, notificationBuilder.build());
        return id;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered first, so ToggleEvent and StringHolder events posted from here on reach this
        // service even while setup continues.
        EventBus.getDefault().register(this);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Posts the widget notification and makes the service foreground before any other setup
        // runs.
        showWidgetNotification();
        settingsStore = new AppPreferences(this);
        screenStateReceiver = new ScreenStateReceiver(this);
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenStateReceiver, screenFilter);
        idleReceiver = new IdleReceiver(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Device idle broadcasts exist only from API 23, so the idle receiver is registered
            // only there. On older releases, the matching unregister in onDestroy fails and that
            // failure is ignored.
            registerReceiver(idleReceiver, new IntentFilter("android.os.action.DEVICE_IDLE_MODE_CHANGED"));
        }
        if (realTimeMonitor == null) realTimeMonitor = new RealTimeProtection(this, new WorkCallbacks(6, this));
        ignoreReceiver = new ApiService(this);
        // From API 33 the receiver is registered as not exported, so the ignore action can only
        // come from inside the app, such as the button on the camera alert, whose intent names
        // this package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(ignoreReceiver, new IntentFilter("com.renneza.quatavo.start_app_checker_ignore"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(ignoreReceiver, new IntentFilter("com.renneza.quatavo.start_app_checker_ignore"));
        }
        usageMonitor = new UsageMonitor(this);
        // Snapshots used by the poller callbacks; later changes arrive through
        // onMessageEvent(StringHolder).
        ignoredCameraApps = settingsStore.getStringSet("camera_usage_ignored_apps");
        cameraAccessEnabled = Settings.isCameraUsageEnabled(this);
        screenProtectorEnabled = Settings.isScreenProtectorEnabled(this);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        overlayView = new OverlayView(this);
        Display display = windowManager.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        // s is the longer screen side, so an s-by-s square covers the display in either
        // orientation. For example, a 1080x2400 display gives s = 2400 and a 2400x2400 overlay.
        int s = Math.max(point.x, point.y);
        // The 1024 by 1024 size is replaced by s below. The window is an application overlay from
        // API 26 and a system error window before that. It neither takes focus nor receives
        // touches, so input goes to the apps beneath it, and FLAG_SECURE marks its content as
        // secure.
        layoutParams = new WindowManager.LayoutParams(1024, 1024, Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_SECURE, PixelFormat.TRANSLUCENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            InputManager inputManager = (InputManager) getSystemService(Context.INPUT_SERVICE);
            // From API 31, the window's alpha is capped at the highest opacity the system still
            // allows touches to pass through, so the apps underneath keep receiving input.
            layoutParams.alpha = inputManager.getMaximumObscuringOpacityForTouch();
        }
        layoutParams.width = s;
        layoutParams.height = s;
        layoutParams.packageName = getPackageName();
        screenProtectorAllowedApps = settingsStore.getStringSet("screen_protector_allowed_apps");
        // The always-allowed apps are added on top of the user's stored list, so the stored
        // setting cannot exclude them.
        screenProtectorAllowedApps.addAll(ActivityScreenProtector.ALWAYS_ALLOWED_APPS);
        // Attaches the overlay right away if the protector is on; the screen protector callback
        // later hides it for allowed apps.
        showOverlay();
        startMonitors();
        SettingsScan.setup(this);
        // The DeepDetective database indexes the installed apps; the daily jobs are armed once.
        databaseManager = new DatabaseManager(this);
        JobHousekeeping.scheduleJob(this, false);
        JobLicenseExpire.scheduleJob(this, false);
        // Any Throwable from the push topic setup is ignored, so push registration cannot make
        // onCreate fail.
        try {
            FirebaseMessaging instance = FirebaseMessaging.getInstance();
            instance.subscribeToTopic("android_all");
            instance.subscribeToTopic(getPackageName());
            instance.subscribeToTopic(getPackageName() + "_" + PushMessageService.getTopicSuffix(this));
            instance.subscribeToTopic(getPackageName() + "_NONE_GOOGLE");
            instance.subscribeToTopic(getPackageName() + "_NONE_GOOGLE_" + PushMessageService.getTopicSuffix(this));
            // Free users are on the free_user topic; a purchase takes them off it.
            PushMessageService.updateFreeUserTopic(!BillingActivity.isPaid(this));
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered first, so later events no longer reach this service while it is torn down.
        EventBus.getDefault().unregister(this);
        stopMonitors();
        hideOverlay();
        if (realTimeMonitor != null) {
            try {
                // Setting cancelled is the only stop signal given to the running scan task here,
                // and any failure while doing so is ignored.
                CancellableRunnable scanTask = realTimeMonitor.scanTask;
                if (scanTask != null) {
                    scanTask.cancelled = true;
                }
            } catch (Throwable ignored) {
            }
            try {
                // Unregistering a receiver that is not registered throws IllegalArgumentException,
                // which is ignored; the field is cleared either way.
                realTimeMonitor.service.unregisterReceiver(realTimeMonitor.packageReceiver);
            } catch (IllegalArgumentException ignored) {
            }
            realTimeMonitor.packageReceiver = null;
            try {
                realTimeMonitor.service.unregisterReceiver(realTimeMonitor.screenReceiver);
            } catch (IllegalArgumentException ignored) {
            }
            realTimeMonitor.screenReceiver = null;
            HashMap<String, FileWatcher> fileWatchers = realTimeMonitor.observers;
            // Holds the map's lock while every watcher is stopped and the map is cleared.
            synchronized (fileWatchers) {
                for (FileWatcher watcher : realTimeMonitor.observers.values()) {
                    watcher.stopAll();
                }
                realTimeMonitor.observers.clear();
            }
        }
        try {
            // Each receiver is unregistered in its own try, so one failure, such as the idle
            // receiver that is never registered below API 23, does not skip the others.
            unregisterReceiver(idleReceiver);
        } catch (IllegalArgumentException ignored) {
        }
        try {
            unregisterReceiver(screenStateReceiver);
        } catch (IllegalArgumentException ignored) {
        }
        try {
            unregisterReceiver(ignoreReceiver);
        } catch (IllegalArgumentException ignored) {
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A "STOP" action removes the foreground notification, stops the service, and returns
        // START_NOT_STICKY so the system does not restart it. Any other start, including a null
        // intent, keeps the service sticky.
        if (intent != null && intent.getAction() != null && intent.getAction().equals("STOP")) {
            stopForeground(true);
            stopSelf();
            return START_NOT_STICKY;
        } else {
            return START_STICKY;
        }
    }

    public void showWidgetNotification() {
        NotificationCompat.Builder notificationBuilder = createNotification(this, "widget", "Widget", NotificationChannels.NotificationPriority.LOW);
        notificationBuilder.setSmallIcon(R.drawable.ic_widget_monitor);
        notificationBuilder.setContentTitle(getString(R.string.app_name));
        notificationBuilder.setContentText(getString(R.string.shield_running));
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(getString(R.string.shield_running));
        notificationBuilder.setStyle(bigTextStyle);
        notificationBuilder.setOngoing(true);
        notificationBuilder.setShowWhen(false);
        notificationBuilder.setCategory("Widget");
        notificationBuilder.setContentIntent(createActivityIntent(this, Home.class));

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // From API 29 the foreground service type is given as data sync. 1000 is the id of
                // this persistent notification.
                startForeground(1000, notificationBuilder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
            } else {
                startForeground(1000, notificationBuilder.build());
            }
        } catch (Exception ignored) {
        }
    }

    public void stopMonitors() {
        // By default, a delayed task already scheduled on a ScheduledThreadPoolExecutor still runs
        // after shutdown, but no new tasks are accepted. Clearing the field lets startMonitors
        // create a fresh executor.
        ScheduledThreadPoolExecutor executor = usageMonitor.executor;
        if (executor != null) {
            executor.shutdown();
            usageMonitor.executor = null;
        }
        usageMonitor.checkRunnable = null;
        usageMonitor.lastPackage = "";
    }

    public void startMonitors() {
        // Reads the camera state from RemoteValues on every call and raises at most one alert per
        // camera session for each client app.
        usageMonitor.cameraCallback = new UsageMonitor.Callback() {
            // Last client that was recorded. It suppresses repeat entries for the same app while
            // the camera stays in use, and it is cleared once the camera is no longer reported as
            // running.
            String lastCameraClient = "";

            @Override
            public void onForegroundAppChanged(String camClient) {
                if (cameraAccessEnabled) {
                    // A client is looked up only while the "service.camera.running" value is "1".
                    // Any other value resets lastCameraClient, so the next use by the same app is
                    // recorded again.
                    if (RemoteValues.getRemoteValue("service.camera.running").equals("1")) {
                        String packageName = RemoteValues.getRemoteValue("service.camera.client");
                        // An empty client name, or the same client as last time, adds no history
                        // entry and raises no alert.
                        if (!packageName.isEmpty() && !lastCameraClient.equals(packageName)) {
                            lastCameraClient = packageName;
                            boolean isIgnored = ignoredCameraApps.contains(packageName);

                            // The history keeps the newest entry first and at most 60 entries.
                            // With 60 stored, inserting the new one makes 61, and subList(0, 60)
                            // drops the oldest.
                            List<CameraUsage> cameraUsages = settingsStore.getList(CameraUsage.class, "camera_usage_history_list");
                            cameraUsages.add(0, new CameraUsage(System.currentTimeMillis(), packageName));
                            cameraUsages = cameraUsages.subList(0, Math.min(cameraUsages.size(), 60));
                            settingsStore.putList("camera_usage_history_list", cameraUsages);

                            // Posted for every new client, ignored or not, because the history is
                            // recorded for both.
                            EventBus.getDefault().post(new StringHolder("event_update_camera_access_list"));
                            if (!isIgnored) {
                                try {
                                    PackageManager packageManager = getPackageManager();
                                    // getApplicationInfo throws for a package that is not
                                    // installed. The catch below then logs the error and skips the
                                    // alert, after the history has already been saved.
                                    PackageRecord packageRecord = new PackageRecord(packageManager, packageManager.getApplicationInfo(packageName, 0));
                                    NotificationCompat.Builder builder = createNotification(BackgroundService.this, "camera_usage", "Camera Access", NotificationChannels.NotificationPriority.MAX);
                                    builder.setContentTitle(getString(R.string.camera_usage_title));
                                    builder.setContentText(String.format(getString(R.string.app_using_camera), packageRecord.getLabel()));
                                    NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                                    bigTextStyle.bigText(String.format(getString(R.string.app_using_camera), packageRecord.getLabel()));
                                    builder.setStyle(bigTextStyle);
                                    builder.setColor(ColorCompat.getColor(BackgroundService.this, R.color.primary));
                                    builder.setContentIntent(createActivityIntent(BackgroundService.this, ActivityCameraAccess.class));

                                    Uri defSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                    // Sets the sound with the notification audio attributes
                                    // (sonification content, notification usage).
                                    builder.setSound(defSoundUri);
                                    builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
                                    // The ignore action is a broadcast limited to this package and
                                    // received by ignoreReceiver. It carries the package name and
                                    // its hashCode, which is also the id the alert is posted
                                    // under.
                                    Intent ignoreIntent = new Intent("com.renneza.quatavo.start_app_checker_ignore");
                                    ignoreIntent.setPackage(getPackageName());
                                    ignoreIntent.putExtra("id", packageRecord.getPackageName().hashCode());
                                    ignoreIntent.putExtra("packageName", packageRecord.getPackageName());
                                    PendingIntent pendingIntent;
                                    if (Build.VERSION.SDK_INT >= 23) {
                                        // The package name's hashCode serves as both the request
                                        // code and the notification id. Each app therefore gets
                                        // its own PendingIntent and a single alert slot, which a
                                        // newer alert for that app replaces.
                                        pendingIntent = PendingIntent.getBroadcast(
                                                BackgroundService.this,
                                                packageRecord.getPackageName().hashCode(),
                                                ignoreIntent,
                                                PendingIntent.FLAG_IMMUTABLE);
                                    } else {
                                        pendingIntent = PendingIntent.getBroadcast(
                                                BackgroundService.this,
                                                packageRecord.getPackageName().hashCode(),
                                                ignoreIntent,
                                                PendingIntent.FLAG_IMMUTABLE);
                                    }
                                    builder.addAction(0, String.format(getString(R.string.camera_usage_stop_notifications_app), packageRecord.getLabel()), pendingIntent);
                                    notificationManager.notify(packageRecord.getPackageName().hashCode(), builder.build());
                                    StatisticsWriter.recordStatistics(BackgroundService.this, String.format(getString(R.string.statistic_camera_access_no_ignore), packageRecord.getLabel(), packageRecord.getPackageName()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        lastCameraClient = "";
                    }
                }
            }
        };
        usageMonitor.screenProtectorCallback = new UsageMonitor.Callback() {
            @Override
            public void onForegroundAppChanged(String packageName) {
                // Does nothing while the protector is off. Otherwise it first checks the overlay
                // permission, then shows or hides the overlay for the package now in the
                // foreground.
                if (screenProtectorEnabled) {
                    if (!AndroidUtils.canDrawOverlays(BackgroundService.this)) {
                        // Both the stored flag and the cached flag are cleared, so the error
                        // notification with id 1004 is posted once rather than on every later app
                        // change.
                        settingsStore.putBoolean("screen_protector", false);
                        screenProtectorEnabled = false;
                        hideOverlay();
                        NotificationCompat.Builder notificationBuilder = createNotification(BackgroundService.this, "screen_protector_disabled", "Screen Protector Error", NotificationChannels.NotificationPriority.MAX);
                        notificationBuilder.setContentTitle(getString(R.string.screen_protector));
                        notificationBuilder.setContentText(getString(R.string.screen_protector_missing_permission));
                        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                        bigTextStyle.bigText(getString(R.string.screen_protector_missing_permission));
                        notificationBuilder.setStyle(bigTextStyle);
                        notificationBuilder.setColor(ColorCompat.getColor(BackgroundService.this, R.color.primary));
                        notificationBuilder.setContentIntent(createActivityIntent(BackgroundService.this, ActivityScreenProtector.class));
                        notificationManager.notify(1004, notificationBuilder.build());
                        return;
                    }
                    // Allowed packages get no overlay; every other foreground package gets it.
                    if (screenProtectorAllowedApps.contains(packageName)) {
                        hideOverlay();
                    } else {
                        showOverlay();
                    }
                }
            }
        };
        // start polling the foreground app after one second, unless already running
        if (usageMonitor.executor == null) {
            // The executor field doubles as the running flag: stopMonitors clears it, and this
            // branch then schedules a new runnable on a fresh single-thread executor.
            usageMonitor.checkRunnable = new LicenseLoadListener(5, usageMonitor);
            (usageMonitor.executor = new ScheduledThreadPoolExecutor(1)).schedule(usageMonitor.checkRunnable, 1000, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Attaches the overlay if the protector is on and the view is not attached yet, and removes it
     * otherwise. overlayAdded is set before addView. If addView throws, for example because
     * overlay permission is missing, the flag is reset and the protector is switched off in memory
     * and in settings, so later calls stop trying.
     */
    public void showOverlay() {
        synchronized (this) {
            if (screenProtectorEnabled) {
                try {
                    if (!overlayAdded) {
                        overlayAdded = true;
                        windowManager.addView(overlayView, layoutParams);
                    }
                } catch (Exception e) {
                    settingsStore.putBoolean("screen_protector", false);
                    overlayAdded = false;
                    screenProtectorEnabled = false;
                }
            } else {
                hideOverlay();
            }
        }
    }

    /**
     * A failure to remove the view is handled like a failed add: the protector is turned off in
     * settings and in memory, and the view is treated as detached.
     */
    public void hideOverlay() {
        synchronized (this) {
            try {
                if (overlayAdded) {
                    windowManager.removeView(overlayView);
                    overlayAdded = false;
                }
            } catch (Exception e) {
                settingsStore.putBoolean("screen_protector", false);
                screenProtectorEnabled = false;
                overlayAdded = false;
            }
        }
    }

    /**
     * Reloads the allowed apps on every ToggleEvent, whatever its state. When the event is enabled
     * and the poller is running, the current foreground package goes straight to the screen
     * protector callback through the monitor's handler, so the overlay reacts without waiting for
     * the next poll. The string "null" is treated as having no package.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onMessageEvent(ToggleEvent event) {
        screenProtectorAllowedApps = settingsStore.getStringSet("screen_protector_allowed_apps");
        screenProtectorAllowedApps.addAll(ActivityScreenProtector.ALWAYS_ALLOWED_APPS);
        if (event.enabled) {
            if (usageMonitor != null && usageMonitor.executor != null) {
                String packageName = usageMonitor.getForegroundPackage();
                if (usageMonitor.screenProtectorCallback != null && !packageName.equals("null")) {
                    usageMonitor.lastPackage = packageName;
                    usageMonitor.handler.post(new CallbackTask(usageMonitor.screenProtectorCallback, packageName));
                }
            }
        }
    }

    /**
     * Refreshes a cached setting based on the event name, and unknown names are ignored. For
     * screen protection, only a real change acts: on to off hides the overlay, off to on shows it,
     * and an unchanged flag leaves the overlay as it is. The real-time refresh runs only when the
     * monitor exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onMessageEvent(StringHolder holder) {
        if (holder.value.equals("event_update_camera_access")) {
            cameraAccessEnabled = Settings.isCameraUsageEnabled(this);
        } else if (holder.value.equals("event_update_camera_ignore_list")) {
            ignoredCameraApps = settingsStore.getStringSet("camera_usage_ignored_apps");
        } else if (holder.value.equals("event_update_screen_protection")) {
            boolean lastState = screenProtectorEnabled;
            screenProtectorEnabled = Settings.isScreenProtectorEnabled(this);
            if (lastState && !screenProtectorEnabled) {
                hideOverlay();
            } else if (!lastState && screenProtectorEnabled) {
                showOverlay();
            }
        } else if (holder.value.equals("event_register_real_time") && realTimeMonitor != null) {
            realTimeMonitor.refreshScanTask();
        }
    }

    /**
     * Binder subclass with no members; onBind returns its single instance, mBinder.
     */
    public final class LocalBinder extends Binder {
    }
}
