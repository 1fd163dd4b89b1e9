package app.text;

import java.util.Locale;

/**
 * Helpers AndroidUtils applies to its hidden literals, and the locale of its date format. The
 * literals stay hidden: these members do not decode, each hands back what it is given.
 */
public final class Clock {

    public static String decodePass(String value) {
        return value;
    }

    public static String transformPass(String value) {
        return value;
    }

    public static Locale getLocale() {
        return Locale.getDefault();
    }
}
