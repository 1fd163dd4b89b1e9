/*
 * Runnable that sets the authentication activity's feedback to the red style with a null message,
 * then refreshes its display.
 */
package com.renneza.quatavo.activity;

public final class AuthRedRetryRunnable implements Runnable {
    public final ActivityAuthentication activity;

    public AuthRedRetryRunnable(ActivityAuthentication activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showFeedback(true, ActivityAuthentication.FeedbackStyle.RED, null);
        ActivityAuthentication.updateDisplay(activity);
    }
}
