/*
 * Runs one malware scan as a bound foreground service and reports its progress and result.
 * onStartCommand reads the scan type and path and calls beginScan, which may first wait for a
 * signature download before startScan runs a license check. From then on, worker threads share
 * this instance's atomic counters, the pending queue and the cancel flags, feeding results through
 * handleResult and setProgress. updateProgress throttles the UI updates, which go through the
 * main-thread handler, and refreshes the notification. The scan ends in showScheduledResult, or is
 * cut short by cancelScan, which the notification's Cancel action can trigger through the
 * registered receiver.
 */
package com.renneza.quatavo.modules.scanner.scanner;

import androidx.work.ExistingWorkPolicy;
import androidx.work.WorkInfo;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;



import app.scan2.FileMatch;
import app.scan2.Match;

import scan.rules.Rule;

import app.async.ProgressTask;
import scan.ScanRequest;

import app.util.StatisticsWriter;
import app.util.StringHolder;

import android.Manifest;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;

import androidx.lifecycle.LifecycleService;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import app.cloud.CloudReporter;
import com.renneza.quatavo.DeviceStatus;
import com.renneza.quatavo.R;
import com.renneza.quatavo.activity.Home;
import com.renneza.quatavo.activity.settings.Settings;
import com.renneza.quatavo.activity.settings.SettingsScan;
import com.renneza.quatavo.service.BackgroundService;
import com.renneza.quatavo.service.worker.DownloadSignWorker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import app.scan.ThreatScanner;
import app.scan3.ScanServiceReceiver;
import billing.AppPreferences;
import billing.BillingActivity;
import org.greenrobot.eventbus.EventBus;
import app.notification.NotificationChannels;

public class ScanService extends LifecycleService {

    public static final ArrayList<String> TRUSTED_HASHES = new ArrayList<String>() {{
        add("2546dcffc5ad854d4ddc64fbf056871cd5a00f2471cb7a5bfd4ac23b6e9eedad");
        add("e1105070ba828007508566e28a2b8d4c65d192e9eaf3b7868382b7cae747b397");
        add("275a021bbfb6489e54d471899f7db9d1663fc695ec2fe2a2c4538aabf651fd0f");
    }};

    /**
     * Static, so it is shared by every instance; onCreate creates it once under the class lock and
     * acquires it, and onDestroy releases it and sets it back to null.
     */
    public static volatile PowerManager.WakeLock wakeLock;

    public enum ScanType {
        smart(0),
        complete(1),
        custom(3);

        private int id;

        ScanType(int id) {
            this.id = id;
        }

        /**
         * Only id 1 maps to complete; every other id, 3 included, yields smart, so custom cannot
         * be obtained from an id here.
         */
        public static ScanType getType(int id) {
            if (id == 1) return complete;
            return smart;
        }

        public int getId() {
            return id;
        }
    }

    /**
     * started makes beginScan's setup run once per service instance; poolStarted keeps ScanTask
     * from launching its workers twice; finished is set by showScheduledResult; cancelled is set
     * by cancelScan and never cleared.
     */
    public final AtomicBoolean started = new AtomicBoolean(false);
    public final AtomicBoolean poolStarted = new AtomicBoolean(false);
    public final AtomicBoolean finished = new AtomicBoolean(false);
    public final AtomicBoolean cancelled = new AtomicBoolean(false);
    public final Handler handler = new Handler(Looper.getMainLooper());
    public ScanProgressTask progressUpdater;
    public long startTime = 0L;
    public long startElapsedTime = 0L;
    /**
     * updateProgress computes the percentage from these two; total is set by ScanTask to the size
     * of the pending queue.
     */
    public final AtomicInteger processed = new AtomicInteger(0);
    public final AtomicInteger total = new AtomicInteger(0);
    public final AtomicInteger threats = new AtomicInteger(0);
    public final AtomicInteger issues = new AtomicInteger(0);
    /**
     * The highest risk value among the matches registered in handleResult, raised only through a
     * compare-and-set loop.
     */
    public final AtomicInteger maxRisk = new AtomicInteger(0);
    /**
     * Starts at -1 so that the first computed percentage, even 0, counts as a change; lastUpdate
     * starts at 0 so that the first updateProgress call posts at once.
     */
    public final AtomicLong lastPercent = new AtomicLong(-1);
    public final AtomicLong lastUpdate = new AtomicLong(0);
    /**
     * Keys of the threats registered by this scan. Synchronized because results
     * are handled from several worker threads.
     */
    public final List<String> detectedPaths = Collections.synchronizedList(new ArrayList<>());

    public volatile ScanProgress progress;

    public final AtomicBoolean ready = new AtomicBoolean(true);
    /**
     * Holds ApplicationInfo objects and file path strings, mixed in one queue that ScanTask fills.
     */
    public final ConcurrentLinkedQueue<Object> pending = new ConcurrentLinkedQueue<>();
    public final AtomicBoolean paused = new AtomicBoolean(false);
    public final AtomicBoolean accepting = new AtomicBoolean(true);
    public final AtomicBoolean active = new AtomicBoolean(true);
    public final AtomicBoolean policyAccepted = new AtomicBoolean(true);

    /**
     * The detection rules of the current scan, loaded in {@link ScanTask#doInBackground()}.
     */
    public Rule[] rules = new Rule[0];

    public ScanType scanType;
    public String scanPath;
    /**
     * Results of the cloud check of the installed packages.
     */
    public HashMap<String, String> results = new HashMap<>();

    /**
     * The scan workers, started by {@link ScanTask#onPostExecute(Object)} and cancelled
     * together with the scan.
     */
    public final ArrayList<ProgressTask<Boolean, String>> workers = new ArrayList<>();
    public final List<String> scannedPaths = Collections.synchronizedList(new ArrayList<>());

    /**
     * Set from outside this file; every use goes through a try block or a null check, because Home
     * may be gone or unbound.
     */
    public WeakReference<Home> homeRef;

    public AppPreferences prefs;

    public ScanServiceReceiver cancelReceiver;

    /**
     * Lets a bound client reach this same service instance directly.
     */
    public final class ScanBinder extends Binder {
        public ScanService getService() {
            return ScanService.this;
        }
    }

    public final ScanBinder binder = new ScanBinder();

    @Override
    public IBinder onBind(Intent intent) {
        super.onBind(intent);
        return binder;
    }

    /**
     * Builds the base ongoing notification. updateProgress, refreshNotification and onCreate all
     * start from it and then override the title, text and progress.
     */
    public NotificationCompat.Builder buildNotification() {
        NotificationCompat.Builder builder = BackgroundService.createNotification(this, "live_scan", "Scan", NotificationChannels.NotificationPriority.DEFAULT);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentTitle(getString(R.string.scan_in_progress));
        builder.setProgress(0, 1, true);
        builder.setColor(ContextCompat.getColor(this, DeviceStatus.instance.getStatusColor()));
        builder.setOngoing(true);
        builder.setUsesChronometer(false);
        builder.setShowWhen(false);
        builder.setAutoCancel(false);
        builder.setContentIntent(BackgroundService.createActivityIntent(this, Home.class));
        // The timestamp is shown only once beginScan has set startTime; before that,
        // setShowWhen(false) above stays in effect.
        if (startTime > 0) {
            builder.setWhen(startTime);
            builder.setShowWhen(true);
        }

        // The action string matches the IntentFilter registered in onCreate, and setPackage keeps
        // the broadcast inside this app.
        Intent intent = new Intent("com.renneza.quatavo.cancel_live_scan");
        intent.setPackage(getPackageName());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        builder.addAction(0, getString(android.R.string.cancel), pendingIntent);

        return builder;
    }

    /**
     * Display a persistent notification and start this service in the foreground.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        Notification noti = buildNotification().build();
        showNotification(noti, false);

        prefs = new AppPreferences(this);
        // Defaults to false when the preference is missing; ScanTask runs its cloud check only
        // when this is true.
        policyAccepted.set(prefs.preferences.getBoolean("policy_accepted", false));

        cancelReceiver = new ScanServiceReceiver(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(cancelReceiver, new IntentFilter("com.renneza.quatavo.cancel_live_scan"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(cancelReceiver, new IntentFilter("com.renneza.quatavo.cancel_live_scan"));
        }

        // Keep the CPU awake while the scan is running.
        PowerManager.WakeLock wakeLock = null;
        // The class lock stops two instances from each creating a lock. Because the lock is
        // reference counted, every acquire must be matched by a release, which onDestroy does in a
        // loop.
        synchronized (ScanService.class) {
            if (ScanService.wakeLock == null) {
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                ScanService.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getPackageName() + ".wakelock");
                ScanService.wakeLock.setReferenceCounted(true);
            }
            wakeLock = ScanService.wakeLock;
        }
        wakeLock.acquire();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if (intent != null) {
            // Only the first command reads the extras. Later commands pass false, and beginScan
            // then either stops a finished service or refreshes the progress.
            if (!started.get()) {
                try {
                    // A missing or unreadable extra falls back to smart.
                    scanType = (ScanType) intent.getSerializableExtra("scan-type");
                } catch (Exception e) {
                    scanType = null;
                }
                if (scanType == null)
                    scanType = ScanType.smart;

                try {
                    scanPath = intent.getStringExtra("scan-path");
                } catch (NullPointerException e) {
                    scanPath = null;
                }

                // openHome is true unless the start came from Home, so the connect event is posted
                // only for starts from elsewhere.
                beginScan(!intent.getBooleanExtra("scan-from-home", false));
            } else {
                beginScan(false);
            }
        }

        // A sticky restart delivers a null intent, which the null check above ignores.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        try {
            // The catch also covers homeRef being null when no client ever set it.
            homeRef.clear();
        } catch (Throwable ignored) {
        }
        homeRef = null;
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        synchronized (ScanService.class) {
            if (wakeLock != null) {
                try {
                    // Releases repeatedly because the reference-counted lock may have been
                    // acquired more than once.
                    while (wakeLock.isHeld())
                        wakeLock.release();
                } catch (Exception ignored) {
                }
                wakeLock = null;
            }
        }
        super.onDestroy();
        // cancelScan returns true only for a scan that is still running; in every other case Home
        // is unbound here.
        if (!cancelScan())
            unbindHome();
        try {
            unregisterReceiver(cancelReceiver);
        } catch (IllegalArgumentException ignored) {
        }
        // Drop the detection rules so their memory can be reclaimed.
        rules = null;
    }

    public void updateProgress(boolean updateNotification) {
        synchronized (this) {
            // For example, 37 processed of 200 gives 18.5, which Math.round turns into 19.
            long percent = Math.round((double) processed.get() / (double) total.get() * 100f);
            // A percentage counts as a jump only when it differs from the last one, is below 100,
            // and the scan is not cancelled, so the notification never shows 100% or a number
            // after cancelling.
            boolean percentJumped = lastPercent.get() != percent && percent < 100 && !cancelled.get();
            if (percentJumped) {
                lastPercent.set(percent);
            }

            long now = System.currentTimeMillis();
            // Limits the UI posts to one per 150 ms, or one per second after a cancel;
            // updateNotification forces a post even inside that window.
            if (now - lastUpdate.get() > (cancelled.get() ? 1000 : 150)) {
                lastUpdate.set(now);
                postProgressUpdate();
            } else if (updateNotification) {
                postProgressUpdate();
            }

            if (percentJumped) {
                refreshNotification();
            }
        }
    }

    /* Shows / Updates  the notification */
    public void refreshNotification() {
        synchronized (this) {
            NotificationCompat.Builder notiBuilder = buildNotification();

            // A cancelled scan shows an indeterminate bar in place of a percentage.
            if (cancelled.get()) {
                notiBuilder.setContentTitle(getString(R.string.scan_in_progress_cancelled));
                notiBuilder.setContentText(null);
                notiBuilder.setSubText(null);

                notiBuilder.setProgress(1, 1, true);
                notiBuilder.setColor(ContextCompat.getColor(this, DeviceStatus.instance.getStatusColor()));
            } else {
                notiBuilder.setContentTitle(getString(R.string.scan_in_progress_scanning));
                notiBuilder.setContentText(lastPercent.get() + "%");

                // lastPercent holds a value from 0 to 99 by the time this runs, so the conversion
                // to int fits.
                int mProgress = Integer.parseInt(String.valueOf(lastPercent.get()));
                notiBuilder.setProgress(100, mProgress, false);
                notiBuilder.setColor(ContextCompat.getColor(this, DeviceStatus.instance.getStatusColor()));
            }

            showNotification(notiBuilder.build(), true);
        }
    }

    /**
     * Both paths use notification id 100, so an update replaces the foreground notification in
     * place. Plain posts happen only when POST_NOTIFICATIONS is granted.
     */
    public void showNotification(Notification notification, boolean update) {
        if (update) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED)
                NotificationManagerCompat.from(this).notify(100, notification);
        } else {
            boolean failed = true;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // From Android Q the foreground service type is passed explicitly. If
                    // startForeground throws, the notification is still posted as an ordinary one.
                    startForeground(100, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
                } else {
                    startForeground(100, notification);
                }
                failed = false;
            } catch (Throwable ignored) {
            }
            if (failed) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED)
                    NotificationManagerCompat.from(this).notify(100, notification);
            }
        }
    }

    public void postProgressUpdate() {
        synchronized (this) {
            // One ScanProgressTask is created lazily and reused for every post.
            if (progressUpdater == null)
                progressUpdater = new ScanProgressTask(this);
            // Drop queued updates so only the latest one runs on the UI thread.
            handler.removeCallbacksAndMessages(null);
            handler.post(progressUpdater);
        }
    }

    /**
     * The first call records the start times, clears the never-scanned marker result, logs the
     * start and picks a start path. Later calls either stop a finished service or refresh the
     * progress.
     */
    public void beginScan(boolean openHome) {
        if (!started.get()) {
            started.set(true);
            // Clears the static flag that a previous cancelScan may have left set.
            ThreatScanner.cancelled = false;

            startTime = System.currentTimeMillis();
            startElapsedTime = SystemClock.elapsedRealtime();

            if (DeviceStatus.instance.getThreatScanner().find("com.renneza.quatavo.never_scanned") != null) {
                DeviceStatus.instance.getThreatScanner().removeResult("com.renneza.quatavo.never_scanned");
                try {
                    // Home may be absent; the catch also covers a null homeRef.
                    homeRef.get().updateMenuIcons(false);
                } catch (Exception ignore) {
                }
            }
            StatisticsWriter.recordStatistics(this, String.format(getString(R.string.statistics_scan_start), getScanTypeLabel()));

            if (openHome)
                EventBus.getDefault().post(new StringHolder("event_connect_to_scan_service"));

            if (Settings.getSignatureVersion(this, false).equals("dd-0")) {
                // Download the signatures first and start the scan once the download has finished.
                progress = new ScanProgress(getString(R.string.notification_live_scan_disabled) + "...", 3);
                updateProgress(true);
                try {
                    LiveData<List<WorkInfo>> liveData = DeviceStatus.instance.getWorkManager().getWorkInfosByTagLiveData("tag-signature-check");
                    // The observer is tied to this service's lifecycle and watches the
                    // signature-check work.
                    liveData.observe(this, new Observer<List<WorkInfo>>() {
                        @Override
                        public void onChanged(List<WorkInfo> workInfos) {
                            for (WorkInfo workInfo : workInfos) {
                                if (workInfo == null) continue;
                                // An enqueued work that also carries the periodic tag is replaced
                                // by a fresh immediate check, and the loop stops for this update.
                                if (workInfo.getState() == WorkInfo.State.ENQUEUED && workInfo.getTags().contains("tag-periodic-check")) {
                                    DownloadSignWorker.scheduleSignatureCheck(true, false, ExistingWorkPolicy.REPLACE);
                                    break;
                                }
                                // Any finished work, whether it succeeded or failed, detaches the
                                // observer and starts the scan.
                                if (workInfo.getState().isFinished()) {
                                    liveData.removeObserver(this);
                                    startScan();
                                }
                            }
                        }
                    });
                    // KEEP leaves a check that is already queued untouched; the observer above
                    // then reacts to that check's state.
                    DownloadSignWorker.scheduleSignatureCheck(true, false, ExistingWorkPolicy.KEEP);
                } catch (Throwable e) {
                    // If the work manager cannot be reached, the scan starts without waiting for
                    // signatures.
                    startScan();
                }
            } else {
                startScan();
            }
        } else {
            if (this.finished.get()) {
                unbindHome();
                stopForeground(true);
                stopSelf();
            } else {
                // The scan is already running: only refresh the progress.
                updateProgress(true);
            }
        }
    }

    /**
     * After a cancel, this jumps straight to the result. Otherwise it runs only while no scanTask
     * exists, and the license check decides, through ScanLicenseListener, what runs next.
     */
    public void startScan() {
        if (this.cancelled.get()) {
            showScheduledResult();
        } else if (scanTask == null) {
            progress = new ScanProgress(getString(R.string.scan_in_progress), 3);
            updateProgress(true);
            BillingActivity.checkLicenseThenRun(this, true, true, new ScanLicenseListener(this));
        }
    }

    public ScanTask scanTask;

    /* Shows the result notification, hands the results to Home and stops the service. */
    public void showScheduledResult() {
        // Set first, so that a later beginScan call stops the service and cancelScan no longer
        // treats the scan as running.
        finished.set(true);

        // An unsafe device raises the result notification to MAX priority and puts the threat,
        // risk and warning counts in its title.
        NotificationCompat.Builder builder = BackgroundService.createNotification(this, "live_scan", "Scheduled Scan", DeviceStatus.instance.isSafe()
                ? NotificationChannels.NotificationPriority.DEFAULT
                : NotificationChannels.NotificationPriority.MAX
        );
        builder.setContentIntent(BackgroundService.createActivityIntent(this, Home.class));
        builder.setContentTitle(DeviceStatus.instance.isSafe()
                ? getString(R.string.scan_in_progress_complete)
                : String.format(getString(R.string.scheduler_scan_found_val_threats),
                String.valueOf(DeviceStatus.instance.getThreatScanner().countThreats(ThreatScanner.ScanScope.Both)),
                String.valueOf(DeviceStatus.instance.getThreatScanner().countRisks(ThreatScanner.ScanScope.Both)),
                String.valueOf(DeviceStatus.instance.getThreatScanner().countWarnings(ThreatScanner.ScanScope.Both)))
        );
        builder.setContentText(getString(DeviceStatus.instance.isSafe()
                ? R.string.scan_in_progress_scan_no_threat
                : R.string.scan_in_progress_scan_some_remains
        ));
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(getString(DeviceStatus.instance.isSafe()
                ? R.string.scan_in_progress_scan_no_threat
                : R.string.scan_in_progress_scan_some_remains));
        builder.setStyle(bigTextStyle);
        builder.setColor(ContextCompat.getColor(this, DeviceStatus.instance.getStatusColor()));
        builder.setOngoing(false);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            // Uses id 1003, separate from the ongoing notification 100, so the result stays
            // visible after stopForeground removes the ongoing one.
            NotificationManagerCompat.from(this).notify(1003, builder.build());
        }

        if (this.cancelled.get()) {
            StatisticsWriter.recordStatistics(this, String.format(getString(R.string.statistics_scan_end_cancel), getScanTypeLabel()));
        } else {
            StatisticsWriter.recordStatistics(this, String.format(getString(R.string.statistics_scan_end), getScanTypeLabel()));
        }

        // Hand the results to Home.
        try {
            if (homeRef.get() != null) {
                homeRef.get().showScanProgress(String.valueOf(threats.get()), String.valueOf(issues.get()), System.currentTimeMillis() - startTime, this.cancelled.get());
            }
        } catch (Exception ignored) {
        }

        SettingsScan.updateLastScan(this);

        unbindHome();
        stopForeground(true);
        stopSelf();
    }

    /**
     * Cancels the running scan. Returns true if a scan was running.
     */
    public boolean cancelScan() {
        // The flag is set even when no scan is running, so a startScan that comes later goes
        // straight to showScheduledResult.
        this.cancelled.set(true);
        // The scan counts as running while scanTask exists and finished is false; in that case the
        // task, every worker and the shared ThreatScanner flag are told to stop.
        if (!this.finished.get() && this.scanTask != null) {
            this.progress = new ScanProgress(getString(R.string.scan_in_progress_cancelled), 3);
            this.scanTask.cancelled = true;
            for (ProgressTask<Boolean, String> worker : this.workers)
                worker.cancelled = true;
            ThreatScanner.cancelled = true;

            refreshNotification();

            return true;
        }
        return false;
    }

    public void unbindHome() {
        try {
            if (this.homeRef != null && this.homeRef.get() != null) {
                Home home = this.homeRef.get();
                try {
                    home.unbindService(home.serviceConnection);
                } catch (IllegalArgumentException ignored) {
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The name of the current scan type, used in the statistics entries.
     */
    public String getScanTypeLabel() {
        // The custom type and a null type both fall through to the home_card1_title label.
        if (scanType != null)
            switch (scanType) {
                case smart:
                    return getString(R.string.home_card3_title);
                case complete:
                    return getString(R.string.home_card2_title);
                default:
                    break;
            }
        return getString(R.string.home_card1_title);
    }

    public AtomicBoolean getPolicyAccepted() {
        return policyAccepted;
    }

    public AppPreferences getPrefs() {
        return prefs;
    }

    public AtomicInteger getThreats() {
        return threats;
    }

    public AtomicInteger getProcessed() {
        return processed;
    }

    /**
     * After a cancel, the cancelled message set by cancelScan is kept, but the counters are still
     * pushed to the UI.
     */
    public void setProgress(ScanProgress value) {
        if (!this.cancelled.get()) {
            this.progress = value;
        }
        updateProgress(false);
    }

    /**
     * Handles the result of one scanned item and updates the progress.
     */
    public void handleResult(ScanRequest request) {
        // Only requests with a result are recorded.
        if (request.hasResult) {
            // Only matches whose risk is above NONE are counted as findings.
            if (request.match.getMatchType().risk() > ThreatScanner.RiskLevel.NONE.risk()) {
                request.match.setScanTime(startTime);
                // Counters and reports follow only when register returns true; the comment below
                // says which results Home shows from this.
                if (DeviceStatus.instance.getThreatScanner().register(request.match, true, request.changesOnly, true, true)) {
                    // Home shows the results this scan stored (threats, whitelisted ones left out)
                    // and, among them, the apps (issues).
                    threats.incrementAndGet();
                    if (request.match.hasAppMatch()) issues.incrementAndGet();
                    String uid = request.match.getMatchKey();
                    // The list is already synchronized, but the check-then-add needs its own lock
                    // so that two threads cannot add the same key twice.
                    synchronized (detectedPaths) {
                        if (!detectedPaths.contains(uid)) detectedPaths.add(uid);
                    }
                    // A new risky match goes to the cloud as a detection report
                    CloudReporter.logMalware(DeviceStatus.instance, request.match, true);
                    CloudReporter.logThreat(DeviceStatus.instance, request.match, true);
                    int risk = request.match.getMatchType().risk();
                    int current = maxRisk.get();
                    // For example, with current at 2 and risk at 5 the value becomes 5. If another
                    // thread stores 7 first, the CAS fails, current is re-read as 7, and the loop
                    // ends.
                    while (risk > current && !maxRisk.compareAndSet(current, risk))
                        current = maxRisk.get();
                }
            } else {
                // Not a threat: restore a stored file match; register it again if that fails.
                Match m = DeviceStatus.instance.getThreatScanner().find(request.match.getMatchKey());
                if (m != null && m.hasFileMatch() && m.getFileMatch().restore(this) != FileMatch.Result.SUCCESS) {
                    DeviceStatus.instance.getThreatScanner().register(m, true, true, false, false);
                }
            }
        }

        // Runs for every request, with or without a result, so that progress keeps moving.
        updateProgress(false);
    }

}
