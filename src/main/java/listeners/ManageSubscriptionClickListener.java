/*
 * Opens the store's subscription management web page through a VIEW intent, with this package as a
 * query parameter, and the system picks the app that handles it.
 */
package listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.util.AndroidUtils;

import com.renneza.quatavo.activity.settings.SettingsInApp;
import com.renneza.quatavo.R;

/**
 * "Manage" on the current plan card: opens the store's subscription page for this app.
 */
public final class ManageSubscriptionClickListener implements View.OnClickListener {
    public final SettingsInApp settingsInApp;

    public ManageSubscriptionClickListener(SettingsInApp settingsInApp) {
        this.settingsInApp = settingsInApp;
    }

    @Override
    public void onClick(View v) {
        try {
            settingsInApp.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/account/subscriptions?package=" + settingsInApp.getPackageName())));
        } catch (Exception e3) {
            AndroidUtils.ToastHelper.showToast(settingsInApp, settingsInApp.getString(R.string.error_open_store));
        }
    }
}
