/*
 * Deferred action that puts the held ActivityAuthentication into NORMAL status with the new-PIN
 * prompt, then passes the activity to its static PIN-text handler.
 */
package com.renneza.quatavo.activity;

import com.renneza.quatavo.R;

public final class AuthThenRunnable implements Runnable {
    public final ActivityAuthentication activity;

    public AuthThenRunnable(ActivityAuthentication activityAuthentication) {
        this.activity = activityAuthentication;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ActivityAuthentication.Status status = ActivityAuthentication.Status.NORMAL;
        ActivityAuthentication activityAuthentication = this.activity;
        activityAuthentication.setStatus(true, status, activityAuthentication.getString(R.string.auth_new_pin));
        // Runs after setStatus, so the handler acts on an activity already showing the new-PIN
        // prompt.
        ActivityAuthentication.onPinTextChanged(activityAuthentication);
    }
}
