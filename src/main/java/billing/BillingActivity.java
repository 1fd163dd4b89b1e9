/*
 * Keeps the user's plan as a SubscriptionType and a PlanTier, each stored as Gson JSON through
 * AppPreferences, and derives the paid, Gov and lifetime checks from them. checkLicenseThenRun
 * connects a BillingClient and queries subscriptions and then one-time products into one list.
 * Once both queries have answered, it closes the connection, stores the best plan found and runs
 * the caller's listener. Each screen re-reads isPremium and isLicensed from the stored plan on
 * create and on resume, so a plan stored while the screen was paused shows when it returns.
 */
package billing;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.renneza.quatavo.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Screens that show or depend on the plan. The plan is what Google Play reports as bought: it is
 * stored under "subscription" and "upgrade" and re-read from the store by checkLicenseThenRun.
 */
public class BillingActivity extends BaseActivity {

    /**
     * storePlan searches Gov before Pro, so Gov wins when products of both tiers are owned.
     */
    public enum PlanTier {
        Pro, Gov
    }

    public enum SubscriptionType {
        None(R.string.subscription_none),
        Month(R.string.subscription_month),
        Month3(R.string.subscription_month3),
        Year(R.string.subscription_year),
        Lifetime(R.string.subscription_lifetime);

        /**
         * The string resource id of the plan's display name.
         */
        private final int readable;

        SubscriptionType(int readable) {
            this.readable = readable;
        }

        public int getReadable() {
            return readable;
        }

        /** The Play product ids that grant this subscription type in this tier. */
        public static Collection<String> getSKU(SubscriptionType type, PlanTier tier) {
            // Gov has products only for Lifetime, including the Pro-to-Gov upgrade, and for Year.
            // Its month types get an empty list, which can never match a purchase.
            if (tier == PlanTier.Gov) {
                switch (type) {
                    case Lifetime:
                        return Arrays.asList("quatavo.sub.lifetime.gov.dual.v1", "quatavo.sub.lifetime.upgradepro2gov.dual.v1");
                    case Year:
                        return Collections.singletonList("quatavo.sub.year.gov.dual.v1");
                    default:
                        return Collections.emptyList();
                }
            }
            // Pro has a product for each paid type, while None gets an empty list.
            switch (type) {
                case Lifetime:
                    return Collections.singletonList("quatavo.sub.lifetime.dual.v1");
                case Year:
                    return Collections.singletonList("quatavo.sub.year.dual.v1");
                case Month3:
                    return Collections.singletonList("quatavo.sub.3month.dual.v1");
                case Month:
                    return Collections.singletonList("quatavo.sub.month.dual.v1");
                default:
                    return Collections.emptyList();
            }
        }
    }

    public boolean isPremium, isLicensed, hasBillingAccess, subscriptionInfoHidden;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both flags get the same value: any stored type other than None counts as paid.
        isPremium = isLicensed = isPaid(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPremium = isLicensed = isPaid(this);
    }

    public static SubscriptionType getSubscriptionType(Context context) {
        // With nothing stored yet, for example before the first store check, the type reads as
        // None.
        SubscriptionType type = new AppPreferences(context).getObject("subscription", SubscriptionType.class);
        return type == null ? SubscriptionType.None : type;
    }

    public static PlanTier getPlanCategory(Context context) {
        PlanTier tier = new AppPreferences(context).getObject("upgrade", PlanTier.class);
        // An unset tier reads as Pro; isGovPlan only considers the tier when the plan is paid.
        return tier == null ? PlanTier.Pro : tier;
    }

    public static boolean isPaid(Context context) {
        return getSubscriptionType(context) != SubscriptionType.None;
    }

    public static boolean isGovPlan(Context context) {
        return isPaid(context) && getPlanCategory(context) == PlanTier.Gov;
    }

    public static boolean isLifetimePlan(Context context) {
        return getSubscriptionType(context) == SubscriptionType.Lifetime;
    }

    /** Business plans come only with an account licence; a store purchase is never one. */
    public static boolean isBusinessPlan(Context context) {
        return false;
    }

    /**
     * Asks Google Play for the purchases (subscriptions and one-time products), stores the plan
     * they grant (none when nothing is bought), then calls done.onClick(null). When the store
     * cannot be reached the stored plan stays as it is. The two flags are kept as the callers
     * pass them; the store is asked the same way for all.
     */
    public static void checkLicenseThenRun(Context context, boolean firstTry, boolean sync, View.OnClickListener done) {
        // The application context is used because the callbacks can arrive after the calling
        // screen is gone.
        final Context appContext = context.getApplicationContext();
        // The purchases-updated listener is empty because this client only queries purchases and
        // never starts one.
        final BillingClient client = BillingClient.newBuilder(appContext).setListener((result, purchases) -> {
        }).enablePendingPurchases().build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // When setup fails, the stored plan is left as it is, but done still runs so the
                // caller can continue.
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    client.endConnection();
                    if (done != null) done.onClick(null);
                    return;
                }
                final List<Purchase> owned = new ArrayList<>();
                // The one-time query starts only after the subscription query has answered. Both
                // add to the shared owned list in turn, so storePlan sees everything bought.
                queryPurchases(client, BillingClient.ProductType.SUBS, owned, () ->
                        queryPurchases(client, BillingClient.ProductType.INAPP, owned, () -> {
                            client.endConnection();
                            storePlan(appContext, owned);
                            if (done != null) done.onClick(null);
                        }));
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private static void queryPurchases(BillingClient client, String productType, List<Purchase> owned, Runnable next) {
        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(productType).build(), (result, purchases) -> {
            // A failed query adds nothing, but next still runs, so a failure for one product type
            // does not block the other.
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null)
                owned.addAll(purchases);
            next.run();
        });
    }

    /** Stores the highest plan the purchased products grant: Gov before Pro, longer before shorter. */
    private static void storePlan(Context context, List<Purchase> owned) {
        ArrayList<String> products = new ArrayList<>();
        // Purchases that are pending or in any other non-purchased state are left out. One
        // purchase can carry several product ids.
        for (Purchase purchase : owned)
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) products.addAll(purchase.getProducts());
        AppPreferences preferences = new AppPreferences(context);
        SubscriptionType[] types = {SubscriptionType.Lifetime, SubscriptionType.Year, SubscriptionType.Month3, SubscriptionType.Month};
        // Tiers and types are tried best first, and the first match is stored and ends the search.
        // For example, owning quatavo.sub.year.dual.v1 and quatavo.sub.lifetime.gov.dual.v1 stores
        // Lifetime with Gov.
        for (PlanTier tier : new PlanTier[]{PlanTier.Gov, PlanTier.Pro}) {
            for (SubscriptionType type : types) {
                if (!Collections.disjoint(products, SubscriptionType.getSKU(type, tier))) {
                    preferences.putObject(type, "subscription");
                    preferences.putObject(tier, "upgrade");
                    // A matched purchase also sets trial to false.
                    preferences.putBoolean("trial", false);
                    return;
                }
            }
        }
        // With no match, only the type is reset and the old tier stays stored. isGovPlan ignores
        // that tier once the type is None.
        preferences.putObject(SubscriptionType.None, "subscription");
    }
}
