/*
 * Runnable, run later, that dismisses a progress dialog, closes the current activity with
 * finishAffinity and starts a given intent. The type picks how the activity is reached: 0 from an
 * ActivateCallback, 1 from a DeleteCallback, any other value from a BaseActivity passed directly.
 * In every case second must be the ProgressDialogBuilder and third the Intent to start.
 */
package com.renneza.module.myps.activity;

import android.content.Intent;


import ui.common.ProgressDialogBuilder;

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
                case 1:
                    DeleteCallback deleteCallback = (DeleteCallback) first;
                    ((ProgressDialogBuilder) second).dismissDialog();
                    MYPSDelete mYPSDelete = deleteCallback.activity;
                    // Runs after the dialog was dismissed while its activity was still running;
                    // finishAffinity then closes this activity and those below it in the task with
                    // the same affinity.
                    mYPSDelete.finishAffinity();
                    // startActivity is still called on the finishing activity, and the new screen
                    // opens with the transition set on the next line.
                    mYPSDelete.startActivity((Intent) third);
                    mYPSDelete.overridePendingTransition(2130771980, 2130771981);
                    return;
                default:
                    // Restart after a sign-out: first the screen, second its progress dialog.
                    BaseActivity activity = (BaseActivity) first;
                    ((ProgressDialogBuilder) second).dismissDialog();
                    activity.finishAffinity();
                    activity.startActivity((Intent) third);
                    activity.overridePendingTransition(2130771980, 2130771981);
                    return;
            }
        } else {
            ActivateCallback activateCallback = (ActivateCallback) first;
            ((ProgressDialogBuilder) second).dismissDialog();
            MYPSActivate mYPSActivate = activateCallback.activity;
            mYPSActivate.finishAffinity();
            mYPSActivate.startActivity((Intent) third);
            mYPSActivate.overridePendingTransition(2130771980, 2130771981);
        }
    }
}
