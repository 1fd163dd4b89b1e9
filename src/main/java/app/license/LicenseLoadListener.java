package app.license;

import app.usage.CallbackTask;
import app.usage.UsageMonitor;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The usage monitor's poll (kind 5): hands each new foreground app to the screen protector,
 * lets the camera monitor check the camera on every poll, and schedules the next poll.
 */
public class LicenseLoadListener implements Runnable {
    public final int kind;
    public final UsageMonitor monitor;

    public LicenseLoadListener(int kind, UsageMonitor monitor) {
        this.kind = kind;
        this.monitor = monitor;
    }

    @Override
    public void run() {
        String packageName = monitor.getForegroundPackage();
        if (!packageName.equals("null") && !packageName.equals(monitor.lastPackage)) {
            monitor.lastPackage = packageName;
            if (monitor.screenProtectorCallback != null) {
                monitor.handler.post(new CallbackTask(monitor.screenProtectorCallback, packageName));
            }
        }
        if (monitor.cameraCallback != null) {
            monitor.handler.post(new CallbackTask(monitor.cameraCallback, packageName));
        }
        ScheduledThreadPoolExecutor executor = monitor.executor;
        if (executor != null && monitor.checkRunnable == this) {
            executor.schedule(this, 1000, TimeUnit.MILLISECONDS);
        }
    }
}
