/*
 * Finishes the account deletion flow of MYPSDelete. The progress dialog is always dismissed first.
 * Success then shows a non-cancellable dialog whose close-app button receives the launch intent,
 * and failure shows a toast.
 */
package com.renneza.module.myps.activity;

import android.content.Intent;

import com.renneza.module.myps.R;

import callbacks.SuccessCallback;

import ui.common.ProgressDialogBuilder;
import ui.common.ProtectDialogBuilder;
import ui.common.UiUtils.ToastHelper;

public final class DeleteCallback implements SuccessCallback {

    public final MYPSDelete activity;
    public final ProgressDialogBuilder progressDialog;

    public DeleteCallback(MYPSDelete activity, ProgressDialogBuilder progressDialog) {
        this.activity = activity;
        this.progressDialog = progressDialog;
    }

    @Override
    public final void onSuccess() {
        progressDialog.dismissDialog();
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        // Without a launch intent, nothing is shown after the progress dialog closes.
        if (launch != null) {
            ProtectDialogBuilder dialog = new ProtectDialogBuilder(activity);
            dialog.setHeaderRes(R.string.question_delete_account);
            dialog.setMessageRes(R.string.account_deletion_message);
            dialog.setActionButtonRes(R.string.button_close_app, new PurchaseClickListener(this, 0,
                    launch));
            dialog.setCancelable(false);
            dialog.showDialog();
        }
    }

    @Override
    public final void onError(Throwable error) {
        progressDialog.dismissDialog();
        // A password mismatch, such as the InvalidPasswordException that ChangePasswordCallback
        // raises for "Invalid credentials", gets its own message; every other error gets the
        // general deletion message.
        if (error instanceof exceptions.InvalidPasswordException) {
            ToastHelper.showToast(activity, activity.getString(R.string.password_no_match));
        } else {
            ToastHelper.showToast(activity, activity.getString(R.string.account_deletion_error));
        }
    }
}
