/*
 * Coordinates real-time protection for the BackgroundService. It registers a
 * PackageChangeReceiver, runs a StoragePollTask that puts a FileWatcher on each storage volume,
 * and receives those watchers' file events. A screen receiver restarts polling when the user
 * unlocks and cancels it when the screen turns off. onFileEvent filters each event by the enabled
 * and policy flags, the settings toggle, the whitelist, a last-scan time and file size, then
 * queues a FileScanTask.
 */
package app.realtime;

import app.async.ExecutorUtils;
import app.cache.CacheRecord;
import app.scan3.FileScanTask;
import app.util.AndroidUtils;
import app.work.internal.WorkCallbacks;
import billing.BillingActivity;
import scan.FileUtils;
import scan.StorageInfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.FileObserver;

import androidx.preference.PreferenceManager;

import com.renneza.quatavo.DeviceStatus;
import com.renneza.quatavo.activity.settings.Settings;
import com.renneza.quatavo.service.BackgroundService;

import java.io.File;
import java.util.HashMap;

/**
 * Real time file system protection scanning / monitoring all mounted volumes / storages
 */
public final class RealTimeProtection {
    public final BackgroundService service;
    public final WorkCallbacks notifier;
    /**
     * File scans, app scans and storage polling go ahead only while enabled is false; file and app
     * handling also need policyAccepted true. Both flags are read once in the constructor.
     */
    public boolean enabled = false, policyAccepted = false;
    public final ExecutorUtils.FixedPoolExecutor executor;

    public PackageChangeReceiver packageReceiver;
    /**
     * Last storage list seen by the poll; null until the first pass, which then watches every
     * storage found.
     */
    public StorageInfo[] storages = null;
    /**
     * onFileEvent skips a file whose modification time is not later than its entry here; a missing
     * path counts as 0, so its first event passes.
     */
    public final HashMap<String, Long> fileTimes = new HashMap<>();
    /**
     * One FileWatcher per storage root path; addObserver and StoragePollTask lock this map itself
     * around changes.
     */
    public final HashMap<String, FileWatcher> observers = new HashMap<>();
    public BroadcastReceiver screenReceiver;
    public StoragePollTask scanTask;

    public RealTimeProtection(BackgroundService service, WorkCallbacks notifier) {
        ExecutorUtils.FixedPoolExecutor executor = new ExecutorUtils.FixedPoolExecutor();
        executor.mKeyID = "storage-observer";
        // One worker, so storage polling from StoragePollTask runs on a single thread.
        executor.setPoolSize(1);
        this.executor = executor;
        this.service = service;
        this.notifier = notifier;
        // enabled is taken from the device-exclusion setting, so an excluded device skips file and
        // app scans.
        this.enabled = Settings.isDeviceExcluded(service);
        this.policyAccepted = PreferenceManager.getDefaultSharedPreferences(service).getBoolean("policy_accepted", false);

        if (packageReceiver != null) {
            try {
                service.unregisterReceiver(packageReceiver);
            } catch (IllegalArgumentException ignored) {
            }
            packageReceiver = null;
        }

        packageReceiver = new PackageChangeReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry package: URIs, so without this data scheme the filter would
        // match none of them.
        filter.addDataScheme("package");
        service.registerReceiver(packageReceiver, filter);
        // Starts polling at once if storage access is already granted.
        refreshScanTask();
    }

    // Starts watching a storage unless it is already watched
    public static void addObserver(RealTimeProtection protection, StorageInfo storageInfo) {
        // Locked on the same map that StoragePollTask locks when it removes watchers.
        synchronized (protection.observers) {
            // A storage that is already watched is skipped, so the FileWatcher constructor, which
            // walks the whole tree, does not run twice for one path.
            if (!protection.observers.containsKey(storageInfo.path)) {
                String path = storageInfo.path;
                protection.observers.put(path, new FileWatcher(path, protection));
            }
        }
    }

    /**
     * Stops the current poll and screen receiver, then, only with storage access, starts a poll
     * and registers a new screen receiver; because it tears down first it can be called again
     * after permissions change.
     */
    public void refreshScanTask() {
        Context context = this.service;

        try {
            if (scanTask != null) {
                scanTask.cancelled = true;
            }
        } catch (Throwable ignored) {
        }

        try {
            // Any receiver left from an earlier call is removed before a new one is registered
            // below; the exception from having none is ignored.
            context.unregisterReceiver(screenReceiver);
        } catch (IllegalArgumentException ignored) {
        }

        screenReceiver = null;

        // Android 11 and later need all-files access, and earlier versions need the storage
        // permission.
        boolean hasPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                ? FileUtils.hasAllFilesAccess()
                : FileUtils.hasStoragePermission(context);

        if (!hasPermission) return;

        // A cancelled task is replaced rather than re-run, since its set flag would end the poll
        // loop at once.
        if (scanTask == null || scanTask.cancelled) scanTask = new StoragePollTask(this);
        executor.execute(scanTask);

        screenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                    // Unlocking the screen restarts polling, with a fresh task when screen off
                    // cancelled the last one.
                    if (scanTask == null || scanTask.cancelled) scanTask = new StoragePollTask(RealTimeProtection.this);
                    executor.execute(scanTask);
                } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    // Screen off only sets the flag, so the poll leaves its loop after its current
                    // sleep ends.
                    if (scanTask != null) scanTask.cancelled = true;
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(screenReceiver, filter);
    }

    /**
     * Called from DispatchRunnable on the main looper, or directly from EventObserver, with the
     * event already masked to ALL_EVENTS.
     */
    public void onFileEvent(int event, final File file) {
        String eventMessage;
        switch (event) {
            case FileObserver.CLOSE_NOWRITE:
                eventMessage = "CLOSE_NOWRITE";
                break;
            case FileObserver.CLOSE_WRITE:
                eventMessage = "CLOSE_WRITE";
                break;
            case FileObserver.CREATE:
                eventMessage = "CREATE";
                break;
            case FileObserver.DELETE:
                eventMessage = "DELETE";
                break;
            case FileObserver.DELETE_SELF:
                eventMessage = "DELETE_SELF";
                break;
            case FileObserver.MOVE_SELF:
                eventMessage = "MOVE_SELF";
                break;
            case FileObserver.OPEN:
                eventMessage = "OPEN";
                break;
            case FileObserver.MOVED_FROM:
                eventMessage = "MOVED_FROM";
                break;
            case FileObserver.MOVED_TO:
                eventMessage = "MOVED_TO";
                break;
            case FileObserver.MODIFY:
                eventMessage = "MODIFY";
                break;
            case FileObserver.ATTRIB:
                eventMessage = "ATTRIB";
                break;
            case FileObserver.ACCESS:
                eventMessage = "ACCESS";
                break;
            default:
                eventMessage = "";
                break;
        }

        // Only continue if a known event occurred
        if (eventMessage.isEmpty()) return;

        if (!enabled && policyAccepted) {
            if (Settings.isRealTimeEnabled(service)) {
                if (file.exists() && !DeviceStatus.instance.getWhitelist().isWhitelisted(null, file.getAbsolutePath())) {
                    // Prevent unnecessary scans by checking that the file has not been scanned more recently than it has changed

                    Long time = fileTimes.get(file.getAbsolutePath());
                    if (time == null) time = 0L;
                    try {
                        // If reading the modification time throws SecurityException, the file is
                        // scanned anyway.
                        if (file.lastModified() <= time) return;
                    } catch (SecurityException ignored) { }
                    Long now = System.currentTimeMillis();

                    Context context = service;
                    boolean paid = BillingActivity.isPaid(context), isGov = BillingActivity.isGovPlan(context);

                    File original = file;
                    CacheRecord scanFile = new CacheRecord(this, original, now);
                    // Sizes from 5 to 40,000,000 bytes inclusive are scanned, e.g. a 4-byte file
                    // or a 50,000,000-byte file is skipped.
                    if (original.length() >= 5L && original.length() <= 40000000L) { // Filter out empty or too large files
                        String path = original.getAbsolutePath();
                        // APK files are scanned only under /storage/, and one fixed path is
                        // skipped only when a certain package is installed.
                        if ((!path.endsWith(".apk") || path.startsWith("/storage/"))
                                && (!path.equals("/storage/emulated/0/sc.png")
                                || !AndroidUtils.isPackageInstalled(context.getPackageManager(), "com.motorola.motodisplay"))) {
                            ExecutorUtils.FixedPoolExecutor executor = new ExecutorUtils.FixedPoolExecutor();
                            executor.mKeyID = "real-time-file";
                            executor.execute(new FileScanTask(
                                    original,
                                    service,
                                    paid,
                                    isGov,
                                    path,
                                    scanFile
                            ));
                        }
                    }
                }
            }
        }
    }
}
