/*
 * Runs a delayed task once the key dialog closes: it posts a KeyboardTask built with the activity
 * to that activity's main looper.
 */
package com.renneza.module.myps.activity;

import android.content.DialogInterface;
import android.os.Handler;

import app.worker.KeyboardTask;

public final class ActivateDismissListener implements DialogInterface.OnDismissListener {
    private final MYPSActivate activity;

    public ActivateDismissListener(MYPSActivate activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Waits 200 ms on the main thread rather than running the task inside the dismiss callback
        // itself.
        new Handler(activity.getMainLooper()).postDelayed(new KeyboardTask(activity), 200);
    }
}
