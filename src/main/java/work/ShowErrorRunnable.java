package work;

import com.android.billingclient.api.BillingResult;
import com.renneza.quatavo.activity.settings.SettingsInApp;

/**
 * Shows the purchase screen's error panel for a billing answer; posted to the UI thread.
 */
public final class ShowErrorRunnable implements Runnable {
    public final SettingsInApp.BillingListener listener;
    public final int kind;
    public final BillingResult result;

    public ShowErrorRunnable(SettingsInApp.BillingListener listener, int kind, BillingResult result) {
        this.listener = listener;
        this.kind = kind;
        this.result = result;
    }

    @Override
    public void run() {
        listener.settingsActivity.showError(result.getResponseCode());
    }
}
