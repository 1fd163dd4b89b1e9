package app.cloud;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;

import app.scan2.AppMatch;
import app.scan2.Match;

import app.settings.listeners.PurchaseRefreshTask;

import app.util.ResultCallback;

import billing.BillingActivity;

import com.android.billingclient.api.BillingResult;
import com.renneza.quatavo.DeviceStatus;
import com.renneza.quatavo.activity.settings.SettingsInApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields are untyped and mean different things per role. As ResultCallback they hold DeviceStatus,
 * Match, NestedFile and String. As ProductDetailsResponseListener they hold BillingListener, ArrayList,
 * SubscriptionType and PlanTier. A mismatch fails with ClassCastException.
 */
public final class PurchaseCallbacks implements ResultCallback, ProductDetailsResponseListener {
    public final Object owner;
    public final Object threat;
    public final Object detected;
    public final Object scan;

    public PurchaseCallbacks(Object obj, Object obj2, Object obj3, Object obj4) {
        this.owner = obj;
        this.scan = obj2;
        this.threat = obj3;
        this.detected = obj4;
    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> arrayList) {
        SettingsInApp.BillingListener settingsInApp = (SettingsInApp.BillingListener) this.owner;
        // The refresh task runs on the UI thread.
        settingsInApp.settingsActivity.runOnUiThread(new PurchaseRefreshTask(settingsInApp, billingResult, (ArrayList) this.scan, new ArrayList<>(arrayList), (BillingActivity.SubscriptionType) this.threat, (BillingActivity.PlanTier) this.detected));
    }

    @Override
    public void onResult(boolean z) {
        // Logs again only on success, with retry off so a second invalid token can't loop.
        if (z) {
            CloudReporter.logDetection((AppMatch.NestedFile) this.threat, (Match) this.scan, (DeviceStatus) this.owner, (String) this.detected, false);
        }
    }
}
