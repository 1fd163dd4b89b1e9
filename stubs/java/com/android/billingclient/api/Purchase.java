package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/** Stand-in for Play Billing's purchase record. */
public final class Purchase {

    /**
     * Play Billing also defines UNSPECIFIED_STATE as 0; this stub does not.
     */
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    final String productType;
    private final String productId;
    private final int state;
    private final String token;
    private final boolean acknowledged;

    Purchase(String productType, String productId, int state, String token, boolean acknowledged) {
        this.productType = productType;
        this.productId = productId;
        this.state = state;
        this.token = token;
        this.acknowledged = acknowledged;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public int getPurchaseState() {
        return state;
    }

    public String getPurchaseToken() {
        return token;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
