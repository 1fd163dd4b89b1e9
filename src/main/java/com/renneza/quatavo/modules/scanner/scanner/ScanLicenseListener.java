/*
 * Starts a scan once its licence check has finished. It copies the device-exclusion, paid-plan and
 * gov-plan flags into ScanService's shared atomics, then runs a new ScanTask on a one-thread pool.
 */
package com.renneza.quatavo.modules.scanner.scanner;

import android.view.View;

import app.async.ExecutorUtils;
import billing.BillingActivity;

import com.renneza.quatavo.activity.settings.Settings;

/**
 * Runs when the licence check of a scan has finished (ScanService.startScan): takes the plan's
 * flags and starts the ScanTask.
 */
public final class ScanLicenseListener implements View.OnClickListener {
    public final ScanService scanService;

    public ScanLicenseListener(ScanService scanService) {
        this.scanService = scanService;
    }

    @Override
    public void onClick(View v) {
        // The flags are set before the ScanTask is built and run, so the ApiService workers see
        // this plan's values when they pass accepting and active to each app and file scan.
        scanService.paused.set(Settings.isDeviceExcluded(scanService));
        scanService.accepting.set(BillingActivity.isPaid(scanService));
        scanService.active.set(BillingActivity.isGovPlan(scanService));
        scanService.scanTask = new ScanTask(scanService);
        ExecutorUtils.FixedPoolExecutor executor = new ExecutorUtils.FixedPoolExecutor();
        executor.mKeyID = "scan-root";
        executor.setPoolSize(1);
        executor.execute(scanService.scanTask);
    }
}
