package app.realtime;

import app.async.ExecutorUtils;
import app.notification.NotificationChannels;
import app.scan3.AppScanTask;
import app.util.AndroidUtils;
import app.worker.ScanCallback;
import billing.BillingActivity;

import E.o_2;
import E.p_2;
import E.t_2;

import android.Manifest;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.renneza.quatavo.DeviceStatus;
import com.renneza.quatavo.R;
import com.renneza.quatavo.activity.Home;
import com.renneza.quatavo.activity.settings.Settings;
import com.renneza.quatavo.activity.settings.SettingsInApp;
import com.renneza.quatavo.service.BackgroundService;

/**
 * Reacts to app installs, updates and removals, as registered by RealTimeProtection.
 */
public final class PackageChangeReceiver extends BroadcastReceiver {
    public final RealTimeProtection owner;

    public PackageChangeReceiver(RealTimeProtection owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() != null && intent.getData() != null) {
            String action = intent.getAction();
            // For a package: URI this part is the package name.
            String packageName = intent.getData().getEncodedSchemeSpecificPart();

            if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                // Same gates as file events: skip when enabled is true or the policy is not
                // accepted.
                if (owner.enabled || !owner.policyAccepted) return;
                if (DeviceStatus.instance.getWhitelist().isWhitelisted(null, packageName)) return;

                // Without a paid plan nothing is scanned. A notification is posted instead, and
                // only with notification permission.
                if (!BillingActivity.isPaid(context)) {
                    try {
                        if (F.a_2.a(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)
                            return;

                        boolean isUpdate = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                        // Updates share one fixed id and replace each other. Installs use the
                        // package name's hash, giving one notice per package; PackageRemovalTask
                        // cancels that same id.
                        int id = isUpdate ? 1007 : packageName.hashCode();

                        p_2 notification = BackgroundService.createNotification(context, "ad_real_time_protection", "Enable Real-Time Protection", NotificationChannels.NotificationPriority.DEFAULT);
                        notification.y.icon = R.drawable.quatavo;
                        String message = context.getString(isUpdate ? R.string.non_pro_update_app_message : R.string.non_pro_install_app_message);
                        String appName;
                        try {
                            PackageManager packageManager = context.getPackageManager();
                            appName = packageManager.getApplicationInfo(packageName, 0).loadLabel(packageManager).toString();
                        } catch (Exception e) {
                            // Falls back to the raw package name when the label cannot be loaded,
                            // for example if the package is gone again.
                            appName = packageName;
                        }
                        notification.f(String.format(message, appName));
                        notification.e(context.getString(R.string.non_pro_late_detection_1));
                        o_2 bigStyle = new o_2();
                        bigStyle.b = p_2.c(context.getString(R.string.non_pro_late_detection_1));
                        notification.j(bigStyle);

                        notification.g = BackgroundService.createActivityIntent(context, Home.class);
                        notification.r = "real-time-scan";
                        Bitmap appIcon = AndroidUtils.PackageHelper.getAppIcon(context, packageName);
                        if (appIcon != null) notification.i(appIcon);

                        Intent intentF = new Intent(context, SettingsInApp.class);
                        intentF.putExtra("notification_id", id);
                        // Request code 0 and the same target mean every notice shares one
                        // PendingIntent. FLAG_UPDATE_CURRENT swaps in the newest notification_id
                        // extra.
                        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                                intentF,
                                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

                        notification.a(0, context.getString(R.string.non_pro_notification_learn_more), pendingIntent);

                        new t_2(context).c(id, notification.b());
                    } catch (Exception e) {
                        int defaultFlag = AndroidUtils.defaultFlag;
                    }

                    return;
                }
                // Paid plans scan only when real-time protection is switched on.
                if (!Settings.isRealTimeEnabled(context)) return;

                boolean paid = BillingActivity.isPaid(context), isGov = BillingActivity.isGovPlan(context);
                ScanCallback callback = new ScanCallback(2, this);
                int cpuCount = ExecutorUtils.cpuCount;
                ExecutorUtils.FixedPoolExecutor executor = new ExecutorUtils.FixedPoolExecutor();
                executor.name = "real-time-app";
                executor.execute(new AppScanTask(context, packageName, paid, isGov, callback));
            } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                // A removal during an update comes with EXTRA_REPLACING set. The app stays, so its
                // stored data is kept.
                if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                    int cpuCount = ExecutorUtils.cpuCount;
                    ExecutorUtils.FixedPoolExecutor executor = new ExecutorUtils.FixedPoolExecutor();
                    executor.name = "delete-app";
                    executor.execute(new PackageRemovalTask(context, packageName));
                }
            }
        }
    }
}
