/*
 * Reports the outcome of a key activation or verification started from MYPSActivate. Both paths
 * first return early when the activity is no longer active, then dismiss the progress dialog.
 * Success shows a completion dialog, and a failure is matched by exception type to a toast, the
 * offline dialog, or closing the screen.
 */
package com.renneza.module.myps.activity;

import exceptions.UnauthorizedException;
import callbacks.SuccessCallback;
import android.content.Intent;

import java.util.Locale;

import com.renneza.module.myps.LicenseManager;
import com.renneza.module.myps.R;

import ui.common.ProgressDialogBuilder;
import ui.common.ProtectDialogBuilder;
import ui.common.UiUtils.ToastHelper;

import app.dialog.MultiActionClickListener;

public final class ActivateCallback implements SuccessCallback {

    public final MYPSActivate activity;
    public final ProgressDialogBuilder progressDialog;
    /**
     * The key as typed; messages show it upper-cased, the same form submitKey sends.
     */
    public final String key;

    public ActivateCallback(MYPSActivate activity, ProgressDialogBuilder progressDialog, String enteredKey) {
        this.activity = activity;
        this.progressDialog = progressDialog;
        key = enteredKey;
    }

    public final void onSuccess() {
        if (!activity.isActive()) return;
        progressDialog.dismissDialog();
        // With a launch intent, the dialog cannot be cancelled and its only button receives the
        // intent. Without one, an OK button and a dismiss listener take over.
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (launch != null) {
            ProtectDialogBuilder dialog = new ProtectDialogBuilder(activity);
            dialog.setHeaderRes(R.string.activation_complete);
            dialog.setMessageRes(R.string.activation_paid_2);
            dialog.setActionButtonRes(R.string.button_close_app, new MultiActionClickListener(this, 3, launch));
            dialog.setCancelable(false);
            dialog.showDialog();
        } else {
            ProtectDialogBuilder dialog = new ProtectDialogBuilder(activity);
            dialog.setHeaderRes(R.string.activation_complete);
            dialog.setMessageRes(R.string.activation_paid_2);
            dialog.setActionButtonRes(android.R.string.ok, null);
            ActivateDismissListener2 l = new ActivateDismissListener2(this);
            dialog.setOnDismissListener(l);
            dialog.showDialog();
        }
    }

    public final void onError(Throwable error) {
        if (!activity.isActive()) return;
        progressDialog.dismissDialog();
        // Branches are tested top to bottom and the first matching type wins, so the specific
        // license errors are checked before the general ApiException branch.
        if (error instanceof UnauthorizedException) {
            try {
                // Opens the offline dialog with two listeners bound to this callback; if building
                // it throws, a generic toast is shown instead.
                LicenseManager.showOfflineDialog(activity,
                        true,
                        new app.dialog.ActionClickListener(2, this),
                        new ActionClickListener(1, this));
            } catch (Exception e) {
                ToastHelper.showToast(activity, activity.getString(R.string.myps_error_generic));
            }
        } else if (error instanceof exceptions.MissingTokenException) {
            ToastHelper.showToast(activity, activity.getString(R.string.myps_error_generic));
            // A missing token also closes the activation screen after the toast.
            activity.finishActivity(true);
        } else if (error instanceof exceptions.LicenseAlreadyAssignedException) {
            // The message template takes the key, so "abc-123" is shown as "ABC-123".
            ToastHelper.showToast(activity, String.format(activity.getString(R.string.myps_error_key_used), key.toUpperCase()));
        } else if (error instanceof exceptions.ActivationLimitException) {
            ToastHelper.showToast(activity, activity.getString(R.string.myps_error_generic));
        } else if (error instanceof exceptions.WrongProductException) {
            ToastHelper.showToast(activity, activity.getString(R.string.myps_error_incompatible));
        } else if (error instanceof exceptions.LicenseNotFoundException) {
            ToastHelper.showToast(activity, String.format(activity.getString(R.string.myps_error_key_not_found), key.toUpperCase()));
        } else if (error instanceof exceptions.ApiException) {
            // The toast adds the exception's code, so a code of 403 gives the generic text
            // followed by " (E=403)". It is shown through the application context.
            exceptions.ApiException e = (exceptions.ApiException) error;
            Locale locale = Locale.ENGLISH;
            ToastHelper.showToast(activity.getApplicationContext(),
                    activity.getString(R.string.myps_error_generic) +
                            " (E=" + e.code + ")");
        } else {
            ToastHelper.showToast(activity, activity.getString(R.string.myps_error_generic));
        }
    }
}
