/*
 * Serves as the process-wide Android Application that other code reaches through the static
 * instance and its public fields, flags and getters. The scanner, watchlist, work manager and
 * alert manager are each created on first use and reused afterwards. The overall risk level and
 * status colour come from the scanner's app and file results, taking the higher of the two.
 * onCreate runs startup once per instance: Firebase setup, a session refresh, daily periodic work,
 * the updater URL chosen by package name, clearing stored signature keys, engine loading on a
 * one-thread executor, work observation, notification channels, the paid-state check and a licence
 * check.
 */
package com.renneza.quatavo;

import android.app.Application;
import android.app.NotificationChannel;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;
import androidx.preference.PreferenceManager;
import androidx.work.Configuration;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.renneza.quatavo.android.R;
import com.renneza.module.myps.LicenseManager;
import com.renneza.module.myps.MYPSWorker;

import app.async.ExecutorUtils;
import app.base.ClickHandler;
import app.base.EngineInit;
import app.scan.ThreatScanner;
import app.scan2.AppMatch;
import app.scan2.Match;
import app.watchlist.Watchlist;
import app.model.CloudStatusEvent;
import app.notification.NotificationChannels;
import app.notification.NotificationChannels.ChannelSpec;
import app.updater.UpdaterKeys;
import app.work.internal.WorkCallbacks;
import app.util.StringHolder;

import billing.AppPreferences;
import billing.BillingActivity;

import j9.AlertListener;
import j9.AlertManager;

import org.greenrobot.eventbus.EventBus;

import scan.ScanListener;
import scan.rules.Rule;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class DeviceStatus extends Application implements Configuration.Provider {

    /**
     * Set at the start of onCreate; the guard there compares against it so setup does not run
     * twice for the same Application.
     */
    public static volatile DeviceStatus instance;

    public AlertManager alertManager;
    public ThreatScanner threatScanner;
    public Watchlist whitelist;
    public WorkManager workScheduler;

    /**
     * screenProtectionActive mirrors the paid state and is written only by
     * refreshScreenProtection, which does nothing while screenProtectionCheckEnabled is false;
     * modulesStarted keeps the licence check in onCreate to one run.
     */
    public boolean screenProtectionActive = false, screenProtectionCheckEnabled = true, modulesStarted = false, updatesEnabled = true;
    /** Home asks for the purchase and licence refresh once per process. */
    public boolean updateRequested = false;
    /** Whether apps the user chose to monitor can be watched (set by the usage monitor). */
    public boolean monitorReady = false;

    /**
     * Used in onCreate to delete three stored signature keys on every process start.
     */
    public AppPreferences signatureUpdater;

    /** Set by EngineInit once the native engine has its database folder; DownloadSignWorker waits for it. */
    public volatile boolean engineInitialized = false;
    /** The rows ActivityAllowedApps built last, reused while the installed app count stays the same. */
    public java.util.ArrayList cachedAppItems;

    /** Shows the signature status line in SettingsProtection; no setting turns it on. */
    public boolean showStatus;

    /**
     * Levels are compared by their numeric risk value, 0 to 3, not by ordinal or name.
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

    /**
     * Built on first call with an empty listener that overrides nothing; later calls return the
     * same scanner.
     */
    public final ThreatScanner getThreatScanner() {
        if (threatScanner == null)
            threatScanner = new ThreatScanner(this, new ScanListener() {
            });
        return threatScanner;
    }

    /**
     * Apps and Files return that side alone; any other scope returns the riskier side. For
     * example, apps at Warning (1) and files at Threat (3) give Threat. Equal risk values mean the
     * same constant, so the tie case returns the file side without any difference.
     */
    public final RiskLevel getRiskLevel(ThreatScanner.ScanScope scope) {
        ThreatScanner s = getThreatScanner();
        if (scope == ThreatScanner.ScanScope.Apps) return s.appResults.riskLevel;
        if (scope == ThreatScanner.ScanScope.Files) return s.fileResults.riskLevel;
        RiskLevel app = s.appResults.riskLevel;
        RiskLevel file = s.fileResults.riskLevel;
        return app.risk() > file.risk() ? app : file;
    }

    /**
     * Returns a colour resource id, not a colour value; the switch covers all four levels, so
     * every level maps to a resource.
     */
    public final int getStatusColor() {
        return switch (getRiskLevel(ThreatScanner.ScanScope.Both)) {
            case Safe -> R.color.accentGreen;
            case Warning -> R.color.accentOrange;
            case Suspicious -> R.color.accentRedLight;
            case Threat -> R.color.accentRed;
        };
    }

    /**
     * The results the user whitelisted or keeps monitored.
     */
    public final Watchlist getWhitelist() {
        // Created lazily with this Application as its context and kept for later calls.
        if (whitelist == null) whitelist = new Watchlist(this);
        return whitelist;
    }

    public final WorkManager getWorkManager() {
        // Because this class implements Configuration.Provider, on-demand initialization can take
        // its configuration from getWorkManagerConfiguration.
        if (workScheduler == null) workScheduler = WorkManager.getInstance(this);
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
        // The same fixed id is used to add the warning and to remove it, so clearing finds the
        // entry that was added.
        final String id = "com.renneza.quatavo.cloud_outdated";
        if (outdated) {
            AppMatch result = new AppMatch(id);
            result.escalateType(ThreatScanner.RiskLevel.WARNING);
            result.addTag(new Rule.ThreatDescriptor("CloudOutdated", ThreatScanner.RiskLevel.WARNING));
            getThreatScanner().addResult(new Match(result), true, true, false, false);
            EventBus.getDefault().post(new CloudStatusEvent());
        } else if (getThreatScanner().removeResult(id) != null) {
            EventBus.getDefault().post(new CloudStatusEvent());
        }
    }

    /**
     * True only when both the app side and the file side are Safe, because the Both scope picks
     * the higher level.
     */
    public final boolean isSafe() {
        RiskLevel result = getRiskLevel(ThreatScanner.ScanScope.Both);
        return result == RiskLevel.Safe;
    }

    /**
     * Events go out only on a paid-to-unpaid change; a change to paid, or no change, posts
     * nothing, and any exception thrown while posting is swallowed.
     */
    public final void refreshScreenProtection() {
        if (screenProtectionCheckEnabled) {
            final boolean wasPro = screenProtectionActive;
            screenProtectionActive = BillingActivity.isPaid(getApplicationContext());
            if (wasPro && !screenProtectionActive) {
                try {
                    EventBus.getDefault().post(new StringHolder("event_update_screen_protection"));
                    EventBus.getDefault().post(new StringHolder("event_update_screen_protection_gui"));
                    EventBus.getDefault().post(new StringHolder("event_update_camera_access"));
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /** WorkManager starts on first use with the default configuration. */
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // Only the first onCreate of this Application initializes; a later call finds the static
        // instance set to it and returns without rerunning any setup below.
        if (DeviceStatus.instance == this) return;
        // Set before the remaining setup, so code started below already finds the instance.
        DeviceStatus.instance = this;

        // Initialized first because the messaging and crash-reporting instances requested next
        // depend on the default Firebase app.
        FirebaseApp.initializeApp(getApplicationContext());

        // fetch the messaging token and hand it to the listener
        // Any failure in this Firebase step is swallowed so that startup goes on.
        try {
            FirebaseMessaging.getInstance().getToken();
        } catch (Throwable ignored) {
        }

        try {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            // Adds the default locale as a custom key on crash reports.
            crashlytics.setCustomKey("locale", Locale.getDefault().toString());
        } catch (Throwable ignored) {
        }

        // refresh the MyPS session when a user token is stored
        try {
            new Gson();
            // A missing preference reads as empty, so without a stored token the session refresh
            // is skipped.
            String token = PreferenceManager.getDefaultSharedPreferences(DeviceStatus.this).getString("user_token", "");
            token = token.isEmpty() ? "" : token;
            if (!token.isEmpty()) {
                LicenseManager myps = new LicenseManager(DeviceStatus.this);
                myps.refreshSession(false, null);
            }
        } catch (Throwable ignored) {
        }

        // schedule the daily MyPS housekeeping work (network required)
        try {
            NetworkType networkType = NetworkType.CONNECTED;
            Constraints constraints = new Constraints.Builder().setRequiredNetworkType(networkType).build();
            TimeUnit unit = TimeUnit.HOURS;
            // 24-hour period with a 24-hour initial delay, so the first run comes about a day
            // after the work is first enqueued. The KEEP policy leaves existing unique work
            // untouched, so later starts do not reset that timer.
            PeriodicWorkRequest.Builder builder = new PeriodicWorkRequest.Builder(MYPSWorker.class, 24L, unit);
            builder.setConstraints(constraints);
            builder.addTag("tag-myps-housekeeping");
            PeriodicWorkRequest request = builder.setInitialDelay(24L, unit).build();
            WorkManager.getInstance(this).enqueueUniquePeriodicWork("myps-housekeeping", ExistingPeriodicWorkPolicy.KEEP, request);
        } catch (Throwable f) {
            f.printStackTrace();
        }

        // Each known package gets keyA followed by its own suffix key, and both firewall packages
        // share keyC. Any other package stores an empty string.
        String url = "";
        if (getPackageName().equals("com.renneza.antivirus"))
            url = UpdaterKeys.keyA + UpdaterKeys.keyB;
        else if (getPackageName().equals("com.renneza.spywaredetector"))
            url = UpdaterKeys.keyA + UpdaterKeys.keyD;
        else if (getPackageName().equals("com.renneza.firewall") || getPackageName().equals("com.renneza.firewall.android"))
            url = UpdaterKeys.keyA + UpdaterKeys.keyC;
        else if (getPackageName().equals("com.renneza.dnschanger"))
            url = UpdaterKeys.keyA + UpdaterKeys.keyE;
        else if (getPackageName().equals("com.renneza.microguardfree"))
            url = UpdaterKeys.keyA + UpdaterKeys.keyF;
        else if (getPackageName().equals("com.renneza.cameraguardfree"))
            url = UpdaterKeys.keyA + UpdaterKeys.keyG;
        else if (getPackageName().equals("com.renneza.quatavo.android"))
            url = UpdaterKeys.keyA + UpdaterKeys.keyH;
        else if (getPackageName().equals("com.projectstar.ishredder.android.standard"))
            url = UpdaterKeys.keyA + UpdaterKeys.keyI;

        // apply writes in the background, so a read made right after this may not see the value on
        // disk yet.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("module_updater_url", url).apply();

        // drop stored signature data
        signatureUpdater = new AppPreferences(getApplicationContext());
        signatureUpdater.remove("deepdetective_signature_sha");
        signatureUpdater.remove("deepdetective_signature_packages");
        signatureUpdater.remove("deepdetective_signature_packages_new");

        // A pool of one thread runs EngineInit off the main thread.
        ExecutorUtils.FixedPoolExecutor loader = new ExecutorUtils.FixedPoolExecutor();
        loader.mKeyID = "load-modules";
        loader.setPoolSize(1);
        loader.execute(new EngineInit(DeviceStatus.this));

        // Created here so that both exist before later startup steps and other components call the
        // getters.
        getAlertManager();
        getThreatScanner();

        // observe the work tagged for signature checks
        try {
            WorkQuery query = WorkQuery.Builder.fromTags(Arrays.asList("tag-signature-check")).build();
            // The observer is registered with observeForever, so no lifecycle removes it and it
            // stays for the life of the process. If WorkManager cannot initialize, the resulting
            // IllegalStateException is printed and startup continues.
            getWorkManager().getWorkInfosLiveData(query).observeForever(new WorkCallbacks(9, this));
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        // Notification channels
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManagerCompat nm = NotificationManagerCompat.from(this);
            ChannelSpec[] channels = new ChannelSpec[]{
                    new ChannelSpec("widget", "Widget", NotificationChannels.NotificationPriority.LOW),
                    new ChannelSpec("live_scan", "Scan",
                            NotificationChannels.NotificationPriority.DEFAULT),
            };
            for (ChannelSpec spec : channels) {
                // Only missing channels are created, so a changed label or priority here does not
                // reach a channel that already exists on the device.
                if (nm.getNotificationChannel(getPackageName() + "_" + spec.id) == null) {
                    String channelId = getPackageName() + "_" + spec.id;
                    int importance = spec.priority.getImportance();
                    NotificationChannel channel = new NotificationChannel(channelId, spec.label, importance);
                    // Only the widget channel gets extra configuration before it is created.
                    if (spec.id.equals("widget")) {
                        NotificationChannels.configureWidgetChannel(channel);
                    }
                    nm.createNotificationChannel(channel);
                }
            }
        }

        // When screenProtectionActive still holds its initial false, this call only records the
        // paid state, because the downgrade events need an earlier true value.
        refreshScreenProtection();

        // The onCreate guard already limits this to one run per instance; the flag also stops it
        // if onCreate runs again.
        if (!modulesStarted) {
            modulesStarted = true;
            BillingActivity.checkLicenseThenRun(DeviceStatus.this, true, true, new ClickHandler(this, 0, null));
        }
    }
}
