/*
 * Queued work that starts BackgroundService in the foreground; ContextCompat falls back to a plain
 * service start on older platform versions.
 */
package com.renneza.quatavo.service;

import android.content.Intent;

import androidx.core.app.JobIntentService;
import androidx.core.content.ContextCompat;

public class BootService extends JobIntentService {

    @Override
    public final void onHandleWork(Intent intent) {
        // Starts BackgroundService as a foreground service.
        ContextCompat.startForegroundService(this, new Intent(this, BackgroundService.class));
    }
}
