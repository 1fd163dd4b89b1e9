/*
 * Sets the authentication screen to the normal tone with the failed-authentication message, then
 * calls ActivityAuthentication.processPinInput, in that order.
 */
package com.renneza.quatavo.activity;

import com.renneza.quatavo.R;

public final class NormalStatusFinishRunnable implements Runnable {
    public final ActivityAuthentication authentication;

    public NormalStatusFinishRunnable(ActivityAuthentication authentication) {
        this.authentication = authentication;
    }

    @Override
    public final void run() {
        authentication.setState(true, ActivityAuthentication.Tone.NORMAL, authentication.getString(R.string.log_auth_failed));
        ActivityAuthentication.processPinInput(authentication);
    }
}
