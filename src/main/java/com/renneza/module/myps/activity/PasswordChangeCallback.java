/*
 * Handles the result of a password-change request for MYPSChangePass, dismissing the shared
 * progress dialog first on both paths. On failure it picks a reaction by exception type: an alert
 * for InvalidPasswordException, a login refresh for UnauthorizedException, and a generic error
 * toast for everything else. On success it cancels and clears the queued toasts, shows a
 * confirmation toast and closes the activity.
 */
package com.renneza.module.myps.activity;

import android.widget.Toast;

import com.renneza.quatavo.android.R;
import com.renneza.module.myps.MypsManager;

import java.util.ArrayList;

import actions.CallbackAction;
import actions.ErrorAction;
import api.RequestCallback;
import exceptions.InvalidPasswordException;
import exceptions.UnauthorizedException;
import ui.AlertDialogBuilder;
import ui.Dialogs;
import ui.common.ProgressDialogBuilder;

public final class PasswordChangeCallback implements RequestCallback {
    public final MYPSChangePass activity;
    public final ProgressDialogBuilder loading;

    public PasswordChangeCallback(MYPSChangePass activity, ProgressDialogBuilder loading) {
        this.activity = activity;
        this.loading = loading;
    }

    @Override
    public final void onError(Throwable exception) {
        loading.dismiss();
        if (exception instanceof InvalidPasswordException) {
            AlertDialogBuilder builder = new AlertDialogBuilder(activity);
            builder.setTitle(activity.getString(R.string.myps_pass_reset_failed));
            builder.setMessage(activity.getString(R.string.myps_pass_reset_failed_message));
            builder.setPositiveButton(activity.getString(R.string.myps_ok), null);
            builder.show();
        } else if (exception instanceof UnauthorizedException) {
            try {
                // Both actions are handed this callback. If starting the refresh itself throws,
                // the user sees the generic error toast instead.
                MypsManager.refreshLogin(activity, true, new CallbackAction(4, this), new ErrorAction(1, this));
            } catch (Exception e) {
                Dialogs.ToastUtil.show(activity, activity.getString(R.string.myps_error));
            }
        } else {
            Dialogs.ToastUtil.show(activity, activity.getString(R.string.myps_error));
        }
    }

    @Override
    public final void onSuccess() {
        loading.dismiss();
        String message = activity.getString(R.string.myps_pass_changed);
        // cancel any toast still on screen before showing the new one
        ArrayList<Toast> toasts = Dialogs.ToastUtil.toasts;
        if (toasts != null) {
            for (Toast toast : toasts) {
                toast.cancel();
            }
        }
        Dialogs.ToastUtil.toasts.clear();
        Dialogs.ToastUtil.create(activity, message, false).show();
        // Closing comes last, after the confirmation toast has been created with the activity as
        // its context and shown.
        activity.close(true);
    }
}
