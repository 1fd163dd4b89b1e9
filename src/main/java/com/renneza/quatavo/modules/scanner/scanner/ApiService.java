package com.renneza.quatavo.modules.scanner.scanner;

import android.content.pm.ApplicationInfo;

import app.async.ProgressTask;
import app.scan.ThreatScanner;
import app.scan2.Match;
import app.scan3.AppScanTask;
import app.scan3.FileScanTask;

import scan.ScanRequest;

import java.io.File;

/**
 * A scan worker of ScanService: it takes apps and files from the scan queue until the queue is
 * empty or the scan is cancelled, scans each one (AppScanTask, FileScanTask) and hands the result
 * to ScanService.handleResult. The last worker to end shows the scan result.
 */
public final class ApiService extends ProgressTask<Boolean, String> {

    private final ScanService scanService;

    public ApiService(ScanService scanService) {
        this.scanService = scanService;
    }

    @Override
    public Boolean doInBackground() {
        Object item;
        while (!cancelled && !scanService.cancelled.get() && !ThreatScanner.cancelled && (item = scanService.pending.poll()) != null) {
            Match match;
            // The paid plan scans deeper, the gov plan forces the checks (ScanLicenseListener).
            try {
                if (item instanceof ApplicationInfo)
                    match = (Match) new AppScanTask(scanService, ((ApplicationInfo) item).packageName, scanService.accepting.get(), scanService.active.get(), null).doInBackground();
                else
                    match = (Match) new FileScanTask(new File((String) item), scanService, scanService.accepting.get(), scanService.active.get(), (String) item, null).doInBackground();
            } catch (RuntimeException | LinkageError e) {
                // An item that cannot be scanned gives no result; the worker goes on, so the scan
                // still ends.
                match = null;
            }
            scanService.processed.incrementAndGet();
            scanService.handleResult(new ScanRequest(match != null, false, match));
        }
        boolean last;
        synchronized (scanService.workers) {
            scanService.workers.remove(this);
            last = scanService.workers.isEmpty();
        }
        // A worker may end before the others started; the result is shown once.
        if (last) scanService.handler.post(() -> {
            if (!scanService.finished.get()) scanService.showScheduledResult();
        });
        return !cancelled;
    }

    @Override
    public void onPostExecute(Boolean completed) {
    }
}
