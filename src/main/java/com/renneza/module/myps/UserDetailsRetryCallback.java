/*
 * Continues UserDetailsCallback after a session refresh. Success calls fetchUserDetails again with
 * firstTry false. An error marks the token expired when it is an UnauthorizedException and is
 * passed to the listener if one is set.
 */
package com.renneza.module.myps;

import callbacks.SuccessCallback;

import exceptions.UnauthorizedException;

public final class UserDetailsRetryCallback implements SuccessCallback {

    public final UserDetailsCallback owner;

    public UserDetailsRetryCallback(UserDetailsCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onError(Throwable throwable) {
        if (throwable instanceof UnauthorizedException)
            owner.manager.session.markTokenExpired();
        if (owner.listener != null)
            owner.listener.onError(throwable);
    }

    @Override
    public void onSuccess() {
        owner.manager.fetchUserDetails(false, owner.listener);
    }

}
