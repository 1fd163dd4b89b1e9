package com.renneza.quatavo.activity;

import com.renneza.quatavo.R;

/**
 * Resets the authentication status to the normal tone with the prompt to enter the new PIN again.
 */
public final class NormalStatusRunnable implements Runnable {
    public final ActivityAuthentication authentication;

    public NormalStatusRunnable(ActivityAuthentication authentication) {
        this.authentication = authentication;
    }

    @Override
    public final void run() {
        authentication.setState(true, ActivityAuthentication.Tone.NORMAL, authentication.getString(R.string.auth_pin_reenter));
    }
}
