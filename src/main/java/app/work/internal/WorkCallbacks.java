package app.work.internal;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import com.android.billingclient.api.Purchase;
import com.google.firebase.messaging.FirebaseMessaging;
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

public final class WorkCallbacks implements r0.c_2.c_3, G1.b_2.a_2, N2.d_2, e2.f_2, androidx.lifecycle.r_2, SearchView.j_2 {

    public final Object target;
    public final int kind;

    public WorkCallbacks(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void a(Object value) {
        List list = (List) value;

        DeviceStatus status = DeviceStatus.instance;
        ((DeviceStatus) target).getClass();

        for (D0.u_2 workInfo : (List<D0.u_2>) list) {
            if (workInfo == null) continue;
            if (!workInfo.c.contains("tag-signature-check")) continue;
            // Make a new signature check when the running task has finished
            if (workInfo.b.isFinished())
                DownloadSignWorker.scheduleSignatureCheck(false, true, D0.g_2.KEEP);
        }
    }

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

    public final void showRealTimeNotification(H3.ScanResult scanInfo) {
        int PRIORITY = BackgroundService.defaultFlags;

        final BackgroundService service = ((BackgroundService) target);
        final H3.ScanResult lastScan = scanInfo;

        if (lastScan.getMatchType().risk() > G3.ThreatScanner.RiskLevel.NONE.risk()) {
            // Show notification when risk level is not "none"
            if (lastScan.isChanged()) {
                if ((F.a_2.a(service, "android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED)) {
                    // Create Notification
                    E.p_2 notification =
                            BackgroundService.createNotification(
                                    service,
                                    "real_time_protection",
                                    "Real-Time Protection",
                                    (lastScan.isMalwareMatch() || lastScan.isSuspiciousMatch()) ? W3.NotificationChannels.NotificationPriority.MAX : W3.NotificationChannels.NotificationPriority.DEFAULT
                            );
                    // Create Design
                    notification.y.icon = R.drawable.ic_shield;
                    notification.f(
                            String.format(service.getString(
                                    lastScan.isMalwareMatch() ? R.string.status_alert_malware : lastScan.isSuspiciousMatch() ? R.string.status_alert_suspicious : R.string.status_alert_info
                            ), lastScan.getDisplayName(service)));
                    notification.e(service.getString(R.string.virusDis_6));
                    // Create Extended
                    E.o_2 style = new E.o_2();
                    style.b = E.p_2.c(service.getString(R.string.virusDis_6));
                    notification.j(style);
                    notification.u =
                            F.a_2.b(service,
                                    lastScan.isMalwareMatch() ? R.color.risk_malware : lastScan.isSuspiciousMatch() ? R.color.risk_suspicious : R.color.risk_unknown
                            );
                    // Create Action
                    notification.g = BackgroundService.createActivityIntent(service, Home.class);
                    notification.r = "real-time-scan";
                    // Send Notification
                    service.notificationManager.notify(lastScan.getMatchKey().hashCode(), notification.b());
                }
                p5.b_2.b().e(new T3.RefreshEvent());
            }
        } else {
            // No risk: show a Toast for the analyzed app if enabled
            if (lastScan.hasAppMatch() && (Settings.isNotificationsEnabled(service) && i0.c_2.a(service).getBoolean("notify_safe_apps", true))) {
                Toast.makeText(service, String.format(service.getString(R.string.already_analyzed), service.getString(R.string.settings_app_profiling), T3.AndroidUtils.getAppLabel(service, lastScan.getAppMatch().getPackageName())), Toast.LENGTH_SHORT).show();
            }
            if (lastScan.isChanged())
                p5.b_2.b().e(new T3.RefreshEvent());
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

}
