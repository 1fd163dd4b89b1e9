package com.renneza.quatavo;

import a9.AppScanResult;
import a9.ReportResult;

import android.app.Application;
import android.app.NotificationChannel;
import android.content.Context;
import android.os.Build;

import androidx.datastore.preferences.protobuf.k1_2;
import androidx.lifecycle.j_2;

import app.rule.ThreatSignature;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.renneza.quatavo.android.R;
import com.renneza.module.myps.MYPSWorker;
import com.renneza.module.myps.MypsClient;

import d0.NotificationManagerCompat;

import d2.Constraints;
import d2.ExistingPeriodicWorkPolicy;
import d2.NetworkType;
import d2.PeriodicWorkRequest;
import d2.WorkManager;
import d2.WorkQuery;

import e2.WorkManagerImpl;

import eb.TaskExecutor;

import f.TokenFetchRunnable;

import g5.Task;
import g5.TaskCompletionSource;

import j1.PreferenceManager;

import app.base.AppPreferences;
import app.base.ClickHandler;
import app.base.EngineInit;
import app.base.Subscription;

import j9.AlertListener;
import j9.AlertManager;

import app.model.AnalyticsEvent;
import app.model.AppUtils;
import app.model.CloudStatusEvent;

import o7.FirebaseInstanceIdInternal;

import o9.ChannelSpec;
import o9.NotificationHelper;

import p6.FirebaseApp;

import r0.ScanResultListener;

import app.crash.FirebaseCrashlytics;

import v7.TokenResultListener;

import scan.ScanListener;
import scan.ThreatManager;

import x9.ModuleUrls;

import z8.Risk;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class DeviceStatus extends Application implements j_2 {

    public static volatile DeviceStatus instance;

    public AlertManager alertManager;
    public ThreatManager threatScanner;
    public WorkManagerImpl workScheduler;

    public boolean screenProtectionActive = false, screenProtectionCheckEnabled = true, modulesStarted = false, updatesEnabled = true;

    public AppPreferences signatureUpdater;

    /**
     * getRiskLevel ranks levels by these numbers, so they must keep rising with severity.
     */
    public enum RiskLevel {
        Safe(0),
        Warning(1),
        Suspicious(2),
        Threat(3);

        private final int risk;

        RiskLevel(int v) {
            this.risk = v;
        }

        public int risk() {
            return risk;
        }
    }

    public final ThreatManager getThreatScanner() {
        if (threatScanner == null)
            threatScanner = new ThreatManager(this, new ScanListener() {
            });
        return threatScanner;
    }

    public final RiskLevel getRiskLevel(ThreatManager.ScanScope scope) {
        ThreatManager s = getThreatScanner();
        if (scope == ThreatManager.ScanScope.Apps) return s.appResults.riskLevel;
        if (scope == ThreatManager.ScanScope.Files) return s.fileResults.riskLevel;
        RiskLevel app = s.appResults.riskLevel;
        RiskLevel file = s.fileResults.riskLevel;
        // The higher risk value wins, so Warning(1) against Threat(3) yields Threat. Since each
        // risk value is distinct, equal values always mean the same constant.
        return app.risk() > file.risk() ? app : file;
    }

    public final int getStatusColor() {
        // This switch expression must name every RiskLevel, so a new constant will not compile
        // until it gets a color here.
        return switch (getRiskLevel(ThreatManager.ScanScope.Both)) {
            case Safe -> R.color.accentGreen;
            case Warning -> R.color.accentOrange;
            case Suspicious -> R.color.accentRedLight;
            case Threat -> R.color.accentRed;
        };
    }

    public final WorkManager getWorkScheduler() {
        if (workScheduler == null) workScheduler = WorkManagerImpl.getInstance(this);
        return workScheduler;
    }

    public final AlertManager getAlertManager() {
        if (alertManager == null) {
            alertManager = new AlertManager(this, new AlertListener() {
            });
        }
        return alertManager;
    }

    /**
     * Adds a "cloud outdated" warning result, or notifies listeners when an
     * existing one is cleared.
     */
    public final void setCloudOutdatedWarning(boolean outdated) {
        // The fixed id lets the else branch remove the same result that the true branch added.
        final String id = "com.renneza.quatavo.cloud_outdated";
        if (outdated) {
            AppScanResult result = new AppScanResult(id);
            result.setLevel(Risk.Level.WARNING);
            result.addSignature(new ThreatSignature.SignatureTag("CloudOutdated", Risk.Level.WARNING));
            getThreatScanner().addResult(new ReportResult(result), true, true, false, false);
            cc.EventBus.b().e(new CloudStatusEvent());
        } else if (getThreatScanner().removeResult(id) != null) {
            cc.EventBus.b().e(new CloudStatusEvent());
        }
    }

    public final boolean isSafe() {
        RiskLevel result = getRiskLevel(ThreatManager.ScanScope.Both);
        return result == RiskLevel.Safe;
    }

    public final void refreshScreenProtection() {
        if (screenProtectionCheckEnabled) {
            // Events fire only on a change from active to inactive. Because the flag starts false,
            // the first call never posts them.
            final boolean wasPro = screenProtectionActive;
            screenProtectionActive = Subscription.isPro(getApplicationContext());
            if (wasPro && !screenProtectionActive) {
                try {
                    cc.EventBus.b().e(new AnalyticsEvent("event_update_screen_protection"));
                    cc.EventBus.b().e(new AnalyticsEvent("event_update_screen_protection_gui"));
                    cc.EventBus.b().e(new AnalyticsEvent("event_update_camera_access"));
                } catch (Throwable ignored) {
                }
            }
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // Only the first onCreate on this process initializes; a later call finds the static
        // instance set and returns without rerunning any setup below.
        if (DeviceStatus.instance != null) return;
        DeviceStatus.instance = this;

        FirebaseApp.initializeApp(getApplicationContext());

        // fetch the messaging token and hand it to the listener
        final Context context = getApplicationContext();
        // Any failure in this Firebase step is swallowed so that startup goes on.
        try {
            FirebaseMessaging messaging = FirebaseMessaging.c();
            FirebaseInstanceIdInternal iid = messaging.b;
            Task tokenTask;
            // Both branches yield a Task, so the token listener below is attached the same way
            // either way.
            if (iid != null) {
                tokenTask = iid.b();
            } else {
                TaskCompletionSource source = new TaskCompletionSource();
                messaging.h.execute(new TokenFetchRunnable(messaging, 4, source));
                tokenTask = source.a;
            }
            tokenTask.b(new TokenResultListener(1, context));
        } catch (Throwable ignored) {
        }

        try {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.a.c("locale", k1_2.D());
        } catch (Throwable ignored) {
        }

        // refresh the MyPS session when a user token is stored
        try {
            new Gson();
            String token = getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(DeviceStatus.this), MODE_PRIVATE).getString("user_token", "");
            token = token.isEmpty() ? "" : token;
            // The stored default is the empty string, so an empty token means no session to
            // refresh.
            if (!token.isEmpty()) {
                MypsClient myps = new MypsClient(DeviceStatus.this);
                myps.refreshSession(false, null);
            }
        } catch (Throwable ignored) {
        }

        // schedule the daily MyPS housekeeping work (network required)
        try {
            LinkedHashSet triggers = new LinkedHashSet<>();
            NetworkType networkType = NetworkType.CONNECTED;
            // On API 24 and up, the empty trigger set is passed through; below that, a fixed value
            // is used.
            Set contentTriggers = Build.VERSION.SDK_INT >= 24 ? ga.k_2.r0(triggers) : ga.o_2.g;
            Constraints constraints = new Constraints(networkType, false, false, false, false, -1L, -1L, contentTriggers);
            TimeUnit unit = TimeUnit.HOURS;
            PeriodicWorkRequest.Builder builder = new PeriodicWorkRequest.Builder(MYPSWorker.class, 24L, unit);
            builder.b.j = constraints;
            builder.c.add("tag-myps-housekeeping");
            PeriodicWorkRequest request = builder.e(24L, unit).b();
            // KEEP leaves an already enqueued "myps-housekeeping" job in place, so calling this on
            // every start does not reset its 24-hour period.
            WorkManagerImpl.getInstance(this).enqueueUniquePeriodicWork("myps-housekeeping", ExistingPeriodicWorkPolicy.KEEP, request);
        } catch (Throwable f) {
            f.printStackTrace();
        }

        // A package name not listed below leaves the url empty, and that empty string is still
        // stored.
        String url = "";
        if (getPackageName().equals("com.renneza.antivirus"))
            url = ModuleUrls.baseUrl + ModuleUrls.antivirusSuffix;
        else if (getPackageName().equals("com.renneza.spywaredetector"))
            url = ModuleUrls.baseUrl + ModuleUrls.spywareSuffix;
        else if (getPackageName().equals("com.renneza.firewall") || getPackageName().equals("com.renneza.firewall.android"))
            url = ModuleUrls.baseUrl + ModuleUrls.firewallSuffix;
        else if (getPackageName().equals("com.renneza.dnschanger"))
            url = ModuleUrls.baseUrl + ModuleUrls.dnsSuffix;
        else if (getPackageName().equals("com.renneza.microguardfree"))
            url = ModuleUrls.baseUrl + ModuleUrls.microguardSuffix;
        else if (getPackageName().equals("com.renneza.cameraguardfree"))
            url = ModuleUrls.baseUrl + ModuleUrls.cameraSuffix;
        else if (getPackageName().equals("com.renneza.quatavo.android"))
            url = ModuleUrls.baseUrl + ModuleUrls.quatavoSuffix;
        else if (getPackageName().equals("com.projectstar.ishredder.android.standard"))
            url = ModuleUrls.baseUrl + ModuleUrls.shredderSuffix;

        // This runs on every start and overwrites any previously stored url.
        getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(this), MODE_PRIVATE).edit().putString("module_updater_url", url).apply();

        // drop stored signature data
        signatureUpdater = new AppPreferences(getApplicationContext());
        signatureUpdater.remove("deepdetective_signature_sha");
        signatureUpdater.remove("deepdetective_signature_packages");
        signatureUpdater.remove("deepdetective_signature_packages_new");

        TaskExecutor.LoadTask loader = new TaskExecutor.LoadTask();
        loader.name = "load-modules";
        // One thread, so the engine setup in EngineInit runs as a single task, not in parallel.
        loader.setThreadCount(1);
        loader.execute(new EngineInit(DeviceStatus.this));

        // These calls create the alert manager and threat scanner now rather than on first use.
        getAlertManager();
        getThreatScanner();

        // observe the work tagged for signature checks
        try {
            WorkQuery query = WorkQuery.Builder.b(Arrays.asList("tag-signature-check")).a();
            // If this query throws IllegalStateException, it is logged and onCreate continues
            // without the observer.
            getWorkScheduler().f(query).e(new ScanResultListener(9, this));
        } catch (IllegalStateException e) {
            AppUtils.logException(e);
        }

        // Notification channels
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManagerCompat nm = new NotificationManagerCompat(this);
            ChannelSpec[] channels = new ChannelSpec[]{
                    new ChannelSpec("widget", "Widget", NotificationHelper.NotificationPriority.LOW),
                    new ChannelSpec("live_scan", "Scan",
                            NotificationHelper.NotificationPriority.DEFAULT),
            };
            for (ChannelSpec spec : channels) {
                // Channel ids carry the package name as a prefix. An existing channel is left as
                // it is, so only missing ones get created.
                if (nm.b(getPackageName() + "_" + spec.id) == null) {
                    com.google.android.play.core.assetpacks.c_2.n();
                    String channelId = getPackageName() + "_" + spec.id;
                    int importance = spec.priority.getAboveAnd24();
                    NotificationChannel channel = com.google.android.play.core.assetpacks.b_2.d(channelId, spec.label, importance);
                    // Only the widget channel gets this extra step before creation.
                    if (spec.id.equals("widget")) {
                        com.google.android.play.core.assetpacks.a_2.k(channel);
                    }
                    nm.createNotificationChannel(channel);
                }
            }
        }

        refreshScreenProtection();

        // This flag keeps the purchase check to one run per instance, even if this code is reached
        // again.
        if (!modulesStarted) {
            modulesStarted = true;
            Subscription.checkPurchases(DeviceStatus.this, true, true, new ClickHandler(this, 0, null));
        }
    }
}
