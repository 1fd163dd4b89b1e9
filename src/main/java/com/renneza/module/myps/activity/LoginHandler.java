/*
 * Takes the three outcomes of a login started on MYPSLogin, and each one first closes the
 * activity's progress dialog. A sign-in starts a licence check and leaves the screen. A two-factor
 * request asks the LicenseManager to send an e-mail code, passing this handler and the e-mail to
 * an EmailResetCallback. Errors are matched by exception type. An unconfirmed e-mail gets a dialog
 * with a confirm action. Other errors get a toast.
 */
package com.renneza.module.myps.activity;

import android.app.Activity;
import android.content.Intent;

import com.renneza.module.myps.LicenseManager;
import com.renneza.module.myps.R;

import callbacks.LoginCallback;
import exceptions.DeviceLimitException;
import exceptions.InactiveException;
import exceptions.LockedException;
import exceptions.NoAccountException;
import exceptions.UnconfirmedEmailException;
import model.UserDetails;
import ui.common.ProtectDialogBuilder;
import ui.common.UiUtils;

/**
 * Result of the login started on MYPSLogin: opens the account screen (or returns to the caller in
 * auth mode) once signed in, sends the code e-mail when the server asks for a second factor, and
 * shows each refusal.
 */
public final class LoginHandler implements LoginCallback {
    public final MYPSLogin activity;
    public final LicenseManager manager;
    public final String email;

    public LoginHandler(MYPSLogin activity, LicenseManager manager, String email) {
        this.activity = activity;
        this.manager = manager;
        this.email = email;
    }

    @Override
    public void onDetails(UserDetails details) {
        handleSuccess();
    }

    @Override
    public void onTwoFactor(int userId) {
        // Dismissed before the code request, so the login spinner does not stay up while the code
        // is sent.
        activity.progressDialog.dismissDialog();
        manager.requestEmailCode(userId, new EmailResetCallback(this, email));
    }

    @Override
    public void onError(Throwable throwable) {
        handleError(throwable);
    }

    public void handleSuccess() {
        activity.progressDialog.dismissDialog();
        // Started with no listener, so the screen finishes without waiting for the licence result.
        manager.verifyLicense(true, false, true, null);
        // In auth mode the caller gets RESULT_OK back instead of the account screen being opened.
        // The activity finishes in both cases.
        if (activity.authMode) {
            activity.setResult(Activity.RESULT_OK);
        } else {
            activity.startActivityWithAnimation(new Intent(activity, MYPSMain.class));
        }
        activity.finish();
    }

    public void handleError(Throwable error) {
        activity.progressDialog.dismissDialog();
        if (error instanceof UnconfirmedEmailException) {
            ProtectDialogBuilder dialog = new ProtectDialogBuilder(activity);
            dialog.setHeaderText(activity.getString(R.string.myps_title));
            dialog.setMessageText(error.getMessage());
            // The confirm action gets this handler, the manager and the e-mail, so it can send the
            // confirmation for the address that failed to log in.
            dialog.setActionButton(activity.getString(R.string.myps_confirm), new ConfirmClickListener(this, manager, email, 0));
            dialog.setDismissButtonRes(R.string.myps_cancel);
            dialog.showDialog();
        } else if (error instanceof LockedException || error instanceof NoAccountException) {
            UiUtils.ToastHelper.showToast(activity, error.getMessage());
        } else if (error instanceof InactiveException) {
            UiUtils.ToastHelper.showToast(activity, activity.getString(R.string.myps_error_inactive));
        } else if (error instanceof DeviceLimitException) {
            UiUtils.ToastHelper.showToast(activity, activity.getString(R.string.myps_error_device_limit));
        } else {
            // Any other failure falls through to here: the generic text followed by the raw
            // message in parentheses, for example "<generic text> (timeout)".
            UiUtils.ToastHelper.showToast(activity, activity.getString(R.string.sync_auth_error) + " (" + error.getMessage() + ")");
        }
    }
}
