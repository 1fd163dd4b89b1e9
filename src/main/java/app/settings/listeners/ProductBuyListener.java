package app.settings.listeners;

import android.view.View;

import com.android.billingclient.api.ProductDetails;
import com.renneza.quatavo.activity.settings.SettingsInApp;

/**
 * Buy buttons of the purchase screen. Kind 0 buys a one-time product, 1 the subscription's free
 * trial offer, 2 the subscription's base plan (the offer without an id).
 */
public final class ProductBuyListener implements View.OnClickListener {
    public final SettingsInApp activity;
    public final ProductDetails product;
    public final int kind;

    public ProductBuyListener(SettingsInApp activity, ProductDetails product, int kind) {
        this.activity = activity;
        this.product = product;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        String offerToken = "";
        if (kind != 0 && product.getSubscriptionOfferDetails() != null) {
            for (ProductDetails.SubscriptionOfferDetails offer : product.getSubscriptionOfferDetails()) {
                boolean trial = "freetrial".equals(offer.getOfferId()) || offer.getOfferTags().contains("freetrial");
                if (kind == 1 ? trial : offer.getOfferId() == null) {
                    offerToken = offer.getOfferToken();
                    break;
                }
            }
        }
        // An empty token for a subscription ends in launchPurchase's failure toast.
        activity.launchPurchase(product, offerToken);
    }
}
