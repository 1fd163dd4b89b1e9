/*
 * Receives the outcome of removing this device's activation from MYPSMain and updates the screen
 * behind the progress dialog shown for that request. On success it asks the license manager to
 * verify the license again. Whatever that check returns, it refreshes the license display, reloads
 * the licenses page, dismisses the dialog and shows a success toast. On failure it dismisses the
 * dialog, then either offers the offline dialog for an unauthorized error or shows an error toast.
 */
package com.renneza.module.myps.activity;

import app.dialog.DialogActionListener;
import android.content.Context;

import callbacks.SuccessCallback;
import com.renneza.quatavo.R;
import com.renneza.module.myps.LicenseManager;
import exceptions.UnauthorizedException;
import ui.common.ProgressDialogBuilder;
import ui.common.UiUtils;

public final class ActivationCallback implements SuccessCallback {
    public final MYPSMain activity;
    public final ProgressDialogBuilder dialog;

    public ActivationCallback(MYPSMain mYPSMain, ProgressDialogBuilder progressDialogBuilder) {
        this.activity = mYPSMain;
        this.dialog = progressDialogBuilder;
    }

    @Override
    public final void onError(Throwable th) {
        MYPSMain mYPSMain = this.activity;
        // Once the activity is no longer active, the error is ignored entirely.
        if (mYPSMain.isActive()) {
            th.printStackTrace();
            this.dialog.dismissDialog();
            if (th instanceof UnauthorizedException) {
                try {
                    LicenseManager.showOfflineDialog(mYPSMain, true, new DialogActionListener(3, this), new app.dialog.ActionClickListener(3, this));
                    // Returning here skips the error toast; if the offline dialog cannot be shown,
                    // control falls through to the toast below.
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            UiUtils.ToastHelper.showToast(mYPSMain, mYPSMain.getString(R.string.sync_auth_error));
        }
    }

    @Override
    public final void onSuccess() {
        this.activity.getAccountManager().verifyLicense(true, false, true, new SuccessCallback() {
            @Override
            public final void onError(Throwable th) {
                perform();
            }

            @Override
            public final void onSuccess() {
                perform();
            }

            public final void perform() {
                ActivationCallback activationCallback = ActivationCallback.this;
                if (activationCallback.activity.isActive()) {
                    activationCallback.activity.refreshLicense(false);
                    MYPSPagerAdapter.Licenses licenses = activationCallback.activity.licensesPage;
                    if (licenses != null) {
                        licenses.loadLicenses();
                    }
                    activationCallback.dialog.dismissDialog();
                    Context context = activationCallback.activity;
                    UiUtils.ToastHelper.showToast(context, context.getString(R.string.manual_activation_success));
                }
            }
        });
    }
}
