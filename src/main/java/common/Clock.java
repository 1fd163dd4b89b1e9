package common;

import java.util.Locale;

/**
 * Locale helper of the date and number formats.
 */
public final class Clock {

    public static Locale getLocale() {
        return Locale.getDefault();
    }
}
