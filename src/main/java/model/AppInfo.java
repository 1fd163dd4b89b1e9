/*
 * Describes one licence of the account, with its product, source and device activations, and
 * derives its status. isEnabled combines the active, revoked and suspended flags with the expiry
 * date. The product, source, activation and name getters never return null. Several getters read
 * the same field: getShortKey and getKey, getExpirationDate and getExpiryDate, isLifetime and
 * isPermanent.
 */
package model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * One licence of the account, as GetAllCurrentUserLicenses lists it. Dates are local
 * yyyy-MM-dd'T'HH:mm:ss(.SSS); a licence without an expiration date is permanent.
 */
public final class AppInfo {
    public String shortKey;
    public String expirationDate;
    public boolean active;
    public boolean revoked;
    public boolean suspended;
    public int maxActivations;
    public Product product;
    public Source source;
    public ArrayList<DeviceActivation> activations;

    public String getShortKey() {
        return shortKey;
    }

    public String getKey() {
        return shortKey;
    }

    public String getName() {
        return product == null ? "" : product.getName();
    }

    public Product getProduct() {
        // A missing product gives a new empty Product on each call, so values set on it are not
        // kept in this licence.
        return product == null ? new Product() : product;
    }

    public Source getSource() {
        return source == null ? new Source() : source;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isRevoked() {
        return revoked;
    }

    public boolean isSuspended() {
        return suspended;
    }

    /** Usable: active, neither revoked nor suspended, and not expired. */
    public boolean isEnabled() {
        // An expiry that can't be parsed gives Long.MAX_VALUE days and leaves the licence enabled.
        // A licence that expired 12 hours ago still truncates to 0 days and also stays enabled.
        return active && !revoked && !suspended && (!hasExpiry() || getRemainingDays() >= 0);
    }

    public boolean hasExpiry() {
        return expirationDate != null && !expirationDate.isEmpty();
    }

    public boolean isLifetime() {
        return !hasExpiry();
    }

    public boolean isPermanent() {
        return !hasExpiry();
    }

    /** No limit on the number of devices. */
    public boolean isUnlimited() {
        // Zero and negative counts both mean no device limit.
        return maxActivations <= 0;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public String getExpiryDate() {
        return expirationDate;
    }

    public long getRemainingDays() {
        try {
            // The pattern without milliseconds is exactly 19 characters long, so any longer
            // string, such as a 23-character value ending in .SSS, is read with milliseconds.
            // Strings of 19 or fewer characters use the shorter pattern.
            String pattern = expirationDate.length() > 19 ? "yyyy-MM-dd'T'HH:mm:ss.SSS" : "yyyy-MM-dd'T'HH:mm:ss";
            Date date = new SimpleDateFormat(pattern, Locale.US).parse(expirationDate);
            return TimeUnit.MILLISECONDS.toDays(date.getTime() - System.currentTimeMillis());
        } catch (Exception e) {
            // A null expiry makes length() throw, and that case lands here too, giving
            // Long.MAX_VALUE.
            return Long.MAX_VALUE;
        }
    }

    public int getMaxActivations() {
        return maxActivations;
    }

    public ArrayList<DeviceActivation> getActivations() {
        // A null list returns a new empty list, so adding to the result does not add activations
        // to this licence.
        return activations == null ? new ArrayList<>() : activations;
    }

    public static final class Product {
        public String id;
        public String name;
        public String packageName;
        public String iconUrl;

        public String getId() { return id; }
        /**
         * A null name reads as an empty string, so the outer getName never returns null.
         */
        public String getName() { return name == null ? "" : name; }
        public String getPackageName() { return packageName; }
        public String getIconUrl() { return iconUrl; }
    }

    public static final class Source {
        public String name;

        public String getName() { return name == null ? "" : name; }
    }
}
