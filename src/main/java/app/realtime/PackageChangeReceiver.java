/*
 * Reacts to package install, update and removal broadcasts. On install or update it records the
 * app's SHA-256 digest in the database on a worker. Then, unless the owner's enabled flag is set,
 * the policy is unaccepted or the package is whitelisted, it either posts a notification to unpaid
 * users inviting them to enable real-time protection or queues an AppScanTask for paid users who
 * have real-time scanning on. On an uninstall that is not part of an update, it deletes the
 * package's database entry and queues a PackageRemovalTask.
 */
package app.realtime;

import app.async.ExecutorUtils;
import app.notification.NotificationChannels;
import app.scan3.AppScanTask;
import app.util.AndroidUtils;
import app.worker.ScanCallback;
import billing.BillingActivity;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import android.Manifest;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import java.io.File;

import scan.HashUtils;
import userapps.UserApp;

import com.renneza.quatavo.DeviceStatus;
import com.renneza.quatavo.R;
import com.renneza.quatavo.activity.Home;
import com.renneza.quatavo.activity.settings.Settings;
import com.renneza.quatavo.activity.settings.SettingsInApp;
import com.renneza.quatavo.deepdetective.database.DatabaseManager;
import com.renneza.quatavo.deepdetective.database.PackageRemovalRunnable;
import com.renneza.quatavo.deepdetective.database.PackageUpdateRunnable;
import com.renneza.quatavo.service.BackgroundService;

public final class PackageChangeReceiver extends BroadcastReceiver {
    public final RealTimeProtection owner;

    public PackageChangeReceiver(RealTimeProtection owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent.getAction() != null && intent.getData() != null) {
            String action = intent.getAction();
            // The data URI has the form package:<name>, so its scheme-specific part is the package
            // name.
            final String packageName = intent.getData().getEncodedSchemeSpecificPart();

            if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                // The DeepDetective database keeps the new or updated app's hash.
                final DatabaseManager database = owner.service.databaseManager;
                if (database != null) {
                    // Hashing reads the whole APK, so it runs off the receiver's thread; any
                    // failure, such as a package that is gone again, is ignored and leaves the
                    // database unchanged.
                    new ExecutorUtils.FixedPoolExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                PackageManager packageManager = context.getPackageManager();
                                UserApp userApp = new UserApp(packageName, packageManager.getPackageInfo(packageName, 0).lastUpdateTime);
                                userApp.packageSha1 = "";
                                userApp.packageSha256 = HashUtils.computeFileDigests(new String[]{"SHA-256"}, new File(packageManager.getApplicationInfo(packageName, 0).publicSourceDir)).get("SHA-256");
                                new PackageUpdateRunnable(database, userApp).run();
                            } catch (Exception ignored) {
                            }
                        }
                    });
                }
                // These checks come after the database work, so the hash is recorded even when no
                // scan or notification follows.
                if (owner.enabled || !owner.policyAccepted) return;
                if (DeviceStatus.instance.getWhitelist().isWhitelisted(null, packageName)) return;

                // Unpaid users get a notification instead of a scan, and the method returns after
                // it whether or not posting succeeds.
                if (!BillingActivity.isPaid(context)) {
                    try {
                        // Without the notification permission the notification is skipped
                        // silently.
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)
                            return;

                        boolean isUpdate = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                        // Updates share one fixed id, so each update notification replaces the
                        // last, while installs use the package name's hash, giving each new app
                        // its own notification.
                        int id = isUpdate ? 1007 : packageName.hashCode();

                        NotificationCompat.Builder notification = BackgroundService.createNotification(context, "ad_real_time_protection", "Enable Real-Time Protection", NotificationChannels.NotificationPriority.DEFAULT);
                        notification.setSmallIcon(R.drawable.quatavo);
                        String message = context.getString(isUpdate ? R.string.non_pro_update_app_message : R.string.non_pro_install_app_message);
                        String appName;
                        try {
                            PackageManager packageManager = context.getPackageManager();
                            // Falls back to the raw package name when the label cannot be loaded.
                            appName = packageManager.getApplicationInfo(packageName, 0).loadLabel(packageManager).toString();
                        } catch (Exception e) {
                            appName = packageName;
                        }
                        notification.setContentTitle(String.format(message, appName));
                        notification.setContentText(context.getString(R.string.non_pro_late_detection_1));
                        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
                        bigStyle.bigText(context.getString(R.string.non_pro_late_detection_1));
                        notification.setStyle(bigStyle);

                        notification.setContentIntent(BackgroundService.createActivityIntent(context, Home.class));
                        notification.setGroup("real-time-scan");
                        Bitmap appIcon = AndroidUtils.PackageHelper.getAppIcon(context, packageName);
                        if (appIcon != null) notification.setLargeIcon(appIcon);

                        Intent intentF = new Intent(context, SettingsInApp.class);
                        intentF.putExtra("notification_id", id);
                        // Request code 0 with FLAG_UPDATE_CURRENT makes every such notification
                        // share one PendingIntent, whose notification_id extra is replaced by the
                        // latest id.
                        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                                intentF,
                                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

                        notification.addAction(0, context.getString(R.string.non_pro_notification_learn_more), pendingIntent);

                        NotificationManagerCompat.from(context).notify(id, notification.build());
                    } catch (Exception e) {
                    }

                    return;
                }
                // Reached only by paid users; the scan also needs real-time scanning switched on
                // in settings.
                if (!Settings.isRealTimeEnabled(context)) return;

                boolean paid = BillingActivity.isPaid(context), isGov = BillingActivity.isGovPlan(context);
                ScanCallback callback = new ScanCallback(2, this);
                ExecutorUtils.FixedPoolExecutor executor = new ExecutorUtils.FixedPoolExecutor();
                executor.mKeyID = "real-time-app";
                executor.execute(new AppScanTask(context, packageName, paid, isGov, callback));
            } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                // EXTRA_REPLACING is true when the removal is part of an update that is followed
                // by an ADDED broadcast, so cleanup happens only on a real uninstall.
                if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                    if (owner.service.databaseManager != null) {
                        new ExecutorUtils.FixedPoolExecutor().execute(new PackageRemovalRunnable(owner.service.databaseManager, packageName));
                    }
                    ExecutorUtils.FixedPoolExecutor executor = new ExecutorUtils.FixedPoolExecutor();
                    executor.mKeyID = "delete-app";
                    executor.execute(new PackageRemovalTask(context, packageName));
                }
            }
        }
    }
}
