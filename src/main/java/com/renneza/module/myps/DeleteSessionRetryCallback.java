/*
 * Continues DeleteSessionCallback after a session refresh. Success calls removeDevice again with
 * firstTry false, the same sync flag, callback and email. An error marks the token expired when it
 * is an UnauthorizedException, then passes it on.
 */
package com.renneza.module.myps;

import callbacks.SuccessCallback;

import exceptions.UnauthorizedException;

public final class DeleteSessionRetryCallback implements SuccessCallback {

    public final DeleteSessionCallback owner;

    public DeleteSessionRetryCallback(DeleteSessionCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onError(Throwable throwable) {
        if (throwable instanceof UnauthorizedException)
            owner.manager.session.markTokenExpired();
        if (owner.callback != null)
            owner.callback.onError(throwable);
    }

    @Override
    public void onSuccess() {
        owner.manager.removeDevice(false, owner.sync, owner.callback, owner.token);
    }

}
