/*
 * Finishes the activation chain after the previous activation is removed. Success and error of
 * that removal both report success to the owner's callback, because the new activation was stored
 * before the removal began.
 */
package com.renneza.module.myps;

import callbacks.SuccessCallback;

public final class ActivateDoneCallback implements SuccessCallback {

    public final ActivateCallback owner;

    public ActivateDoneCallback(ActivateCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onError(Throwable throwable) {
        notifyDone();
    }

    @Override
    public void onSuccess() {
        notifyDone();
    }

    public void notifyDone() {
        if (owner.callback != null)
            owner.callback.onSuccess();
    }

}
