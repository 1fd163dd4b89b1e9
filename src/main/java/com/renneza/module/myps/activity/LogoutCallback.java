package com.renneza.module.myps.activity;

import callbacks.SuccessCallback;
import ui.common.ProgressDialogBuilder;
import android.content.Intent;
import android.os.Handler;

import com.renneza.module.myps.R;


/**
 * Ends a sign-out once the sign-out call returns. It either goes straight back to the login screen
 * or shows a done message and hands the intent to a DelayedAction after 1.5 seconds.
 */
public final class LogoutCallback implements SuccessCallback {

    public final Intent intent;
    public final boolean withRedirect;
    public final ProgressDialogBuilder loadingDialog;
    public final MYPSMain activity;

    public LogoutCallback(MYPSMain pActivity, Intent intent, boolean withRedirect, ProgressDialogBuilder loadingDialog) {
        this.intent = intent;
        this.withRedirect = withRedirect;
        this.loadingDialog = loadingDialog;
        this.activity = pActivity;
    }

    @Override
    public void onSuccess() {
        completeSignOut();
    }

    @Override
    public void onError(final Throwable t) {
        completeSignOut();
    }

    public final void completeSignOut() {
        // The redirect runs only when an intent exists and withRedirect is true. Otherwise the
        // dialog closes and the login screen replaces this activity.
        if (intent == null || !withRedirect) {
            loadingDialog.dismissDialog();
            activity.startActivity(new Intent(activity, MYPSLogin.class));
            activity.finishActivity(true);
        } else {
            loadingDialog.setMessageText(activity.getString(R.string.done));
            // The dialog is left open and passed to the delayed action, which gets it after 1500
            // ms.
            new Handler().postDelayed(new DelayedAction(activity, loadingDialog, intent, 2), 1500L);
        }
    }

}
