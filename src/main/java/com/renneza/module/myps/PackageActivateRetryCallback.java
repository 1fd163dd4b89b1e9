/*
 * Continues PackageActivateCallback after a session refresh. Success reissues verifyLicense with
 * firstTry false, the owner's sync flag and frequently false, so the free-license path is used
 * again. An error marks the token expired when it is an UnauthorizedException, then passes it on.
 */
package com.renneza.module.myps;

import callbacks.SuccessCallback;

import exceptions.UnauthorizedException;

public final class PackageActivateRetryCallback implements SuccessCallback {

    public final PackageActivateCallback owner;

    public PackageActivateRetryCallback(PackageActivateCallback owner) {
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
        owner.manager.verifyLicense(false, owner.sync, false, owner.callback);
    }

}
