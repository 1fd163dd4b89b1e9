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
