/*
 * Routes a dialog button press to one of five actions chosen by type, each casting target to the
 * object that created the listener. Types 0 and 3 send the user from the activate or main screen
 * to the login screen in auth mode and close the current screen. Type 1 closes the activate
 * screen, and type 2 removes this device's activation behind a progress dialog. Any other type
 * advances a DetailsAdapter.
 */
package com.renneza.module.myps.activity;

import android.content.DialogInterface;
import android.content.Intent;

import com.renneza.quatavo.activity.Home;
import com.renneza.quatavo.utility.adapter.DetailsAdapter;
import com.renneza.module.myps.LicenseManager;
import com.renneza.quatavo.R;

import ui.common.ProgressDialogBuilder;

public final class ActionClickListener implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick, so it must match the class of target, or the cast in that
     * branch throws ClassCastException.
     */
    public final int type;

    public final Object target;

    public ActionClickListener(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        if (this.type != 0) {
            switch (this.type) {
                case 1:
                    ((ActivateCallback) this.target).activity.finishActivity(true);
                    return;
                case 2:
                    MYPSMain mYPSMain = (MYPSMain) this.target;
                    int n = MYPSMain.DEFAULT_INT;
                    ProgressDialogBuilder progressDialogBuilder = new ProgressDialogBuilder(mYPSMain);
                    progressDialogBuilder.setMessageText(mYPSMain.getString(R.string.myps_activation_removing));
                    progressDialogBuilder.showDialog();
                    LicenseManager licenseManager = mYPSMain.getAccountManager();
                    ActivationCallback activationCallback = new ActivationCallback(mYPSMain, progressDialogBuilder);
                    try {
                        // The activation id is read from the session before the request is built,
                        // so a missing activation fails before anything is sent.
                        // ActivationCallback dismisses the progress dialog on success and on
                        // error.
                        licenseManager.removeDevice(true, false, activationCallback, licenseManager.session.getActivation().getId());
                    } catch (NullPointerException e) {
                        // No stored activation: continue as if the request succeeded
                        activationCallback.onSuccess();
                    }
                    return;
                case 3:
                    LicenseCallback licenseCallback = (LicenseCallback) this.target;
                    MYPSMain mYPSMain2 = licenseCallback.activity;
                    mYPSMain2.startActivityWithAnimation(new Intent(mYPSMain2, MYPSLogin.class).putExtra("mode_auth", true));
                    mYPSMain2.finishActivity(true);
                    return;
                default:
                    // Any type other than 0 to 3 lands here, and a null target is skipped rather
                    // than dereferenced.
                    int code = Home.defaultIndex;
                    DetailsAdapter detailsAdapter = (DetailsAdapter) this.target;
                    if (detailsAdapter != null) {
                        detailsAdapter.showNext();
                    }
                    return;
            }
        } else {
            ListLoadCallback callback = (ListLoadCallback) this.target;
            MYPSActivate mYPSActivate = callback.activity;
            mYPSActivate.startActivityWithAnimation(new Intent(mYPSActivate, MYPSLogin.class).putExtra("mode_auth", true));
            mYPSActivate.finishActivity(true);
        }
    }
}
