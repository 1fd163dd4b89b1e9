/*
 * Reports the outcome of an account deletion back to the MYPS delete screen. Both callbacks first
 * dismiss the progress dialog they were given. On success, the user is offered a restart through a
 * dialog; on failure, a toast is shown whose text depends on the error type.
 */
package com.renneza.module.myps.activity;

import android.content.Intent;

import com.renneza.quatavo.android.R;
import com.renneza.quatavo.utility.adapter.MultiActionDialogListener;

import callbacks.ActivationCallback;
import errors.DeleteAccountException;
import widgets.CustomDialog;
import app.dialog2.ProgressDialogBuilder;
import widgets.Utility;

public final class DeleteResultListener implements ActivationCallback {

    public final MYPSDelete activity;
    public final ProgressDialogBuilder progressDialog;

    public DeleteResultListener(MYPSDelete activity, ProgressDialogBuilder progressDialog) {
        this.activity = activity;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onSuccess() {
        this.progressDialog.dismiss();
        // The restart button is handed this launch intent. If the package has none, success ends
        // right after the progress dialog is dismissed, and no dialog or message appears.
        Intent intent = this.activity.getPackageManager().getLaunchIntentForPackage(this.activity.getPackageName());
        if (intent != null) {
            CustomDialog dialogBuilder = new CustomDialog(this.activity);
            dialogBuilder.setTitle(R.string.myps_delete_acc);
            dialogBuilder.setMessage(R.string.myps_delete_acc_message);
            dialogBuilder.setPositiveButton(R.string.myps_restart, new MultiActionDialogListener(this, 2, intent));
            // The dialog cannot be cancelled, so the user can only leave it through the restart
            // button.
            dialogBuilder.params.cancelable = false;
            dialogBuilder.show();
        }
    }

    @Override
    public void onError(Throwable throwable) {
        this.progressDialog.dismiss();
        // A DeleteAccountException gets the deletion-specific message; any other throwable falls
        // back to the generic try-again text.
        if (throwable instanceof DeleteAccountException) {
            Utility.ToastHelper.showToast(this.activity, this.activity.getString(R.string.myps_error_delete));
        } else {
            Utility.ToastHelper.showToast(this.activity, this.activity.getString(R.string.myps_error_try_again));
        }
    }
}
