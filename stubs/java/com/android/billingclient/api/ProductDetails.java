package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Play Billing's product: id, type and the offers with their prices. The stand-in
 * store has no products, so it never hands one out.
 */
public final class ProductDetails {
    private final String productId;
    private final String productType;
    private final OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails;
    private final List<SubscriptionOfferDetails> subscriptionOfferDetails;

    /**
     * Built from separate values here; Play Billing builds a product from the store's JSON text.
     */
    ProductDetails(String productId, String productType, OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails,
                   List<SubscriptionOfferDetails> subscriptionOfferDetails) {
        this.productId = productId;
        this.productType = productType;
        this.oneTimePurchaseOfferDetails = oneTimePurchaseOfferDetails;
        this.subscriptionOfferDetails = subscriptionOfferDetails;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimePurchaseOfferDetails;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOfferDetails;
    }

    /**
     * Keeps only the formatted price; Play Billing's offer also gives the amount in micros and the
     * currency code.
     */
    public static final class OneTimePurchaseOfferDetails {
        private final String formattedPrice;

        OneTimePurchaseOfferDetails(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }

    public static final class SubscriptionOfferDetails {
        private final String offerId;
        private final List<String> offerTags;
        private final String offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(String offerId, List<String> offerTags, String offerToken, PricingPhases pricingPhases) {
            this.offerId = offerId;
            this.offerTags = offerTags;
            this.offerToken = offerToken;
            this.pricingPhases = pricingPhases;
        }

        public String getOfferId() {
            return offerId;
        }

        public List<String> getOfferTags() {
            return offerTags;
        }

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> pricingPhaseList;

        PricingPhases(List<PricingPhase> pricingPhaseList) {
            this.pricingPhaseList = pricingPhaseList;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return pricingPhaseList;
        }
    }

    public static final class PricingPhase {
        private final String formattedPrice;

        PricingPhase(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }
}
