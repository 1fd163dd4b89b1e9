/*
 * Runnable that shows the PIN re-entry prompt as normal-style feedback on the authentication
 * activity.
 */
package com.renneza.quatavo.activity;

import com.renneza.quatavo.android.R;

public final class AuthReenterRunnable implements Runnable {
    public final ActivityAuthentication activity;

    public AuthReenterRunnable(ActivityAuthentication activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Unlike the other three feedback runnables here, run ends without calling
        // ActivityAuthentication.updateDisplay.
        activity.showFeedback(true, ActivityAuthentication.FeedbackStyle.NORMAL, activity.getString(R.string.auth_pin_reenter));
    }
}
