/*
 * Pushes the running scan's label and percent to Home, reading ScanService's shared progress,
 * lastPercent and startElapsedTime each time it runs. The extra call that follows depends on
 * ScanService.cancelled: when it is set, Home's scan UI is started, and otherwise the menu icons
 * are refreshed. Any exception during the update drops that update.
 */
package com.renneza.quatavo.modules.scanner.scanner;

import com.renneza.quatavo.activity.Home;

import java.lang.ref.Reference;

/**
 * Shows the progress of a running scan on Home (posted by ScanService.postProgressUpdate).
 */
public final class ScanProgressTask implements Runnable {
    public final ScanService scanService;

    public ScanProgressTask(ScanService scanService) {
        this.scanService = scanService;
    }

    @Override
    public void run() {
        if (scanService.cancelled.get()) {
            try {
                Reference reference = scanService.homeRef;
                // Home is held through a Reference, so a null holder or a cleared Home skips this
                // branch's update.
                if (reference != null && reference.get() != null) {
                    if (scanService.progress != null) {
                        Home home = scanService.homeRef.get();
                        String label = scanService.progress.label;
                        String percent = String.valueOf(scanService.lastPercent.get());
                        home.updateProgress(scanService.startElapsedTime, label, percent);
                    }
                    scanService.homeRef.get().startScanUi(scanService.startElapsedTime);
                }
            } catch (Exception ignored) {
                // the screen may already be gone; the update is skipped
            }
        } else {
            // This branch does not check the reference first, so a null homeRef or a cleared Home
            // throws here. The catch below absorbs that, and it catches Errors as well.
            try {
                if (scanService.progress != null) {
                    Home home = scanService.homeRef.get();
                    String label = scanService.progress.label;
                    String percent = String.valueOf(scanService.lastPercent.get());
                    home.updateProgress(scanService.startElapsedTime, label, percent);
                    scanService.homeRef.get().updateMenuIcons(false);
                }
            } catch (Throwable ignored) {
                // the screen may already be gone; the update is skipped
            }
        }
    }
}
