/*
 * Holds one device's licence activation as plain fields and derives facts from them: the licence
 * kind named by the type string, whether an expiry is set, and the whole days left. getEmail,
 * getId and getUserId all return the email field. getKey and getIdentifier both return key.
 */
package model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The licence activation of this device (JSON in "user_activation"). The e-mail field holds the
 * activation id, which is sent back as "id" / "activationId".
 */
public final class AccountInfo {
    public String email;
    public String userId;
    public String key;
    public String token;
    public String product;
    public String type;
    public String name;
    public String expires;
    public String version;
    public boolean trial;
    public boolean active;

    public AccountInfo(String email, String userId, String key, String token, String product, String type,
                       String name, String expires, String version, boolean trial, boolean active) {
        this.email = email;
        this.userId = userId;
        this.key = key;
        this.token = token;
        this.product = product;
        this.type = type;
        this.name = name;
        this.expires = expires;
        this.version = version;
        this.trial = trial;
        this.active = active;
    }

    public String getEmail() {
        return email;
    }

    public String getId() {
        return email;
    }

    public boolean hasEmail() {
        return email != null && !email.isEmpty();
    }

    public boolean hasToken() {
        return token != null && !token.isEmpty();
    }

    /** The activation id, matched against a listed device activation. */
    public String getUserId() {
        return email;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getExpiryDate() {
        return expires;
    }

    public String getIdentifier() {
        return key;
    }

    public boolean isLifetime() {
        // A null or empty expiry means the activation never expires, so hasExpired returns false
        // for it.
        return expires == null || expires.isEmpty();
    }

    /**
     * Type checks ignore case, so "GPLAY" counts as Google Play; a null type matches none of the
     * three.
     */
    public boolean isSubscription() {
        return "subscription".equalsIgnoreCase(type);
    }

    public boolean isFree() {
        return "free".equalsIgnoreCase(type);
    }

    public boolean isGooglePlay() {
        return "gplay".equalsIgnoreCase(type);
    }

    /**
     * Whole days from now until the expiry date (yyyyMMdd or yyyy-MM-dd'T'HH:mm:ss.SSS, local
     * time); negative once it has passed.
     */
    public long getRemainingDays() {
        try {
            // Exactly 8 characters selects the compact date form; any other length uses the long
            // form with milliseconds.
            String pattern = expires.length() == 8 ? "yyyyMMdd" : "yyyy-MM-dd'T'HH:mm:ss.SSS";
            Date date = new SimpleDateFormat(pattern, Locale.US).parse(expires);
            // toDays truncates toward zero, so 36 hours ahead gives 1 and 12 hours past gives 0,
            // not -1. A date-only expiry is parsed as the start of its day, so it turns negative
            // only 24 hours after that start.
            return TimeUnit.MILLISECONDS.toDays(date.getTime() - System.currentTimeMillis());
        } catch (Exception e) {
            // A null expiry, or a string neither pattern parses, ends here. Long.MAX_VALUE then
            // counts as never expiring.
            return Long.MAX_VALUE;
        }
    }

    public boolean hasExpired() {
        // Checking isLifetime first means a missing expiry never reaches getRemainingDays.
        return !isLifetime() && getRemainingDays() < 0;
    }
}
