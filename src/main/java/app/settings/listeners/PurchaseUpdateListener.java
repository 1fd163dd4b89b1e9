/*
 * Handles the results of purchase flows. For an OK response with purchases, each purchased one is
 * acknowledged if it is not already. Its product ids decide the subscription type and plan tier
 * written to the preferences, the trial flag is cleared and the free-user push topic is updated. A
 * dialog then reports a pending or a received purchase. An OK response without purchases, or an
 * already-owned response, rechecks the licence through BillingActivity.checkLicenseThenRun
 * instead. Other codes do nothing.
 */
package app.settings.listeners;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.renneza.quatavo.R;
import com.renneza.quatavo.activity.settings.SettingsInApp;

import app.dialog.CustomDialogBuilder;
import app.push.PushMessageService;
import billing.BillingActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Purchases made on the purchase screen: stores the plan each bought product grants (the licence
 * state every premium gate reads), acknowledges new purchases and tells the user.
 */
public final class PurchaseUpdateListener implements PurchasesUpdatedListener {
    public final SettingsInApp inApp;

    public PurchaseUpdateListener(SettingsInApp inApp) {
        this.inApp = inApp;
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        final SettingsInApp inApp = this.inApp;

        int responseCode = result.getResponseCode();
        // 0 is the billing library's OK code.
        if (responseCode == 0) {
            if (purchases == null || purchases.isEmpty()) {
                // With no purchases in the list, nothing is stored here; the licence is checked
                // again instead.
                BillingActivity.checkLicenseThenRun(inApp, true, true, null);
            } else {
                // A one-element array that records whether any purchase in the list is pending,
                // which switches the dialog to the pending text.
                boolean pendingPurchaseReceived[] = new boolean[]{false};
                for (Purchase purchase : purchases) {
                    // State 1 is PURCHASED, and only these purchases change the stored plan.
                    if (purchase.getPurchaseState() == 1) {
                        // Acknowledge purchase
                        if (!purchase.isAcknowledged()) {
                            String token = purchase.getPurchaseToken();
                            // A purchased item without a token throws here, before anything is
                            // stored for it.
                            if (token == null) throw new IllegalArgumentException("Purchase token must be set");
                            // The acknowledgement answer goes to inApp.acknowledgeListener. The
                            // plan below is written at once, without waiting for that answer.
                            inApp.billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build(), inApp.acknowledgeListener);
                        }

                        ArrayList<String> products = new ArrayList<String>(purchase.getProducts());

                        // Gov ids are checked first, so a purchase that also holds a pro id is
                        // stored as gov. For example, the pro-to-gov upgrade id alone gives
                        // Lifetime and Gov.
                        if (products.contains("quatavo.sub.lifetime.gov.dual.v1") || products.contains("quatavo.sub.lifetime.upgradepro2gov.dual.v1") || products.contains("quatavo.sub.year.gov.dual.v1")) {
                            // Gov tier — lifetime or annual
                            if (products.contains("quatavo.sub.lifetime.gov.dual.v1") || products.contains("quatavo.sub.lifetime.upgradepro2gov.dual.v1"))
                                inApp.preferences.putObject(BillingActivity.SubscriptionType.Lifetime, "subscription");
                            else
                                inApp.preferences.putObject(BillingActivity.SubscriptionType.Year, "subscription");

                            inApp.preferences.putObject(BillingActivity.PlanTier.Gov, "upgrade");
                            inApp.preferences.putBoolean("trial", false);
                            // The user is now paying, so the push service is told the user is not
                            // free.
                            PushMessageService.updateFreeUserTopic(false);
                        }  else if (products.contains("quatavo.sub.lifetime.dual.v1") || products.contains("quatavo.sub.year.dual.v1") || products.contains("quatavo.sub.3month.dual.v1") || products.contains("quatavo.sub.month.dual.v1")) {
                            // Pro tier — lifetime, annual, 3-month, or monthly
                            if (products.contains("quatavo.sub.lifetime.dual.v1"))
                                inApp.preferences.putObject(BillingActivity.SubscriptionType.Lifetime, "subscription");
                            else if (products.contains("quatavo.sub.year.dual.v1"))
                                inApp.preferences.putObject(BillingActivity.SubscriptionType.Year, "subscription");
                            else if (products.contains("quatavo.sub.3month.dual.v1"))
                                inApp.preferences.putObject(BillingActivity.SubscriptionType.Month3, "subscription");
                            else
                                inApp.preferences.putObject(BillingActivity.SubscriptionType.Month, "subscription");

                            // For pro, the type set above prefers the longest term found:
                            // lifetime, then year, then 3-month, else month.
                            inApp.preferences.putObject(BillingActivity.PlanTier.Pro, "upgrade");
                            inApp.preferences.putBoolean("trial", false);
                            PushMessageService.updateFreeUserTopic(false);
                        }
                    } else if (purchase.getPurchaseState() == 2) {
                        // State 2 is PENDING, and nothing is stored for it here.
                        pendingPurchaseReceived[0] = true;
                    }
                }

                CustomDialogBuilder alertDialog = new CustomDialogBuilder(inApp);
                // Title and message both follow the pending flag, so purchases of other states or
                // unknown products still get the received text.
                alertDialog.showTitle(pendingPurchaseReceived[0] ? R.string.dialog_title_pending_purchase : R.string.dialog_title_error);
                alertDialog.showMessage(pendingPurchaseReceived[0] ? R.string.dialog_message_pending_purchase : R.string.dialog_message_received_purchase);

                alertDialog.addNegativeButton(R.string.close, null);

                // The dialog can't be cancelled, so it closes only through the close button, which
                // has no action of its own.
                alertDialog.setCancelable(false);
                alertDialog.showDialog();
            }
        } else if (responseCode == 7) {
            // 7 is ITEM_ALREADY_OWNED. The licence is checked again rather than a purchase being
            // recorded.
            BillingActivity.checkLicenseThenRun(inApp, true, true, null);
        }
    }
}
