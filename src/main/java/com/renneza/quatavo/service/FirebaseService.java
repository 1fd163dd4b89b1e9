package com.renneza.quatavo.service;

import app.push.PushMessageService;

import app.crash.e_2;

import v7.x_2;

import y6.b0_2;
import y6.s_2;
import y6.w_2;

/**
 * Push message service that also provides logTimedEvent for the receivers and BackgroundService.
 */
public class FirebaseService extends PushMessageService {

    // Writes a line with the time since start to the crash reporter's log
    public static void logTimedEvent(String name) {
        // Any failure is swallowed so that this logging can never break a caller.
        try {
            b0_2 core = e_2.a().a;

            // Milliseconds elapsed since core.d.
            long timeMillis = System.currentTimeMillis() - core.d;
            w_2 loggerLocal = core.g;
            s_2 loggingRunnable = new s_2(loggerLocal, timeMillis, name);
            loggerLocal.e.a(loggingRunnable);
        } catch (Throwable ignore) {
        }
    }

    @Override
    public final void d(x_2 remoteMessage) {
        super.d(remoteMessage);

        remoteMessage.i();
    }

    @Override
    public final void e() {

    }
}
