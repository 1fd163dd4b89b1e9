package com.renneza.quatavo.service;

import app.push.PushMessageService;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Push message service that also provides logTimedEvent for the receivers and BackgroundService.
 */
public class FirebaseService extends PushMessageService {

    // Writes a line with the time since start to the crash reporter's log
    public static void logTimedEvent(String name) {
        // Any failure is swallowed so that this logging can never break a caller.
        try {
            FirebaseCrashlytics.getInstance().log(name);
        } catch (Throwable ignore) {
        }
    }

    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
    }

    @Override
    public final void onDeletedMessages() {

    }
}
