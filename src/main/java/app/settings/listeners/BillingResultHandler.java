/*
 * Chains two product-detail lookups on the settings screen's billing client. When the first answer
 * arrives, a failure is reported on the UI thread through ShowErrorRunnable. A success starts a
 * second query for skuList, and its ProductDetailsHandler receives the first answer's details
 * along with the plan type and tier carried here.
 */
package app.settings.listeners;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.renneza.quatavo.activity.settings.SettingsInApp;

import billing.BillingActivity.PlanTier;
import billing.BillingActivity.SubscriptionType;
import work.ShowErrorRunnable;

import java.util.ArrayList;
import java.util.List;

public final class BillingResultHandler implements ProductDetailsResponseListener {
    public final SettingsInApp.BillingListener activityListener;
    public final ArrayList<QueryProductDetailsParams.Product> skuList;
    public final SubscriptionType purchaseType;
    public final PlanTier purchaseTier;

    public BillingResultHandler(SettingsInApp.BillingListener activityListener, ArrayList<QueryProductDetailsParams.Product> skuList,
                                SubscriptionType purchaseType, PlanTier purchaseTier) {
        this.activityListener = activityListener;
        this.skuList = skuList;
        this.purchaseType = purchaseType;
        this.purchaseTier = purchaseTier;
    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> purchases) {
        SettingsInApp activity = activityListener.settingsActivity;
        // 0 is the billing library's OK code; every other code takes the error path, passing the
        // fixed value 7 and the full result.
        if (billingResult.getResponseCode() != 0) {
            activity.runOnUiThread(new ShowErrorRunnable(activityListener, 7, billingResult));
        } else {
            // The first answer's list is copied into a new ArrayList before being handed on, so
            // the second stage works on its own list.
            activity.billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(skuList).build(),
                    new ProductDetailsHandler(activityListener, new ArrayList<>(purchases), purchaseType, purchaseTier));
        }
    }
}
