/*
 * Each broadcast it receives asks PowerManager whether the device is in idle mode. If so it stops
 * the service's monitors, and otherwise it starts them.
 */
package app.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.renneza.quatavo.service.BackgroundService;

/** Stops the foreground-app polling while the device idles (doze) and restarts it after. */
public class IdleReceiver extends BroadcastReceiver {
    public final BackgroundService service;

    public IdleReceiver(BackgroundService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A missing PowerManager counts as not idle, so the monitors are started.
        if (powerManager != null && powerManager.isDeviceIdleMode()) {
            service.stopMonitors();
        } else {
            service.startMonitors();
        }
    }
}
