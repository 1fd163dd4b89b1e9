/*
 * Runnable that sets the authentication activity's feedback to the normal style with the PIN-entry
 * prompt, then refreshes its display.
 */
package com.renneza.quatavo.activity;

import com.renneza.quatavo.android.R;

public final class AuthEnterRunnable implements Runnable {
    public final ActivityAuthentication activity;

    public AuthEnterRunnable(ActivityAuthentication activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The prompt string is looked up through the activity each time run executes, not when the
        // runnable is built.
        activity.showFeedback(true, ActivityAuthentication.FeedbackStyle.NORMAL, activity.getString(R.string.auth_pin_enter));
        ActivityAuthentication.updateDisplay(activity);
    }
}
