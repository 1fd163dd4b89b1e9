/*
 * Handles a click by scheduling one delayed signature check through CloudClient. This only happens
 * when the service has a paid plan and automatic signatures are enabled. Clicks that fail either
 * check do nothing.
 */
package com.renneza.quatavo.service;

import android.view.View;

import com.renneza.quatavo.SubscriptionActivity;
import com.renneza.quatavo.activity.settings.Settings;

import app.service.receiver.SignatureUpdateListener;

import cloud.dalvetec.CloudClient;

import java.util.concurrent.TimeUnit;

public class ScanClickListener implements View.OnClickListener {

    public final FirebaseService service;

    public ScanClickListener(FirebaseService service) {
        this.service = service;
    }

    @Override
    public void onClick(View v) {
        if (SubscriptionActivity.hasPaidPlan(service)) {
            if (Settings.isAutomaticSignatures(service)) {
                // Passing null clears every pending callback and message on both handlers, so
                // repeated clicks leave only the newest check queued.
                service.handler.removeCallbacksAndMessages(null);
                service.delayHandler.removeCallbacksAndMessages(null);
                // The delay is nextInt(300) seconds, ranging from 0 to 299; for example, 120
                // becomes 120000 ms before the check runs.
                service.delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CloudClient.checkSignatures(service, false, new SignatureUpdateListener(service, false));
                    }
                }, TimeUnit.SECONDS.toMillis(service.random.nextInt(300)));
            }
        }
    }

}
