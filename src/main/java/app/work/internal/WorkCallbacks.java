package app.work.internal;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.preference.PreferenceManager;
import androidx.work.ExistingWorkPolicy;
import androidx.work.WorkInfo;

import com.android.billingclient.api.Purchase;
import com.renneza.quatavo.DeviceStatus;
import com.renneza.quatavo.R;
import com.renneza.quatavo.activity.Home;
import com.renneza.quatavo.activity.security.ActivityScreenProtector;
import com.renneza.quatavo.activity.security.permission.PermissionByRisk;
import com.renneza.quatavo.activity.settings.Settings;
import com.renneza.quatavo.activity.settings.SettingsInApp;
import com.renneza.quatavo.service.BackgroundService;
import com.renneza.quatavo.service.worker.DownloadSignWorker;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import app.notification.NotificationChannels;
import app.scan.ThreatScanner;
import app.scan2.Match;
import app.util.AndroidUtils;
import util.ScanEvent;

public final class WorkCallbacks implements Observer<List<WorkInfo>> {

    public final Object target;
    public final int kind;

    public WorkCallbacks(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onChanged(List<WorkInfo> list) {
        for (WorkInfo workInfo : list) {
            if (workInfo == null) continue;
            if (!workInfo.getTags().contains("tag-signature-check")) continue;
            // Make a new signature check when the running task has finished
            if (workInfo.getState().isFinished())
                DownloadSignWorker.scheduleSignatureCheck(false, true, ExistingWorkPolicy.KEEP);
        }
    }

    public final void showRealTimeNotification(Match scanInfo) {

        final BackgroundService service = ((BackgroundService) target);
        final Match lastScan = scanInfo;

        if (lastScan.getMatchType().risk() > ThreatScanner.RiskLevel.NONE.risk()) {
            // Show notification when risk level is not "none"
            if (lastScan.isChanged()) {
                if ((ContextCompat.checkSelfPermission(service, "android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED)) {
                    // Create Notification
                    NotificationCompat.Builder notification =
                            BackgroundService.createNotification(
                                    service,
                                    "real_time_protection",
                                    "Real-Time Protection",
                                    (lastScan.isMalwareMatch() || lastScan.isSuspiciousMatch()) ? NotificationChannels.NotificationPriority.MAX : NotificationChannels.NotificationPriority.DEFAULT
                            );
                    // Create Design
                    notification.setSmallIcon(R.drawable.ic_shield);
                    notification.setContentTitle(
                            String.format(service.getString(
                                    lastScan.isMalwareMatch() ? R.string.status_alert_malware : lastScan.isSuspiciousMatch() ? R.string.status_alert_suspicious : R.string.status_alert_info
                            ), lastScan.getDisplayName(service)));
                    notification.setContentText(service.getString(R.string.virusDis_6));
                    // Create Extended
                    NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                    style.bigText(service.getString(R.string.virusDis_6));
                    notification.setStyle(style);
                    notification.setColor(
                            ContextCompat.getColor(service,
                                    lastScan.isMalwareMatch() ? R.color.risk_malware : lastScan.isSuspiciousMatch() ? R.color.risk_suspicious : R.color.risk_unknown
                            ));
                    // Create Action
                    notification.setContentIntent(BackgroundService.createActivityIntent(service, Home.class));
                    notification.setGroup("real-time-scan");
                    // Send Notification
                    service.notificationManager.notify(lastScan.getMatchKey().hashCode(), notification.build());
                }
                EventBus.getDefault().post(new ScanEvent());
            }
        } else {
            // No risk: show a Toast for the analyzed app if enabled
            if (lastScan.hasAppMatch() && (Settings.isNotificationsEnabled(service) && PreferenceManager.getDefaultSharedPreferences(service).getBoolean("notify_safe_apps", true))) {
                Toast.makeText(service, String.format(service.getString(R.string.already_analyzed), service.getString(R.string.settings_app_profiling), AndroidUtils.getAppLabel(service, lastScan.getAppMatch().getPackageName())), Toast.LENGTH_SHORT).show();
            }
            if (lastScan.isChanged())
                EventBus.getDefault().post(new ScanEvent());
        }
    }

    @Override
    public final void e(com.android.billingclient.api.a_2 result, List list) {
        int ID = SettingsInApp.defaultCode;

        final SettingsInApp inApp = ((SettingsInApp) target);
        final List purchases = list;

        int responseCode = result.a;
        if (responseCode == 0) {
            if (purchases == null || purchases.isEmpty()) {
                billing.Licensing.alignPreferences(inApp, true, true, null);
            } else {
                boolean pendingPurchaseReceived[] = new boolean[]{false};
                for (Object object : purchases) {
                    Purchase purchase = (Purchase) object;
                    if (purchase.b() == 1) {
                        // Acknowledge purchase
                        if (!purchase.c.optBoolean("acknowledged", true)) {
                            String token = purchase.c();
                            if (token == null) throw new IllegalArgumentException("Purchase token must be set");
                            p5.g_2 acknowledgePurchaseParams = new p5.g_2(3, false);
                            acknowledgePurchaseParams.j = token;
                            inApp.billingClient.y(acknowledgePurchaseParams, inApp.acknowledgeListener);
                        }

                        ArrayList<String> products = new ArrayList<String>(purchase.a());

                        if (products.contains("quatavo.sub.lifetime.gov.dual.v1") || products.contains("quatavo.sub.lifetime.upgradepro2gov.dual.v1") || products.contains("quatavo.sub.year.gov.dual.v1")) {
                            // Gov tier — lifetime or annual
                            if (products.contains("quatavo.sub.lifetime.gov.dual.v1") || products.contains("quatavo.sub.lifetime.upgradepro2gov.dual.v1"))
                                inApp.preferences.putObject(billing.Licensing.SubscriptionType.Lifetime, "subscription");
                            else
                                inApp.preferences.putObject(billing.Licensing.SubscriptionType.Year, "subscription");

                            inApp.preferences.putObject(billing.Licensing.PlanTier.Gov, "upgrade");
                            inApp.preferences.putBoolean("trial", false);
                            DeviceStatus.instance.refresh();
                            Y3.PushMessageService.updateFreeUserTopic(false);
                        }  else if (products.contains("quatavo.sub.lifetime.dual.v1") || products.contains("quatavo.sub.year.dual.v1") || products.contains("quatavo.sub.3month.dual.v1") || products.contains("quatavo.sub.month.dual.v1")) {
                            // Pro tier — lifetime, annual, 3-month, or monthly
                            if (products.contains("quatavo.sub.lifetime.dual.v1"))
                                inApp.preferences.putObject(billing.Licensing.SubscriptionType.Lifetime, "subscription");
                            else if (products.contains("quatavo.sub.year.dual.v1"))
                                inApp.preferences.putObject(billing.Licensing.SubscriptionType.Year, "subscription");
                            else if (products.contains("quatavo.sub.3month.dual.v1"))
                                inApp.preferences.putObject(billing.Licensing.SubscriptionType.Month3, "subscription");
                            else
                                inApp.preferences.putObject(billing.Licensing.SubscriptionType.Month, "subscription");

                            inApp.preferences.putObject(billing.Licensing.PlanTier.Pro, "upgrade");
                            inApp.preferences.putBoolean("trial", false);
                            DeviceStatus.instance.refresh();
                            Y3.PushMessageService.updateFreeUserTopic(false);
                        }
                    } else if (purchase.b() == 2) {
                        pendingPurchaseReceived[0] = true;
                    }
                }

                U3.CustomDialog alertDialog = new U3.CustomDialog(inApp);
                alertDialog.showTitle(pendingPurchaseReceived[0] ? R.string.dialog_title_pending_purchase : R.string.dialog_title_error);
                alertDialog.showMessage(pendingPurchaseReceived[0] ? R.string.dialog_message_pending_purchase : R.string.dialog_message_received_purchase);

                alertDialog.addNegativeButton(R.string.close, new P3.ActivityCallbacks(8, inApp));

                alertDialog.a.k = false;
                alertDialog.showDialog();
            }
        } else if (responseCode == 7) {
            billing.Licensing.alignPreferences(inApp, true, true, null);
        }
    }

    @Override
    public final void g() {

        switch (kind) {
            case 10:
                ActivityScreenProtector.Companion companion = ActivityScreenProtector.Companion;
                ((ActivityScreenProtector) target).setActionBarEnabled(true);
                break;
            default:
                int PRIVACY_REQUEST_CODE = PermissionByRisk.DEFAULT_TAB;
                ((PermissionByRisk) target).setActionBarEnabled(true);
                break;
        }

    }


}
