/*
 * Runnable that sets the authentication activity's feedback to the red style with a null message,
 * then refreshes its display; it makes the same calls as AuthRedRetryRunnable.
 */
package com.renneza.quatavo.activity;

public final class AuthRedRunnable implements Runnable {
    public final ActivityAuthentication activity;

    public AuthRedRunnable(ActivityAuthentication activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showFeedback(true, ActivityAuthentication.FeedbackStyle.RED, null);
        ActivityAuthentication.updateDisplay(activity);
    }
}
