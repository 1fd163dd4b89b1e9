package model;

import java.util.Objects;

/**
 * The Google Play purchase stored for the licence request (JSON in "gplay_purchase").
 */
public final class PurchaseRecord {
    public String purchaseToken;
    public String productId;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PurchaseRecord)) return false;
        PurchaseRecord other = (PurchaseRecord) o;
        return Objects.equals(purchaseToken, other.purchaseToken) && Objects.equals(productId, other.productId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(purchaseToken, productId);
    }
}
