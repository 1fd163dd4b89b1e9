package com.renneza.quatavo.activity.settings;

import android.content.Context;
import android.view.View;

import app.dialog.CustomDialogBuilder;

import com.renneza.module.myps.ClickActionListener;

/**
 * The facebook row of SettingsSupport: asks before leaving the app for the facebook page.
 */
public final class SettingsSupportListener implements View.OnClickListener {
    public final Context context;

    public SettingsSupportListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        CustomDialogBuilder alert = new CustomDialogBuilder(context);
        alert.showTitleText(context.getString(2131887029));
        // The social link is opened only after the user confirms. Cancel just dismisses the
        // dialog.
        alert.showMessageText(String.format(context.getString(2131887031), "facebook.com/acmesoft"));
        alert.addDismissButton(android.R.string.cancel);
        // Kinds 0 to 10 of the listener are other actions; any other kind opens the facebook page.
        alert.addNegativeButton(android.R.string.yes, new ClickActionListener(11, this));
        alert.showDialog();
    }
}
