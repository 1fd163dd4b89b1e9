package helpers;

import java.util.Locale;

/**
 * Helpers of the breach worker: E and t are applied to hidden strings, s gives the locale of its
 * date parsing.
 */
public final class Clock {

    // Hands back what it is given: nothing is decoded here (see SERVERS.md).
    public static String E(String value) {
        return value;
    }

    // Hands back what it is given: nothing is decoded here (see SERVERS.md).
    public static String t(String value) {
        return value;
    }

    public static Locale s() {
        return common.Clock.getLocale();
    }
}
