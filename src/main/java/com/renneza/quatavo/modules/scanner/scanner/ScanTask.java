/*
 * Prepares one scan in the background: it gathers installed apps and files according to the scan
 * type, queues them on the owning ScanService and loads the detection rules. It also runs the
 * cloud package check when the policy has been accepted. onPostExecute then starts a fixed pool of
 * ApiService workers that drain the service's pending queue, or shows the result at once when
 * nothing was queued. The cancelled flag, which ScanService sets, is checked throughout the file
 * walks and the package loop.
 */
package com.renneza.quatavo.modules.scanner.scanner;

import app.async.ExecutorUtils;
import app.cloud.CloudReporter;
import app.scan.ThreatScanner;
import app.util.AndroidUtils;

import app.async.ProgressTask;
import scan.FileUtils;
import scan.ScanJob;
import scan.StorageInfo;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import androidx.preference.PreferenceManager;

import com.renneza.quatavo.DeviceStatus;
import com.renneza.quatavo.R;

import billing.BillingActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Collects the apps and files to scan, loads the {@link ThreatScanner} rules and starts
 * the scan workers ({@link ApiService}).
 */
public final class ScanTask extends ScanJob<Object> {

    private final ScanService scanService;

    public ScanTask(ScanService context) {
        super();
        scanService = context;
    }

    @Override
    public Object doInBackground() {
        ArrayList<Object> toScan = new ArrayList<>();

        List<ApplicationInfo> installedApps;
        // A custom scan covers only the chosen path, so no apps are listed.
        if (scanService.scanType == ScanService.ScanType.custom)
            installedApps = new ArrayList<>();
        else
            installedApps = AndroidUtils.getInstalledApplications(scanService);
        LinkedHashSet<String> allFiles = collectAllFiles();
        // With nothing to scan, total stays 0, and onPostExecute then goes straight to
        // showScheduledResult.
        if (installedApps.isEmpty() && allFiles.isEmpty()) {
            waitMinimum();
            return null;
        }

        // Store our package info for later.
        ApplicationInfo ownApplicationInfo = null;
        try {
            // If the own package cannot be found, the catch leaves it in the list, and it is not
            // moved to the front later.
            ownApplicationInfo = scanService.getPackageManager().getApplicationInfo(scanService.getPackageName(), PackageManager.GET_META_DATA);

            // Remove our own package from the list of apps.
            for (int i = 0; i < installedApps.size(); i++) {
                if (installedApps.get(i).packageName.equals(scanService.getPackageName())) {
                    installedApps.remove(i);
                    break;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        /* Mix packages and files */
        toScan.addAll(installedApps);
        // The queued files come from this second walk; the first walk only decided whether there
        // was anything to scan.
        LinkedHashSet<String> files = collectAllFiles();
        toScan.addAll(files);
        Collections.shuffle(toScan);

        /* Re-add our information at first position, thus
         * we start scan ourselves first.
         */
        if (ownApplicationInfo != null && scanService.scanType != ScanService.ScanType.custom) toScan.add(0, ownApplicationInfo);

        scanService.pending.addAll(toScan);
        // total is the queue size, the own package included, and it is the denominator used by
        // updateProgress.
        scanService.total.set(scanService.pending.size());

        // Load the detection rules for this scan.
        scanService.rules = ThreatScanner.loadRules(scanService);

        HashSet<String> needsPolicyCheck = new HashSet<>();
        // Collect all installed packages which are not excluded.
        for (ApplicationInfo info : installedApps) {
            if (cancelled) {
                break;
            }
            // Whitelisted packages are left out of the cloud query, though they stay in the scan
            // queue.
            if (DeviceStatus.instance.getWhitelist().isWhitelisted(null, info.packageName)) continue;
            needsPolicyCheck.add(info.packageName);
        }

        if (!needsPolicyCheck.isEmpty() && !cancelled) {
            scanService.progress = new ScanProgress(scanService.getString(R.string.scan_in_progress_policy_check), 3);
            scanService.updateProgress(true);

            // The cloud check only runs once the user has accepted the policy.
            if (scanService.policyAccepted.get()) {
                // A null reply is replaced by an empty map, so later readers of results always get
                // a map.
                scanService.results = CloudReporter.queryMalwareDatabase(scanService, null, null, needsPolicyCheck, null, "tag_packages_end");
                if (scanService.results == null) scanService.results = new HashMap<>();
            }
        }

        if (cancelled) waitMinimum();

        return null;
    }

    @Override
    public void onPostExecute(Object result) {
        this.cancelled = true;

        /* Launch up to: min(maxPoolSize, itemsSize) */
        if (scanService.total.get() > 0) {
            if (!scanService.poolStarted.get()) {
                scanService.poolStarted.set(true);

                /* Max pool size, two workers for free versions */
                int booster = BillingActivity.isPaid(scanService) ? PreferenceManager.getDefaultSharedPreferences(scanService).getInt("max_pool_size", 2) : 2;

                // For example, 500 items with a booster of 4 give 4 workers, while 1 item gives 1.
                // The outer max keeps at least 1 even when the preference is 0.
                int processors = Math.max(Math.min(scanService.total.get(), booster), 1);

                ExecutorUtils.FixedPoolExecutor childExecutor = new ExecutorUtils.FixedPoolExecutor();
                childExecutor.mKeyID = "scan-child";
                childExecutor.setPoolSize(processors);

                for (int pid = 0; pid < processors; pid++) {
                    ProgressTask<Boolean, String> worker = new ApiService(scanService);
                    /* ScanService can cancel running ApiService works */
                    scanService.workers.add(0, worker);
                    childExecutor.execute(worker);
                }
            }
        } else {
            scanService.showScheduledResult();
        }
    }

    private void waitMinimum() {
        // Wait at least 2.5 seconds extra, to prevent
        // the progress bar from disappearing the next millisecond :/
        long miliseconds = Math.max(0L, 2500L - (System.currentTimeMillis() - scanService.startTime));
        if (miliseconds > 0) {
            try {
                Thread.sleep(miliseconds);
            } catch (InterruptedException ignored) {
            }
        }
    }

    private LinkedHashSet<String> collectFiles(File file) {
        LinkedHashSet<String> files = new LinkedHashSet<>();
        if (cancelled) return files;

        // Recurses into directories and returns early whenever cancelled is set, so a cancel
        // yields a partial set.
        if (file.isDirectory()) {
            for (File subFile : FileUtils.listFilesSafe(file)) {
                if (cancelled) return files;
                files.addAll(collectFiles(subFile));
            }
        } else {
            long length = file.length();

            // A file is kept only if it is not whitelisted, lies outside the excluded directories,
            // has none of the listed extensions, and is between 6 bytes and just under 300,000,000
            // bytes long.
            if (!DeviceStatus.instance.getWhitelist().isWhitelisted(null, file.getAbsolutePath())
                    && !file.getAbsolutePath().contains("Android/obb/")
                    && !file.getAbsolutePath().contains("Android/data/")
                    && !file.getAbsolutePath().contains("/vim/")
                    && !file.getAbsolutePath().toLowerCase().endsWith(".jpg")
                    && !file.getAbsolutePath().toLowerCase().endsWith(".jpeg")
                    && !file.getAbsolutePath().toLowerCase().endsWith(".png")
                    && !file.getAbsolutePath().toLowerCase().endsWith(".xml")
                    && !file.getAbsolutePath().toLowerCase().endsWith(".hyb")
                    && !file.getAbsolutePath().toLowerCase().endsWith(".nomedia")
                    && !file.getAbsolutePath().toLowerCase().endsWith(".woff")
                    && !file.getAbsolutePath().toLowerCase().endsWith(".woff2")
                    && !file.getAbsolutePath().toLowerCase().endsWith(".so")
                    && !file.getAbsolutePath().toLowerCase().endsWith(".svg")
                    && !file.getAbsolutePath().toLowerCase().endsWith(".epub")
                    && !file.getAbsolutePath().toLowerCase().endsWith(".ttf")
                    && !file.getAbsolutePath().toLowerCase().endsWith(".v3.exo")
                    && !file.getAbsolutePath().toLowerCase().endsWith(".opus")
                    && !file.getAbsolutePath().toLowerCase().endsWith(".m4a")
                    && !file.getAbsolutePath().toLowerCase().endsWith(".vim")
                    && 5 < length && length < 300000000) {
                // Files under /system/ pass only when they are APKs; the check is case-insensitive
                // because it compares lower-cased paths.
                if (file.getAbsolutePath().toLowerCase().startsWith("/system/") && !file.getAbsolutePath().toLowerCase().endsWith(".apk")) {
                    return files;
                }
                files.add(file.getAbsolutePath());
            }
        }
        return files;
    }

    private LinkedHashSet<String> collectAllFiles() {
        LinkedHashSet<String> files = new LinkedHashSet<>();
        // A complete scan walks /system/, /vendor/ and every storage root; smart scans collect no
        // files.
        if (this.scanService.scanType == ScanService.ScanType.complete) {
            ArrayList<File> locations = new ArrayList<>();
            locations.add(new File("/system/"));
            locations.add(new File("/vendor/"));
            for (StorageInfo storage : StorageInfo.listStorages(scanService)) {
                if (cancelled) break;
                locations.add(new File(storage.path));
            }

            for (File dirs : locations) {
                if (cancelled) return files;
                files.addAll(collectFiles(dirs));
            }
        } else if (this.scanService.scanType == ScanService.ScanType.custom && this.scanService.scanPath != null) {
            files.addAll(collectFiles(new File(this.scanService.scanPath)));
        }
        return files;
    }

}
