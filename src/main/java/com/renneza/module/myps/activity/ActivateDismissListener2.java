/*
 * When the attached dialog closes, returns RESULT_OK (the -1 passed to setResult) with an intent
 * naming MYPSMain, then closes the activate screen.
 */
package com.renneza.module.myps.activity;

import android.content.DialogInterface;
import android.content.Intent;

public final class ActivateDismissListener2 implements DialogInterface.OnDismissListener {
    public final ActivateCallback callback;

    public ActivateDismissListener2(ActivateCallback activateCallback) {
        this.callback = activateCallback;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        ActivateCallback activateCallback = this.callback;
        MYPSActivate mYPSActivate = activateCallback.activity;
        mYPSActivate.setResult(-1, new Intent(mYPSActivate, MYPSMain.class));
        mYPSActivate.finishActivity(true);
    }
}
