/*
 * Deferred action that puts the held ActivityAuthentication into NORMAL status showing the
 * incorrect-PIN message; each run repeats the same call.
 */
package com.renneza.quatavo.activity;

import com.renneza.quatavo.R;

public final class AuthRunnable implements Runnable {
    public final ActivityAuthentication activity;

    public AuthRunnable(ActivityAuthentication activityAuthentication) {
        this.activity = activityAuthentication;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ActivityAuthentication.Status status = ActivityAuthentication.Status.NORMAL;
        ActivityAuthentication activityAuthentication = this.activity;
        // The message is resolved from resources when run, through the same activity that receives
        // it.
        activityAuthentication.setStatus(true, status, activityAuthentication.getString(R.string.auth_incorrect_pin));
    }
}
