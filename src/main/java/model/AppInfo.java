package model;

import java.util.ArrayList;

/**
 * One licence of the account, as GetAllCurrentUserLicenses lists it.
 */
public final class AppInfo {
    public String shortKey;
    public Product product;

    public String getShortKey() {
        return shortKey;
    }

    public String getKey() {
        return shortKey;
    }

    public Product getProduct() {
        return product;
    }

    public static final class Product {
        public String id;
        public String name;
        public String packageName;
        public String iconUrl;

        public String getId() { return id; }
        public String getName() { return name; }
        public String getPackageName() { return packageName; }
        public String getIconUrl() { return iconUrl; }
    }
}
