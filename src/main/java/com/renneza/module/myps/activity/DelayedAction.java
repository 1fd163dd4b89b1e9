package com.renneza.module.myps.activity;

import android.content.Intent;

import java.io.IOException;

import r5.h$a_2$a;
import ui.common.ProgressDialogBuilder;

/**
 * Runnable posted to run later. Type decides what first, second and third must be, and each cast
 * fails if they do not match.
 */
public final class DelayedAction implements Runnable {
    public final int type;
    public final Object first;
    public final Object second;
    public final Object third;

    public DelayedAction(Object first, Object second, Object third, int type) {
        this.type = type;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        if (this.type != 0) {
            switch (this.type) {
                // Type 1 does for the delete screen what type 0 does for the activation screen.
                // The progress dialog is dismissed before finishAffinity clears the task. The
                // intent in third then starts as the new screen.
                case 1:
                    MYPSDelete.DeleteCallback deleteCallback = (MYPSDelete.DeleteCallback) first;
                    ((ProgressDialogBuilder) second).dismissDialog();
                    MYPSDelete mYPSDelete = deleteCallback.activity;
                    mYPSDelete.finishAffinity();
                    mYPSDelete.startActivity((Intent) third);
                    mYPSDelete.overridePendingTransition(2130771980, 2130771981);
                    return;
                default:
                    // canceled is read when this runs, not when it was posted. If it is true, the
                    // response in third is never delivered.
                    r5.h.a_2 call = ((h$a_2$a) first).this$0;
                    boolean canceled = call.j.g();
                    r5.d_2 callback = (r5.d_2) second;
                    // Report a cancelled call as a failure, otherwise deliver the response
                    if (canceled) {
                        callback.f(call, new IOException("Canceled"));
                        return;
                    }
                    callback.e(call, (r5.t_2) third);
                    return;
            }
        } else {
            MYPSActivate.ActivateCallback activateCallback = (MYPSActivate.ActivateCallback) first;
            ((ProgressDialogBuilder) second).dismissDialog();
            MYPSActivate mYPSActivate = activateCallback.activity;
            mYPSActivate.finishAffinity();
            mYPSActivate.startActivity((Intent) third);
            mYPSActivate.overridePendingTransition(2130771980, 2130771981);
        }
    }
}
