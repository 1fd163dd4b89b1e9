package app.usage;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.renneza.quatavo.service.BackgroundService;

import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * Polls which app is in the foreground (usage access) for the screen protector and the camera
 * monitor of BackgroundService.
 */
public class UsageMonitor {
    public final BackgroundService service;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public ScheduledThreadPoolExecutor executor;
    public Runnable checkRunnable;
    public String lastPackage = "";
    public Callback cameraCallback;
    public Callback screenProtectorCallback;

    public UsageMonitor(BackgroundService service) {
        this.service = service;
    }

    /** The package of the last app moved to the foreground in the past minute, or "null". */
    public String getForegroundPackage() {
        String packageName = "null";
        try {
            UsageStatsManager usageStatsManager = (UsageStatsManager) service.getSystemService(Context.USAGE_STATS_SERVICE);
            long now = System.currentTimeMillis();
            UsageEvents events = usageStatsManager.queryEvents(now - 60_000, now);
            UsageEvents.Event event = new UsageEvents.Event();
            while (events != null && events.hasNextEvent()) {
                events.getNextEvent(event);
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    packageName = event.getPackageName();
                }
            }
        } catch (Exception ignored) {
        }
        return packageName;
    }

    public interface Callback {
        void onForegroundAppChanged(String packageName);
    }
}
