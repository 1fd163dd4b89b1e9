/*
 * Builds the screen for buying or managing a Play Billing plan, with PRO and GOV plan tabs, a card
 * for the current subscription and an error panel. onCreate reads the intent and the stored plan,
 * sets up the tabs and panels, and then either shows an error or calls initBilling. The connection
 * answer goes to BillingListener, which either lists owned subscriptions (manage mode) or queries
 * the product catalogue through listener classes that hold a reference back to this activity.
 * launchPurchase and launchUpgrade start the Play purchase flow, and showError replaces the main
 * panel with the error panel.
 */
package com.renneza.quatavo.activity.settings;

import work.ShowErrorRunnable;
import app.settings.listeners.PurchaseUpdateListener;

import app.util.AndroidUtils;

import app.settings.listeners.BillingResultHandler;
import app.settings.listeners.OwnedSubscriptionsListener;
import listeners.ButtonClickListener;
import app.settings.listeners.ProductItemBinder;

import billing.BillingActivity;

import listeners.ManageSubscriptionClickListener;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.renneza.quatavo.R;
import com.renneza.quatavo.utility.FragmentUpgradeVersion;
import com.renneza.quatavo.utility.adapter.TitledFragmentAdapter;
import com.renneza.quatavo.utility.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class SettingsInApp extends BillingActivity {
    public static final int defaultCode = 0;
    /* Activity logic */
    public BillingClient billingClient;
    /**
     * Set in onCreate from isGovPlan; it decides which plan tabs are built and how the
     * current-plan card is coloured and labelled.
     */
    public boolean isGov = false;
    /**
     * Read from the "manageMode" intent extra; on billing setup it decides between querying owned
     * subscriptions and querying the product catalogue.
     */
    public boolean manageMode = false;

    /* Errors */
    public String errorMessage = "";
    // Acknowledges bought products; its answer changes nothing on this screen.
    public final AcknowledgePurchaseResponseListener acknowledgeListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult result) {
        }
    };

    /**
     * endConnection sits in a catch-all so that teardown never fails, even if billing was never
     * started and the client stays null.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        try {
            if (billingClient != null) billingClient.endConnection();
        } catch (Throwable ignored) {}
    }

    /**
     * billingClient must be assigned before startConnection, because BillingListener reads it back
     * from the activity when setup finishes.
     */
    public final void initBilling() {
        billingClient = BillingClient.newBuilder(SettingsInApp.this).setListener(new PurchaseUpdateListener(SettingsInApp.this))
                .enablePendingPurchases().build();
        billingClient.startConnection(new BillingListener(this));
    }

    /** Answers the billing connection; all product or purchase queries start here. */
    public static final class BillingListener implements BillingClientStateListener {
        /**
         * Gives the listener access to the activity's billingClient and manageMode, and lets it
         * hand the activity on to the result handlers it creates.
         */
        public final SettingsInApp settingsActivity;

        public BillingListener(SettingsInApp settingsActivity) {
            this.settingsActivity = settingsActivity;
        }

        @Override
        public void onBillingSetupFinished(BillingResult result) {
            SettingsInApp settingsActivity = this.settingsActivity;
            BillingClient billingClient = settingsActivity.billingClient;
            // 0 is the billing library's OK response code; any other code closes the connection
            // and shows an error.
            if (result.getResponseCode() == 0) {
                // The current tier and subscription type are read once and passed to whichever
                // query path runs next.
                PlanTier currentlySubscribedVersion = getPlanCategory(settingsActivity);
                SubscriptionType currentlySubscribedTo = getSubscriptionType(settingsActivity);
                if (settingsActivity.manageMode) {
                    // In manage mode only "subs" purchases are queried, and
                    // OwnedSubscriptionsListener gets the plan state read above.
                    billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("subs").build(),
                            new OwnedSubscriptionsListener(this, currentlySubscribedTo, currentlySubscribedVersion));
                } else {
                    queryProducts(currentlySubscribedTo, currentlySubscribedVersion);
                }
            } else {
                try {
                    if (billingClient != null) billingClient.endConnection();
                } catch (Throwable ignored) {}
                // The error is shown through runOnUiThread, so the views are changed on the UI
                // thread.
                settingsActivity.runOnUiThread(new ShowErrorRunnable(this, 3, result));
            }
        }

        @Override
        public void onBillingServiceDisconnected() {

        }

        /**
         * A product-details query takes products of a single type, so the lifetime "inapp" IDs and
         * the "subs" IDs go in separate lists. Only the in-app list is queried here. The
         * subscription list and the current plan state go to BillingResultHandler with the in-app
         * result.
         */
        public final void queryProducts(SubscriptionType currentlySubscribedTo, PlanTier currentlySubscribedVersion) {
            List<QueryProductDetailsParams.Product> inAppProducts = new ArrayList<>();
            for (String productId : new String[]{"quatavo.sub.lifetime.dual.v1", "quatavo.sub.lifetime.gov.dual.v1",
                    "quatavo.sub.lifetime.upgradepro2gov.dual.v1"}) {
                inAppProducts.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType("inapp").build());
            }

            ArrayList<QueryProductDetailsParams.Product> subProducts = new ArrayList<>();
            for (String productId : new String[]{"quatavo.sub.month.dual.v1", "quatavo.sub.3month.dual.v1",
                    "quatavo.sub.year.dual.v1", "quatavo.sub.year.gov.dual.v1"}) {
                subProducts.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType("subs").build());
            }
            settingsActivity.billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(inAppProducts).build(),
                    new BillingResultHandler(this, subProducts, currentlySubscribedTo, currentlySubscribedVersion));
        }
    }

    @SuppressLint("SetTextI18n")
    public final void showError(int errorCode) {
        try {
            if (billingClient != null) billingClient.endConnection();
        } catch (Throwable ignored) {
        }
        TextView title = findViewById(R.id.error_title);
        TextView error = findViewById(R.id.error_text);
        switch (errorCode) {
            case -3:
            case -2:
            case -1:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 12:
            case 1002:
                title.setText(getString(R.string.error_serverunavailable_title));
                error.setText(getString(R.string.error_serverunavailable_description) + " (E=" + errorCode + ")");

                findViewById(R.id.content_settings_inapp_main).setVisibility(View.GONE);
                findViewById(R.id.content_settings_inapp_error).setVisibility(View.VISIBLE);
                break;
            default:
                title.setText(getString(R.string.error_title));
                error.setText(getString(R.string.error_description) + " (E=" + errorCode + ")");

                findViewById(R.id.content_settings_inapp_main).setVisibility(View.GONE);
                findViewById(R.id.content_settings_inapp_error).setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * An "inapp" product is sent without an offer token. A subscription needs a non-empty token,
     * and an empty one throws IllegalArgumentException, which the catch below turns into the
     * billing-failure toast just like any other exception.
     */
    public final void launchPurchase(ProductDetails skuDetails, String offerToken) {
        try {
            List<BillingFlowParams.ProductDetailsParams> productList = new ArrayList<>();
            if (skuDetails.getProductType().equals("inapp")) {
                productList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(skuDetails).build());
            } else {
                if (TextUtils.isEmpty(offerToken)) {
                    throw new IllegalArgumentException("offerToken can not be empty");
                }
                productList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(skuDetails).setOfferToken(offerToken).build());
            }
            BillingFlowParams flowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productList).build();
            int result = billingClient.launchBillingFlow(SettingsInApp.this, flowParams).getResponseCode();
            // 7 is the library's ITEM_ALREADY_OWNED response, so instead of buying again the
            // license is checked again.
            if (result == 7)
                checkLicenseThenRun(SettingsInApp.this, true, false, null);
        } catch (Exception e) {
            AndroidUtils.ToastHelper.showToast(this, getString(R.string.billing_billingfailure));
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unused")
    public final void launchUpgrade(ProductDetails skuDetails, String offerToken, String oldPurchaseToken, int mode) {
        try {
            List<BillingFlowParams.ProductDetailsParams> productList = new ArrayList<>();
            if (skuDetails.getProductType().equals("inapp")) {
                productList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(skuDetails).build());
            } else {
                if (TextUtils.isEmpty(offerToken)) {
                    throw new IllegalArgumentException("offerToken can not be empty");
                }
                productList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(skuDetails).setOfferToken(offerToken).build());
            }
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productList)
                    .setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                            .setOldPurchaseToken(oldPurchaseToken).setSubscriptionReplacementMode(mode).build()).build();
            int result = billingClient.launchBillingFlow(SettingsInApp.this, billingFlowParams).getResponseCode();
            if (result == 7)
                checkLicenseThenRun(SettingsInApp.this, true, false, null);
        } catch (Exception e) {
            AndroidUtils.ToastHelper.showToast(this, getString(R.string.billing_billingfailure));
            e.printStackTrace();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_inapp);

        // The toolbar title and most panel visibility below depend on this flag.
        manageMode = getIntent().getBooleanExtra("manageMode", false);
        AndroidUtils.ToolbarHelper.setupToolbar(this, getString(!manageMode ? R.string.settings_upgrade : R.string.settings_manageinapp), null);
        // The default of -1 means no notification is cancelled; any id of 0 or more is cancelled.
        int notification = getIntent().getIntExtra("notification_id", -1);
        if (notification >= 0)
            NotificationManagerCompat.from(this).cancel(notification);

        // Both content panels start hidden. The loading panel is shown next, and showError reveals
        // the error panel later if needed.
        findViewById(R.id.content_settings_inapp_main).setVisibility(View.GONE);
        findViewById(R.id.content_settings_inapp_error).setVisibility(View.GONE);

        // When this returns true, onCreate stops before any listeners are attached or billing is
        // started.
        if (requireAuthentication(2)) return;

        isGov = BillingActivity.isGovPlan(this);

        findViewById(R.id.content_settings_inapp_loading).setVisibility(View.VISIBLE);
        findViewById(R.id.upgrade_yearly).setOnClickListener(new ButtonClickListener(this, 1));
        findViewById(R.id.upgrade_premium).setOnClickListener(new ButtonClickListener(this, 1));

        TitledFragmentAdapter adapter = new TitledFragmentAdapter(getSupportFragmentManager());
        SubscriptionType currentlySubscribedTo = BillingActivity.getSubscriptionType(this);
        // && binds tighter than ||, so the PRO tab is added whenever the screen is not in manage
        // mode, or in manage mode when the plan is neither GOV nor Lifetime. Example: manageMode
        // true, isGov true gives only the GOV tab. The GOV tab below is always added.
        if (!manageMode || !isGov && currentlySubscribedTo != SubscriptionType.Lifetime) {
            FragmentUpgradeVersion fragmentUpgradeVersion = new FragmentUpgradeVersion();
            fragmentUpgradeVersion.version = PlanTier.Pro;
            adapter.fragments.add(fragmentUpgradeVersion);
            adapter.titles.add("PRO");
        }
        FragmentUpgradeVersion fragmentUpgradeVersion = new FragmentUpgradeVersion();
        fragmentUpgradeVersion.version = PlanTier.Gov;
        adapter.fragments.add(fragmentUpgradeVersion);
        adapter.titles.add("GOV");

        ProductItemBinder listener = new ProductItemBinder(this, adapter);
        CustomViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);
        // The limit equals the page count, so every plan page stays alive while the user swipes
        // between them.
        viewPager.setOffscreenPageLimit(adapter.fragments.size());
        viewPager.setClipToPadding(false);
        viewPager.setPadding(AndroidUtils.dpToPx(this, 12.0), 0, AndroidUtils.dpToPx(this, 12.0), 0);
        viewPager.addOnPageChangeListener(listener);
        // The first page is bound by hand because adding the page-change listener does not report
        // the page already shown.
        listener.bindItem(0);
        SmartTabLayout viewPagerTab = findViewById(R.id.viewpagertab);
        viewPagerTab.setViewPager(viewPager);
        // The indicator colour is red when both PRO and GOV tabs exist, and colorPrimary when only
        // GOV is shown.
        viewPagerTab.setSelectedIndicatorColors(ContextCompat.getColor(this, (adapter.fragments.size() == 2) ? R.color.red : R.color.colorPrimary), ContextCompat.getColor(this, R.color.colorPrimary));

        findViewById(R.id.content_settings_inapp_choose).setVisibility(View.VISIBLE);
        // The upgrade cards appear only in manage mode, and the tab pager appears only when
        // buying.
        findViewById(R.id.upgrade_cards).setVisibility(!manageMode ? View.GONE : View.VISIBLE);

        ((TextView) findViewById(R.id.upgrade_yearly_label)).setText(!manageMode ? R.string.upgrade_choose : R.string.upgrade_manage);
        viewPager.setVisibility(!manageMode ? View.VISIBLE : View.GONE);

        // A GOV Lifetime owner in manage mode gets the old-upgrade layout instead, with the
        // choose, manage and loading panels all hidden.
        if (manageMode && isGov && currentlySubscribedTo == BillingActivity.SubscriptionType.Lifetime) {
            findViewById(R.id.content_settings_inapp_choose).setVisibility(View.GONE);
            findViewById(R.id.content_manage_inapp).setVisibility(View.GONE);
            findViewById(R.id.content_settings_inapp_loading).setVisibility(View.GONE);
            findViewById(R.id.layout_upgrade_old).setVisibility(View.VISIBLE);
            findViewById(R.id.launch_upgrade).setOnClickListener(new ButtonClickListener(this, 1));
        } else {
            findViewById(R.id.layout_upgrade_old).setVisibility(View.GONE);
        }

        SubscriptionType subscriptionType = BillingActivity.getSubscriptionType(this);
        // The current-plan card needs both a subscription and subscriptionInfoHidden being false.
        if (subscriptionType != SubscriptionType.None && !subscriptionInfoHidden) {
            findViewById(R.id.card_already_pro).setVisibility(View.VISIBLE);
            TextView type = findViewById(R.id.current_sub_type);
            type.setText(getString(subscriptionType.getReadable()));
            type.setTextColor(ContextCompat.getColor(this, isGov ? R.color.colorPrimary : R.color.red));
            // The readable type is trimmed and the tier appended, giving text of the form "<type>
            // (GOV)".
            type.setText(type.getText().toString().trim() + " (" + (isGov ? "GOV" : "PRO") + ")");
            // A Lifetime purchase has no renewing subscription, so its manage button is hidden.
            findViewById(R.id.current_sub_manage).setVisibility(subscriptionType == SubscriptionType.Lifetime ? View.GONE : View.VISIBLE);
            findViewById(R.id.current_sub_manage).setOnClickListener(new ManageSubscriptionClickListener(this));
        } else {
            findViewById(R.id.card_already_pro).setVisibility(View.GONE);
        }

        // When a patcher is found, billing is never started and billingClient stays null. The null
        // checks in showError and onDestroy cover that case.
        if (AndroidUtils.PackageHelper.hasPatcherInstalled(this)) {
            showError(1001);
        } else {
            initBilling();
        }

        // The close button gets the same listener class as the upgrade buttons, but with code 0.
        findViewById(R.id.app_bar_error_close).setOnClickListener(new ButtonClickListener(this, 0));
    }
}
