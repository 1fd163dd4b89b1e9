package app.settings.listeners;

import com.android.billingclient.api.BillingResult;
import com.renneza.quatavo.activity.settings.SettingsInApp;

import app.cloud.PurchaseCallbacks;
import billing.BillingActivity.PlanTier;
import billing.BillingActivity.SubscriptionType;
import common.IndexedRunnable;

import java.util.ArrayList;

/**
 * Callback for the first billing query. On success it chains a second query for the ids in skuList
 * and passes this result's purchases along.
 */
public final class BillingResultHandler implements R0.e_2 {
    public final SettingsInApp.BillingListener activityListener;
    public final ArrayList skuList;
    public final SubscriptionType purchaseType;
    public final PlanTier purchaseTier;

    public BillingResultHandler(SettingsInApp.BillingListener activityListener, ArrayList skuList,
                                SubscriptionType purchaseType, PlanTier purchaseTier) {
        this.activityListener = activityListener;
        this.skuList = skuList;
        this.purchaseType = purchaseType;
        this.purchaseTier = purchaseTier;
    }

    @Override
    public void a(BillingResult billingResult, ArrayList purchases) {
        SettingsInApp activity = activityListener.settingsActivity;
        // Any response code other than 0 (BillingResponseCode.OK) is posted to the UI thread with
        // index 7, and the second query is not made.
        if (billingResult.getResponseCode() != 0) {
            activity.runOnUiThread(new IndexedRunnable(activityListener, 7, billingResult));
        } else {
            R0.h.a_2 params = new R0.h.a_2();
            params.a(skuList);
            activity.billingClient.C(new R0.h(params),
                    new PurchaseCallbacks(activityListener, purchases, purchaseType, purchaseTier));
        }
    }
}
