/*
 * Runs a life-rules update for the service through CloudClient. When the completion callback
 * reports a change, it broadcasts the live_time intent with check-background set to true.
 */
package com.renneza.quatavo.service;

import android.content.Intent;

import app.ui.ScanCallbacks;

import cloud.dalvetec.CloudClient;

public class DelayedScanTask implements Runnable {

    public final FirebaseService service;

    public DelayedScanTask(FirebaseService service) {
        this.service = service;
    }

    @Override
    public void run() {
        CloudClient.updateLifeRules(service, true, new ScanCallbacks.CompletionCallback() {
            @Override
            public void onComplete(boolean updated) {
                // No broadcast is sent when nothing changed, so listeners only react to real rule
                // updates.
                if (updated)
                    service.sendBroadcast(new Intent("com.renneza.quatavo.live_time").putExtra("check-background", true));
            }
        });
    }

}
