/*
 * Switches the authentication screen to the red tone, passing a null message, then calls
 * ActivityAuthentication.processPinInput.
 */
package com.renneza.quatavo.activity;

public final class RedStatusFinishRunnable implements Runnable {
    public final ActivityAuthentication authentication;

    public RedStatusFinishRunnable(ActivityAuthentication authentication) {
        this.authentication = authentication;
    }

    @Override
    public final void run() {
        authentication.setState(true, ActivityAuthentication.Tone.RED, null);
        ActivityAuthentication.processPinInput(authentication);
    }
}
