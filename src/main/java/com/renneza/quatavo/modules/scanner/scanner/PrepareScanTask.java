/*
 * Prepares a scan on a background thread by gathering installed packages (except for custom scans)
 * and file paths chosen by scan type. It builds a shuffled queue with the service's own package
 * pinned first, loads the rules and may run a cloud lookup of package names. All shared state
 * lives on the ScanService owner: pendingQueue, totalCount, scanners, scanState and tagResults.
 * onResult then starts child scan tasks on a pool sized by plan and queue length, or shows the
 * result at once when nothing was queued.
 */
package com.renneza.quatavo.modules.scanner.scanner;

import E3.Verdict;

import G3.CloudReporter;

import L3.DeviceUtils;
import L3.InstalledApp;
import L3.Task;

import R3.AppUtils;

import T4.TaskRunner;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.renneza.quatavo.DeviceStatus;
import com.renneza.quatavo.R;
import com.renneza.quatavo.activity.settings.Settings;

import j0.AppPrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

import helpers.SubscriptionActivity;

public final class PrepareScanTask extends Task<Object> {
    /**
     * Service whose fields this task reads and fills; one task works for one owner.
     */
    public final ScanService owner;

    public PrepareScanTask(ScanService owner) {
        this.owner = owner;
    }

    @Override
    public final Object runInBackground() {
        // Custom scans cover only files under scanPath, so they skip packages; every other scan
        // type includes all installed apps.
        List<ApplicationInfo> packages = owner.scanType == ScanService.ScanType.custom ? new ArrayList<>() : AppUtils.getInstalledApps(owner);

        LinkedHashSet<String> files = collectScanFiles();

        // With nothing to scan, the thread waits until 2500 ms have passed since startTime:
        // elapsed 900 gives a 1600 ms sleep, elapsed 3000 gives none. An interrupt just ends the
        // wait early.
        if (packages.isEmpty() && files.isEmpty()) {
            long elapsed = System.currentTimeMillis() - owner.startTime;
            long minimumScanAnimation = 2500;
            long nonScan = Math.max(0, minimumScanAnimation - elapsed);
            if (nonScan > 0) {
                try {
                    Thread.sleep(nonScan);
                } catch (InterruptedException ignored) {
                }
            }
        } else {
            // If our own package is installed, it is taken out of the list and queued first
            ApplicationInfo quatavoPin = null;
            try {
                // If this lookup throws NameNotFoundException, the own package stays in the list
                // and is shuffled like any other.
                ApplicationInfo ownInfo = owner.getPackageManager().getApplicationInfo(owner.getPackageName(), PackageManager.GET_META_DATA);
                // Only the first matching entry is removed, and it is removed by index before the
                // loop stops.
                for (int i = 0; i < packages.size(); i++) {
                    if (packages.get(i).packageName.equals(owner.getPackageName())) {
                        packages.remove(i);
                        quatavoPin = ownInfo;
                        break;
                    }
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }

            // Randomize the scan order
            List<Object> queue = new ArrayList<>(packages);
            queue.addAll(collectScanFiles());
            // The shuffle runs before the pin is inserted, so the own package keeps index 0.
            Collections.shuffle(queue);

            if (quatavoPin != null) queue.add(0, quatavoPin);

            owner.pendingQueue.addAll(queue);
            // totalCount is the queue size after adding, so it also counts entries already
            // pending.
            owner.totalCount.set(owner.pendingQueue.size());

            // The rules are stored on the owner before onResult starts any child task.
            owner.scanners = Verdict.loadRules(owner);

            // Cloud lookup of the installed packages that are not excluded
            HashSet<String> cloudPkgs = new HashSet<>();
            // A cancel partway leaves a partial set, and the check below then skips the lookup.
            for (ApplicationInfo pkg : packages) {
                if (cancelled) break;
                if (DeviceStatus.instance.getExclusions().isExcluded(null, pkg.packageName))
                    continue;
                cloudPkgs.add(pkg.packageName);
            }
            if (!cloudPkgs.isEmpty() && !cancelled) {
                owner.scanState = new ScanProgress(owner.getString(R.string.cloud_lookup), 0);
                // Progress is shown even when the policy is not accepted; only the lookup itself
                // is conditional.
                owner.updateProgress(true);
                if (owner.policyAccepted.get()) {
                    owner.tagResults = CloudReporter.lookupMalware(owner, null, null, cloudPkgs, null, "tag_packages_end");
                    // A null reply becomes an empty map, so tagResults is non-null after an
                    // accepted lookup.
                    if (owner.tagResults == null) owner.tagResults = new HashMap<>();
                }
            }

            // A cancelled preparation keeps the same 2500 ms minimum as the empty case.
            if (cancelled) {
                long elapsed2 = System.currentTimeMillis() - owner.startTime;
                long minimumScanAnimation2 = 2500;
                long nonScan2 = Math.max(0, minimumScanAnimation2 - elapsed2);
                if (nonScan2 > 0) {
                    try {
                        Thread.sleep(nonScan2);
                    } catch (InterruptedException ignored) {
                    }
                }
            }
        }
        return null;
    }

    /**
     * Complete scans walk /system/, /vendor/ and each InstalledApp path; custom scans walk
     * scanPath when it is set; other types give an empty set. The LinkedHashSet keeps first-seen
     * order and drops a path reached twice.
     */
    public final LinkedHashSet<String> collectScanFiles() {
        LinkedHashSet<String> files = new LinkedHashSet<>();
        if (owner.scanType == ScanService.ScanType.complete) {
            // System partitions plus the locations reported by InstalledApp
            ArrayList<File> sources = new ArrayList<>();
            sources.add(new File("/system/"));
            sources.add(new File("/vendor/"));

            InstalledApp[] installed = InstalledApp.load(owner);

            for (InstalledApp app : installed) {
                if (cancelled) break;
                sources.add(new File(app.path));
            }
            for (File source : sources) {
                // On cancel the files gathered so far are returned.
                if (cancelled) return files;
                files.addAll(collectFiles(source));
            }
            return files;
        } else if (owner.scanType == ScanService.ScanType.custom && owner.scanPath != null) {
            files.addAll(collectFiles(new File(owner.scanPath)));
        }
        return files;
    }

    /**
     * Recurses into directories and filters plain files, returning the absolute paths that pass
     * every check.
     */
    public final LinkedHashSet<String> collectFiles(File root) {
        LinkedHashSet<String> out = new LinkedHashSet<>();
        if (cancelled) return out;
        if (root.isDirectory()) {
            for (File f : DeviceUtils.listFiles(root)) {
                if (cancelled) return out;
                out.addAll(collectFiles(f));
            }
        } else {
            // For a file that cannot be read, length is 0, which the size rule below rejects.
            long bytes = root.length();
            if (DeviceStatus.instance.getExclusions().isExcluded(null, root.getAbsolutePath()))
                return out;
            // These are substring matches, so they apply anywhere in the path.
            if (root.getAbsolutePath().contains("Android/obb/") || root.getAbsolutePath().contains("Android/data/"))
                return out;

            if (root.getAbsolutePath().contains("/vim/"))
                return out;

            // The suffix checks use the lower-cased path, so "IMG.JPG" is skipped too.
            if (root.getAbsolutePath().toLowerCase().endsWith(".jpg") || root.getAbsolutePath().toLowerCase().endsWith(".jpeg") || root.getAbsolutePath().toLowerCase().endsWith(".png") || root.getAbsolutePath().toLowerCase().endsWith(".xml") || root.getAbsolutePath().toLowerCase().endsWith(".hyb") || root.getAbsolutePath().toLowerCase().endsWith(".nomedia") || root.getAbsolutePath().toLowerCase().endsWith(".woff") || root.getAbsolutePath().toLowerCase().endsWith(".woff2") || root.getAbsolutePath().toLowerCase().endsWith(".so") || root.getAbsolutePath().toLowerCase().endsWith(".svg") || root.getAbsolutePath().toLowerCase().endsWith(".epub") || root.getAbsolutePath().toLowerCase().endsWith(".ttf") || root.getAbsolutePath().toLowerCase().endsWith(".v3.exo") || root.getAbsolutePath().toLowerCase().endsWith(".opus") || root.getAbsolutePath().toLowerCase().endsWith(".m4a"))
                return out;
            if (root.getAbsolutePath().toLowerCase().endsWith(".vim"))
                return out;
            // Only files larger than 5 bytes and smaller than 300 MB
            if (bytes <= 5 || bytes >= 30000 * 10000)
                return out;
            // Under /system/ only APKs, unless the scan path itself is under /system/
            if (root.getAbsolutePath().toLowerCase().startsWith("/system/") && !root.getAbsolutePath().toLowerCase().endsWith(".apk")
                    && (owner.scanPath == null || !owner.scanPath.startsWith("/system/")))
                return out;
            // For example, "/system/app/A/A.apk" is kept, while "/system/bin/sh" is kept only when
            // scanPath starts with "/system/".
            out.add(root.getAbsolutePath());
        }
        return out;
    }

    @Override
    public final void onResult(Object result) {
        // With cancelled true, the collection methods return at once if called again.
        cancelled = true;
        ScanService service = owner;
        if (service.totalCount.get() > 0) {
            // The childrenStarted flag makes sure workers are launched only once per service, even
            // if onResult runs again.
            if (!service.childrenStarted.get()) {
                service.childrenStarted.set(true);
                int flags = Settings.flags;
                int maxPoolSize = 0;
                if (SubscriptionActivity.hasPaidPlan(service)) {
                    // Paid plans read max_pool_size, which defaults to 2; every other plan uses 2.
                    maxPoolSize = service.getSharedPreferences(AppPrefs.prefsName(service), Context.MODE_PRIVATE).getInt("max_pool_size", 2);
                } else {
                    maxPoolSize = 2;
                }
                // The thread count is clamped between 1 and the queue length: totalCount 1 with
                // max 2 gives 1, totalCount 50 with max 4 gives 4, and a stored 0 still gives 1.
                final int threadCount = Math.max(Math.min(service.totalCount.get(), maxPoolSize), 1);
                int poolCount = TaskRunner.poolCount;
                final TaskRunner.BackgroundTaskRunner runner = new TaskRunner.BackgroundTaskRunner();
                runner.threadName = "scan-child";
                runner.setPoolSize(threadCount);
                for (int i = 0; i < threadCount; i++) {
                    ChildScanTask child = new ChildScanTask(service);
                    // Each child is inserted at index 0, so childTasks lists the newest child
                    // first.
                    service.childTasks.add(0, child);
                    runner.execute(child);
                }
            }
            return;
        }
        // When the queue is empty, the result is shown directly without starting any workers.
        service.showScheduledResult();
    }
}
