/*
 * On a dialog click, shows a restarting progress dialog and removes this device's activation. The
 * result goes to a MainAuthCallback wrapped in an AuthRetryCallback, which receives the app's own
 * launch intent, the flag given here and the progress dialog.
 */
package com.renneza.module.myps.activity;

import android.content.DialogInterface;
import android.content.Intent;

import com.renneza.module.myps.AuthRetryCallback;
import com.renneza.module.myps.LicenseManager;
import com.renneza.quatavo.R;
import ui.common.ProgressDialogBuilder;

public final class RestartClickListener implements DialogInterface.OnClickListener {
    public final MYPSMain activity;
    public final boolean flag;

    public RestartClickListener(MYPSMain mYPSMain, boolean z) {
        this.activity = mYPSMain;
        this.flag = z;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int n = MYPSMain.DEFAULT_INT;
        MYPSMain mYPSMain = this.activity;
        ProgressDialogBuilder progressDialogBuilder = new ProgressDialogBuilder(mYPSMain);
        progressDialogBuilder.setMessageText(mYPSMain.getString(R.string.myps_restarting));
        progressDialogBuilder.showDialog();
        // The launch intent for this app's own package is built here and handed to
        // MainAuthCallback.
        Intent intent = mYPSMain.getPackageManager().getLaunchIntentForPackage(mYPSMain.getPackageName());
        LicenseManager licenseManager = mYPSMain.getAccountManager();
        MainAuthCallback mainAuthCallback = new MainAuthCallback(mYPSMain, intent, this.flag, progressDialogBuilder);
        AuthRetryCallback authRetryCallback = new AuthRetryCallback(licenseManager, mainAuthCallback);
        try {
            // The activation id is read before the call, so a session without an activation takes
            // the catch path and no request is sent.
            licenseManager.removeDevice(true, false, authRetryCallback, licenseManager.session.getActivation().getId());
        } catch (NullPointerException e) {
            // No stored activation: continue as if the request succeeded
            authRetryCallback.onSuccess();
        }
    }
}
