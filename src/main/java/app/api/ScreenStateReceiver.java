package app.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renneza.quatavo.service.BackgroundService;

/** Stops the foreground-app polling while the screen is off and restarts it when it is on. */
public class ScreenStateReceiver extends BroadcastReceiver {
    public final BackgroundService service;

    public ScreenStateReceiver(BackgroundService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            service.stopMonitors();
        } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            service.startMonitors();
        }
    }
}
