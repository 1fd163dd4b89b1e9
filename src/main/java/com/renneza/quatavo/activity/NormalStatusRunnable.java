package com.renneza.quatavo.activity;

import com.renneza.quatavo.R;

/**
 * Resets the authentication status to the normal tone with a prompt to try again.
 */
public final class NormalStatusRunnable implements Runnable {
    public final ActivityAuthentication authentication;

    public NormalStatusRunnable(ActivityAuthentication authentication) {
        this.authentication = authentication;
    }

    @Override
    public final void run() {
        authentication.updateStatus(true, ActivityAuthentication.Tone.NORMAL, authentication.getString(R.string.ui_tap_to_try_again));
    }
}
