package com.renneza.module.myps.activity;

import android.content.Intent;
import android.os.Handler;

import com.renneza.module.myps.R;

import callback.ActionCallback;
import helper.LoadingDialog;
import tasks.ActionRunnable;

/**
 * Sign-out finishes the same way whether the request succeeded or failed.
 */
public final class LogoutCallback implements ActionCallback {

    public final Intent intent;
    public final boolean withRedirect;
    public final LoadingDialog loadingDialog;
    public final MYPSMain activity;

    public LogoutCallback(MYPSMain pActivity, Intent intent, boolean withRedirect, LoadingDialog loadingDialog) {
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
        // Without a redirect intent, go straight to the login screen. Otherwise show a done state
        // and run the redirect 1.5 seconds later.
        if (intent == null || !withRedirect) {
            loadingDialog.dismiss();
            activity.startActivity(new Intent(activity, MYPSLogin.class));
            activity.finishWithTransition(true);
        } else {
            loadingDialog.complete(activity.getString(R.string.done));
            // A Handler built with no arguments binds to the calling thread's looper, so this must
            // run on a looper thread.
            new Handler().postDelayed(new ActionRunnable(this, 7, intent), 1500L);
        }
    }

}
