/*
 * Handles the confirm button of two dialogs, chosen by type. Type 0 asks the LicenseManager to
 * send a confirmation email for a LoginHandler. Any other type records the offered update's
 * version code as ignored when the dialog's checkbox is checked.
 */
package com.renneza.module.myps.activity;

import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.widget.AppCompatCheckBox;

import java.util.ArrayList;

import com.renneza.module.myps.LicenseManager;
import app.updater.UpdateManager;
import model.UpdateInfo;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final int type;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * The three objects come first and type comes last; which object belongs in which slot depends
     * on type.
     */
    public ConfirmClickListener(Object first, Object second, Object third, int type) {
        this.type = type;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        if (this.type != 0) {
            UpdateManager updateManager = (UpdateManager) this.first;
            if (((AppCompatCheckBox) this.second).isChecked()) {
                ArrayList<String> versionCodes = updateManager.ignoredVersionCodes;
                // New codes go to the front of the list, and the whole list is rewritten to
                // preferences with apply, which saves asynchronously.
                versionCodes.add(0, String.valueOf(((UpdateInfo) this.third).versionCode));
                updateManager.prefsHolder.prefs.edit().putString("ignore_version_codes", TextUtils.join("‚‗‚", versionCodes)).apply();
            }
        } else {
            LoginHandler callback = (LoginHandler) this.first;
            String email = (String) this.third;
            EmailResetCallback resetCallback = new EmailResetCallback(callback, email);
            ((LicenseManager) this.second).sendConfirmation(email, resetCallback);
        }
    }
}
