/*
 * At boot, unless the "device_boot" preference is switched off, starts BackgroundService if it is
 * not running. It falls back from a foreground start to a plain start and then to the scheduled
 * boot job when each earlier attempt throws.
 */
package com.renneza.quatavo.receiver;

import androidx.core.content.ContextCompat;

import app.util.AndroidUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.renneza.quatavo.service.BackgroundService;
import com.renneza.quatavo.service.jobs.JobBoot;

import androidx.preference.PreferenceManager;

public class BootUpReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            // The preference defaults to true, so a device that never stored the key still starts
            // the service at boot.
            if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("device_boot", true)) {
                if (!AndroidUtils.isServiceRunning(context, BackgroundService.class)) {
                    try {
                        Intent serviceIntent = new Intent(context, BackgroundService.class);
                        ContextCompat.startForegroundService(context, serviceIntent);
                    } catch (Throwable e) {
                        // Only the Android 12+ refusal of a foreground start leads to the
                        // fallbacks; the version test guards the reference to that exception type,
                        // and any other throwable is dropped without a retry.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && e instanceof android.app.ForegroundServiceStartNotAllowedException) {
                            try {
                                Intent serviceIntent = new Intent(context, BackgroundService.class);
                                context.startService(serviceIntent);
                            } catch (Throwable ignored) {
                                // Last resort: the boot job starts the service within three seconds.
                                JobBoot.scheduleBootJob(context);
                            }
                        }
                    }
                }
            }
        }
    }
}
