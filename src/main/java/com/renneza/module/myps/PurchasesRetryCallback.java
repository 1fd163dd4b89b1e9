/*
 * Continues PurchasesCallback after a session refresh. Success calls fetchPurchases again with
 * firstTry false. An error marks the token expired when it is an UnauthorizedException, then goes
 * to the listener, which must not be null.
 */
package com.renneza.module.myps;

import callbacks.SuccessCallback;

import exceptions.UnauthorizedException;

public final class PurchasesRetryCallback implements SuccessCallback {

    public final PurchasesCallback owner;

    public PurchasesRetryCallback(PurchasesCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onError(Throwable throwable) {
        if (throwable instanceof UnauthorizedException)
            owner.manager.session.markTokenExpired();
        owner.callback.onError(throwable);
    }

    @Override
    public void onSuccess() {
        owner.manager.fetchPurchases(false, owner.callback);
    }

}
