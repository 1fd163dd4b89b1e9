/*
 * Continues ActivateCallback after a session refresh. Success reissues verifyLicense with firstTry
 * false and the owner's sync and useDevice flags. An error marks the token expired when it is an
 * UnauthorizedException, then passes the error to the owner's callback.
 */
package com.renneza.module.myps;

import callbacks.SuccessCallback;

import exceptions.UnauthorizedException;

public final class ActivateRetryCallback implements SuccessCallback {

    public final ActivateCallback owner;

    public ActivateRetryCallback(ActivateCallback owner) {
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
        owner.manager.verifyLicense(false, owner.sync, owner.useDevice, owner.callback);
    }

}
