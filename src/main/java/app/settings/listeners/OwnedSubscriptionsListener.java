/*
 * Handles the answer to the query of owned purchases. On success it writes every product id held
 * by the returned purchases as the "sku_list" string list, then asks the billing listener to query
 * the products for the plan and tier it was built with. On any other response it shows an error on
 * the settings activity's UI thread and queries nothing.
 */
package app.settings.listeners;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.renneza.quatavo.activity.settings.SettingsInApp;

import billing.BillingActivity.PlanTier;
import billing.BillingActivity.SubscriptionType;
import work.ShowErrorRunnable;

import java.util.ArrayList;
import java.util.List;

/**
 * Manage mode: stores the ids of the subscriptions held under "sku_list", then asks for the
 * products to show.
 */
public final class OwnedSubscriptionsListener implements PurchasesResponseListener {
    public final SettingsInApp.BillingListener activityListener;
    public final SubscriptionType currentPlan;
    public final PlanTier currentTier;

    public OwnedSubscriptionsListener(SettingsInApp.BillingListener activityListener, SubscriptionType currentPlan, PlanTier currentTier) {
        this.activityListener = activityListener;
        this.currentPlan = currentPlan;
        this.currentTier = currentTier;
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
        // Any code but 0, the billing library's OK, stops here, so "sku_list" keeps whatever was
        // stored before.
        if (result.getResponseCode() != 0) {
            activityListener.settingsActivity.runOnUiThread(new ShowErrorRunnable(activityListener, 3, result));
            return;
        }
        ArrayList<String> products = new ArrayList<>();
        // One purchase can hold several products, so all of them are flattened into one list; no
        // purchases give an empty list.
        for (Purchase purchase : purchases) products.addAll(purchase.getProducts());
        activityListener.settingsActivity.preferences.putStringList("sku_list", products);
        activityListener.queryProducts(currentPlan, currentTier);
    }
}
