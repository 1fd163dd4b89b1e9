/*
 * Fills the in-app purchase screen from billing results, running as a Runnable with everything it
 * needs captured in fields. On an OK result it merges ownedProducts and skuDetails and works out
 * one display price per product. For each of six known product ids it then shows or hides that
 * product's row, sets its price text and attaches a ProductBuyListener, taking currentPlan,
 * currentTier and manage mode into account. Finally it computes the yearly plan's savings against
 * the monthly and three-month plans and reveals the purchase scroll view. An empty product list
 * reports error 1002, and a failed result reports its own response code through showError.
 */
package app.settings.listeners;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.renneza.quatavo.R;
import com.renneza.quatavo.activity.settings.SettingsInApp;

import billing.BillingActivity.PlanTier;
import billing.BillingActivity.SubscriptionType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class PurchaseRefreshTask implements Runnable {
    public final SettingsInApp.BillingListener activityListener;
    public final BillingResult billingResult;
    /**
     * Both raw lists must hold only ProductDetails: the loop below casts each element outside any
     * try block, so another type would end run with a ClassCastException.
     */
    public final ArrayList ownedProducts;
    public final ArrayList skuDetails;
    public final SubscriptionType currentPlan;
    public final PlanTier currentTier;

    public PurchaseRefreshTask(SettingsInApp.BillingListener activityListener, BillingResult billingResult,
                               ArrayList ownedProducts, ArrayList skuDetails,
                               SubscriptionType currentPlan, PlanTier currentTier) {
        this.activityListener = activityListener;
        this.billingResult = billingResult;
        this.ownedProducts = ownedProducts;
        this.skuDetails = skuDetails;
        this.currentPlan = currentPlan;
        this.currentTier = currentTier;
    }

    @Override
    public void run() {
        SettingsInApp activity = activityListener.settingsActivity;
        // Response code 0 is the billing library's OK; any other code goes straight to showError
        // with that code, and an OK result with no products at all shows error 1002.
        if (billingResult.getResponseCode() == 0) {
            ArrayList<ProductDetails> combined = new ArrayList<>(ownedProducts);
            combined.addAll(skuDetails);
            String monthlyPriceRaw = "";
            String threeMonthPriceRaw = "";
            String yearPriceRaw = "";
            if (!combined.isEmpty()) {
                // Inside the loop skuDetails names the current product, shadowing the field of the
                // same name. Each product passes through all six id checks, each in its own try,
                // so a failure in one row leaves the others untouched.
                for (ProductDetails skuDetails : combined) {
                    String sku = skuDetails.getProductId();
                    List<ProductDetails.SubscriptionOfferDetails> offers = skuDetails.getSubscriptionOfferDetails();
                    String formattedPrice;
                    try {
                        // One display price per product: "inapp" uses the one-time offer price,
                        // "subs" the first pricing phase of the last subscription offer, and any
                        // other type gets "". Any exception gives "" too; for example, an empty
                        // offer list makes offers.get(-1) throw.
                        switch (skuDetails.getProductType()) {
                            case "inapp":
                                formattedPrice = skuDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                                break;
                            case "subs":
                                ProductDetails.SubscriptionOfferDetails offerDetails = offers.get(offers.size() - 1);
                                formattedPrice = offerDetails.getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                                break;
                            default:
                                formattedPrice = "";
                                break;
                        }
                    } catch (Throwable ignore) {
                        formattedPrice = "";
                    }
                    try {
                        // Lifetime Gov row: already owning it shows the purchased text in price10
                        // and attaches no buy action; otherwise the row sells this product or, in
                        // manage mode, possibly the upgrade product.
                        if (sku.equals("quatavo.sub.lifetime.gov.dual.v1")) {
                            TextView price = activity.findViewById(R.id.price10);
                            if (currentPlan == SubscriptionType.Lifetime && currentTier == PlanTier.Gov) {
                                price.setText(activity.getString(R.string.payPurchased));
                            } else {
                                // One-element holder for the product the row will sell; it starts
                                // as this product and is swapped for the Pro-to-Gov upgrade when
                                // that is chosen below.
                                ProductDetails[] selectedSkuDetails = new ProductDetails[]{skuDetails};
                                ArrayList allIapProductIds = activity.preferences.getStringList("sku_list");
                                if (activity.manageMode) {
                                    // Lifetime Pro ownership counts as true when any SKU returned
                                    // by SubscriptionType.getSKU for Lifetime and Pro appears in
                                    // the "sku_list" preference list.
                                    Collection lifetimeSkus = SubscriptionType.getSKU(SubscriptionType.Lifetime, PlanTier.Pro);
                                    boolean ownsLifetimePro = false;
                                    for (Object s : lifetimeSkus) {
                                        if (allIapProductIds.contains(s)) {
                                            ownsLifetimePro = true;
                                            break;
                                        }
                                    }
                                    // Lifetime Pro owners are offered the Pro-to-Gov upgrade product instead
                                    if (ownsLifetimePro || (currentPlan == SubscriptionType.Lifetime && currentTier == PlanTier.Pro)) {
                                        // The upgrade product is only used if it is among the
                                        // merged products; if it is absent, the row keeps this
                                        // product and its price.
                                        for (ProductDetails prices : combined) {
                                            if (prices.getProductId().equals("quatavo.sub.lifetime.upgradepro2gov.dual.v1")) {
                                                selectedSkuDetails[0] = prices;
                                                TextView price2 = activity.findViewById(R.id.price11);
                                                price2.setText(R.string.payUpgrade);
                                                // If the upgrade product has no one-time offer
                                                // details this throws, and the outer catch skips the
                                                // price, buy action and checkout for this row.
                                                formattedPrice = prices.getOneTimePurchaseOfferDetails().getFormattedPrice();
                                                break;
                                            }
                                        }
                                    }
                                }
                                price.setText(formattedPrice);
                                // Lifetime rows pass 0 to ProductBuyListener, the yearly and
                                // monthly rows pass 2, and the trial checkout passes 1.
                                activity.findViewById(R.id.lifetime2gov).setOnClickListener(new ProductBuyListener(activity, selectedSkuDetails[0], 0));
                                TextView checkout = activity.findViewById(R.id.checkout_lifetime2gov);
                                checkout.setText(activity.getString(R.string.sum));
                                checkout.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Throwable ignore) {
                    }
                    try {
                        if (sku.equals("quatavo.sub.lifetime.dual.v1")) {
                            TextView price = activity.findViewById(R.id.price1);
                            // Lifetime Pro row: same pattern as above without any upgrade swap;
                            // already owning it shows the purchased text and attaches no buy
                            // action.
                            if (currentPlan == SubscriptionType.Lifetime && currentTier == PlanTier.Pro) {
                                price.setText(activity.getString(R.string.payPurchased));
                            } else {
                                price.setText(formattedPrice);
                                activity.findViewById(R.id.lifetime).setOnClickListener(new ProductBuyListener(activity, skuDetails, 0));
                                TextView checkout = activity.findViewById(R.id.checkout_lifetime);
                                checkout.setText(activity.getString(R.string.sum));
                                checkout.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Throwable ignore) {
                    }
                    try {
                        if (sku.equals("quatavo.sub.year.gov.dual.v1")) {
                            // Yearly Gov row: its parent is hidden only when the current plan is
                            // already Year Gov; otherwise it is shown with price9 and a buy
                            // action.
                            if (currentPlan == SubscriptionType.Year && currentTier == PlanTier.Gov) {
                                ViewGroup parent = (ViewGroup) activity.findViewById(R.id.year2gov).getParent();
                                parent.setVisibility(View.GONE);
                            } else {
                                ViewGroup parent = (ViewGroup) activity.findViewById(R.id.year2gov).getParent();
                                parent.setVisibility(View.VISIBLE);
                                ((TextView) activity.findViewById(R.id.price9)).setText(formattedPrice);
                                activity.findViewById(R.id.year2gov).setOnClickListener(new ProductBuyListener(activity, skuDetails, 2));
                            }
                        }
                    } catch (Throwable ignore) {
                    }
                    try {
                        if (sku.equals("quatavo.sub.year.dual.v1")) {
                            // Only digits and dots are kept for the savings math, so "$39.99"
                            // becomes "39.99"; this happens before any visibility decision, so a
                            // hidden row still contributes its price.
                            yearPriceRaw = formattedPrice.replaceAll("[^\\d.]", "");
                            try {
                                boolean applyTrial = false;
                                // The trial hint needs the "trial" preference (default true) and
                                // not manage mode. It also needs an offer whose id is "freetrial" or
                                // whose tags contain it.
                                if (activity.preferences.preferences.getBoolean("trial", true) && !activity.manageMode && offers != null) {
                                    for (ProductDetails.SubscriptionOfferDetails offer : offers) {
                                        // Offers with a null id are skipped even if their tags
                                        // contain "freetrial".
                                        if (offer.getOfferId() != null && (offer.getOfferId().equals("freetrial") || offer.getOfferTags().contains("freetrial"))) {
                                            applyTrial = true;
                                            break;
                                        }
                                    }
                                }
                                // Visibility and tag are set together; ProductItemBinder later
                                // reads this Boolean tag to decide whether the trial hint appears
                                // on the first page.
                                activity.findViewById(R.id.trial).setVisibility(applyTrial ? View.VISIBLE : View.GONE);
                                activity.findViewById(R.id.trial).setTag(applyTrial);
                                ((TextView) activity.findViewById(R.id.noAds_trial)).setText(String.format(activity.getString(R.string.paynoAdsTrial), formattedPrice));
                                ((TextView) activity.findViewById(R.id.checkout_trial)).setText(String.format(activity.getString(R.string.payCheckoutTrial), formattedPrice));
                            } catch (Throwable ignore) {
                                // Any failure in the trial setup hides the hint and tags it false,
                                // so the tag is still a Boolean afterwards.
                                activity.findViewById(R.id.trial).setVisibility(View.GONE);
                                activity.findViewById(R.id.trial).setTag(false);
                            }
                            // The yearly Pro row is hidden when the current plan is Year Pro, or
                            // in manage mode when it is Lifetime Pro; otherwise it shows price7
                            // and gets two buy actions, one on the row itself and one on the trial
                            // checkout.
                            if (!(currentPlan == SubscriptionType.Year && currentTier == PlanTier.Pro) &&
                                    !(activity.manageMode && currentPlan == SubscriptionType.Lifetime && currentTier == PlanTier.Pro)) {
                                ViewGroup parent = (ViewGroup) activity.findViewById(R.id.year).getParent();
                                parent.setVisibility(View.VISIBLE);
                                ((TextView) activity.findViewById(R.id.price7)).setText(formattedPrice);
                                activity.findViewById(R.id.year).setOnClickListener(new ProductBuyListener(activity, skuDetails, 2));
                                activity.findViewById(R.id.checkout_yearTrial).setOnClickListener(new ProductBuyListener(activity, skuDetails, 1));
                            } else {
                                ViewGroup parent = (ViewGroup) activity.findViewById(R.id.year).getParent();
                                parent.setVisibility(View.GONE);
                            }
                        }
                    } catch (Throwable ignore) {
                    }
                    try {
                        if (sku.equals("quatavo.sub.3month.dual.v1")) {
                            threeMonthPriceRaw = formattedPrice.replaceAll("[^\\d.]", "");
                            // && binds tighter than ||, so the row hides for a current Month3 Pro
                            // plan, or in manage mode for a current Year or Lifetime Pro plan.
                            if (currentPlan == SubscriptionType.Month3 && currentTier == PlanTier.Pro ||
                                    (activity.manageMode && (currentPlan == SubscriptionType.Year || currentPlan == SubscriptionType.Lifetime) && currentTier == PlanTier.Pro)) {
                                ((ViewGroup) activity.findViewById(R.id.month3).getParent()).setVisibility(View.GONE);
                            } else {
                                ((ViewGroup) activity.findViewById(R.id.month3).getParent()).setVisibility(View.VISIBLE);
                                ((TextView) activity.findViewById(R.id.price5)).setText(formattedPrice);
                                activity.findViewById(R.id.month3).setOnClickListener(new ProductBuyListener(activity, skuDetails, 2));
                            }
                        }
                    } catch (Throwable ignore) {
                    }
                    try {
                        if (sku.equals("quatavo.sub.month.dual.v1")) {
                            monthlyPriceRaw = formattedPrice.replaceAll("[^\\d.]", "");
                            // Same rule as the three-month row, extended: the row hides for a
                            // current Month Pro plan, and in manage mode also for a current
                            // Month3, Year or Lifetime Pro plan.
                            if (currentPlan == SubscriptionType.Month && currentTier == PlanTier.Pro ||
                                    (activity.manageMode && (currentPlan == SubscriptionType.Month3 || currentPlan == SubscriptionType.Year || currentPlan == SubscriptionType.Lifetime) && currentTier == PlanTier.Pro)) {
                                ((ViewGroup) activity.findViewById(R.id.month).getParent()).setVisibility(View.GONE);
                            } else {
                                ((ViewGroup) activity.findViewById(R.id.month).getParent()).setVisibility(View.VISIBLE);
                                ((TextView) activity.findViewById(R.id.price4)).setText(formattedPrice);
                                activity.findViewById(R.id.month).setOnClickListener(new ProductBuyListener(activity, skuDetails, 2));
                            }
                        }
                    } catch (Throwable ignore) {
                    }
                }
                // Savings of the yearly plan compared to paying 3-monthly or monthly for a year
                try {
                    TextView off1 = activity.findViewById(R.id.price6off);
                    TextView offYear = activity.findViewById(R.id.price8off);
                    // Example: monthly 4.99, three-month 12.99, year 39.99. Four three-month
                    // payments make 51.96, so off1 shows "- 23%" (11.97 × 100 / 51.96 ≈ 23.04);
                    // twelve monthly payments make 59.88, so offYear shows "- 33%" (19.89 × 100 /
                    // 59.88 ≈ 33.22). If any of the three prices is missing, both labels are
                    // hidden.
                    if (!monthlyPriceRaw.isEmpty() && !threeMonthPriceRaw.isEmpty() && !yearPriceRaw.isEmpty()) {
                        double monthly = Double.parseDouble(monthlyPriceRaw);
                        double threeMonths = Double.parseDouble(threeMonthPriceRaw);
                        double year = Double.parseDouble(yearPriceRaw);
                        // The three-month saving is hidden for a current Month3 plan, and the
                        // monthly saving for a current Year plan, whatever the tier.
                        if (currentPlan != SubscriptionType.Month3) {
                            double threeMonthYearly = threeMonths * 4;
                            off1.setText("- " + Math.round(((threeMonthYearly - year) * 100) / threeMonthYearly) + "%");
                            off1.setVisibility(View.VISIBLE);
                        } else {
                            off1.setVisibility(View.GONE);
                        }
                        if (currentPlan != SubscriptionType.Year) {
                            double monthlyYearly = monthly * 12;
                            offYear.setText("- " + Math.round(((monthlyYearly - year) * 100) / monthlyYearly) + "%");
                            offYear.setVisibility(View.VISIBLE);
                        } else
                            offYear.setVisibility(View.GONE);
                    } else {
                        off1.setVisibility(View.GONE);
                        offYear.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    // A price that does not parse, such as one with two dots, throws before either
                    // label is changed, and the exception is only printed.
                    e.printStackTrace();
                }
                // Shown only after all rows are processed; rows whose products were absent or
                // failed keep their layout defaults.
                activity.findViewById(R.id.scrollView_purchase).setVisibility(View.VISIBLE);
            } else activity.showError(1002);
        } else activity.showError(billingResult.getResponseCode());
    }
}
