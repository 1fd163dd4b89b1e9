package app.work.internal;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.preference.PreferenceManager;
import androidx.work.ExistingWorkPolicy;
import androidx.work.WorkInfo;

import com.android.billingclient.api.Purchase;
import com.google.firebase.messaging.FirebaseMessaging;
import app.cloud.CloudReporter;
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
import java.util.concurrent.Executor;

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

    /* Library internals merged into this class (WorkManager, datatransport, Firebase component
       factories); nothing in the app reaches them, so they stay as found, outside the build.
    @Override
    public final Object b() {
        switch (kind) {
            case 1:
                return ((F1.c_2) target).f();
            default:
                E1.r_2 initializer = ((E1.r_2) target);
                for (y1.s_2 transportContext : initializer.b.e0()) {
                    initializer.c.a(transportContext, 1);
                }
                return null;
        }
    }

    @Override
    public final r0.c_2 c(r0.c_2.b_2 config) {
        Context context = ((Context) target);
        r0.c_2.b_2 configuration = (r0.c_2.b_2) config;
        s0.d_2 delegate;
        r0.c_2.a_2 callback = configuration.c;
        A4.i_2.f(callback, "callback");
        String str = configuration.b;
        if (str != null && str.length() != 0) {
            delegate = new s0.d_2(context, str, callback, true, true);
        } else {
            throw new IllegalArgumentException("Must set a non-null database name to a configuration that uses the no backup directory.");
        }
        return delegate;
    }
    */

    public final void showRealTimeNotification(Match lastScan) {

        final BackgroundService service = ((BackgroundService) target);

        if (lastScan.getMatchType().risk() > ThreatScanner.RiskLevel.NONE.risk()) {
            // A risky match goes to the cloud as a detection report
            CloudReporter.logMalware(DeviceStatus.instance, lastScan, true);
            CloudReporter.logThreat(DeviceStatus.instance, lastScan, true);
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

    public final void enableActionBar() {

        switch (kind) {
            case 10:
                ((ActivityScreenProtector) target).setActionBarEnabled(true);
                break;
            default:
                ((PermissionByRisk) target).setActionBarEnabled(true);
                break;
        }

    }


    /* Library internals merged into this class (WorkManager, datatransport, Firebase component
       factories); nothing in the app reaches them, so they stay as found, outside the build.
    @Override
    public final void i(Object value) {
        com.google.firebase.messaging.a_2 sharedState =
                FirebaseMessaging.m;
        FirebaseMessaging firebaseMessaging =
                ((FirebaseMessaging) target);
        L1.a_2 response = (L1.a_2) value;

        firebaseMessaging.getClass();

        if (response != null) {
            f3.p_2.b(response.i);
            firebaseMessaging.e();
        }
    }

    @Override
    public final Object f(N2.u_2 container) {
        switch (this.kind) {
            case 5:
                return this.target;
            default:
                return new W2.d_2(
                        container.a(Context.class),
                        container.a(K2.e_2.class).c(),
                        container.f(W2.e_2.class),
                        container.b(i3.f_2.class),
                        (Executor) container.d((N2.t_2) target));
        }
    }
    */
}
