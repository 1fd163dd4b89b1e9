/*
 * Receives the details of the subscriptions query and posts a PurchaseRefreshTask on the settings
 * activity's UI thread. The task gets those details together with the owned products gathered
 * earlier and the current plan and tier. The screen is therefore filled only from the UI thread.
 */
package app.settings.listeners;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.renneza.quatavo.activity.settings.SettingsInApp;

import billing.BillingActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer to the second product query (the subscriptions): fills the purchase screen with both
 * lists on the UI thread.
 */
public final class ProductDetailsHandler implements ProductDetailsResponseListener {
    public final SettingsInApp.BillingListener owner;
    public final ArrayList ownedProducts;
    public final BillingActivity.SubscriptionType currentPlan;
    public final BillingActivity.PlanTier currentTier;

    public ProductDetailsHandler(SettingsInApp.BillingListener owner, ArrayList ownedProducts, BillingActivity.SubscriptionType currentPlan, BillingActivity.PlanTier currentTier) {
        this.owner = owner;
        this.ownedProducts = ownedProducts;
        this.currentPlan = currentPlan;
        this.currentTier = currentTier;
    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> arrayList) {
        SettingsInApp.BillingListener settingsInApp = this.owner;
        // The details are copied into a new list before posting, so the task never holds the list
        // the billing library passed in. The billing result goes on unchecked for the task to
        // judge.
        settingsInApp.settingsActivity.runOnUiThread(new PurchaseRefreshTask(settingsInApp, billingResult, this.ownedProducts, new ArrayList<>(arrayList), this.currentPlan, this.currentTier));
    }
}
