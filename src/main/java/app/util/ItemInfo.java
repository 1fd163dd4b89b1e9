package app.util;

/**
 * One companion-product row: icon, name, short description and the product page it links to.
 */
public final class ItemInfo {
    public final int iconRes;
    public final String title;
    public final String description;
    public final String url;

    public ItemInfo(int iconRes, String title, String description, String url) {
        this.iconRes = iconRes;
        this.title = title;
        this.description = description;
        this.url = url;
    }
}
