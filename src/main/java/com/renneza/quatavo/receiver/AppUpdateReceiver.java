/*
 * After the app's own package is replaced, starts BackgroundService again if it is not already
 * running. It tries a foreground start first, then a plain start, then scheduling the boot job,
 * and each fallback is reached only when the step before it throws.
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

public class AppUpdateReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
            // The running check keeps an update from sending another start request to a service
            // that is already up.
            if (!AndroidUtils.isServiceRunning(context, BackgroundService.class)) {
                try {
                    Intent serviceIntent = new Intent(context, BackgroundService.class);
                    ContextCompat.startForegroundService(context, serviceIntent);
                } catch (Throwable e) {
                    // The SDK check comes first so the exception class, added in Android 12 (API
                    // S), is only referenced where it exists; any other throwable ends the method
                    // with no further start attempt.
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
