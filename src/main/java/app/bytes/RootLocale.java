package app.bytes;

import java.util.Locale;

/**
 * Holds a locale with empty language and country.
 */
public final class RootLocale {
    /**
     * Empty language and country make this equal to Locale.ROOT, the locale-neutral default.
     */
    public static final Locale ROOT = new Locale("", "");
}
