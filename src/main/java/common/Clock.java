package common;

import java.util.Locale;

/**
 * Locale helper of the date and number formats.
 */
public final class Clock {

    public static Locale getLocale() {
        return Locale.getDefault();
    }

    /** The UI language code, such as "en" or "de"; "en" when none is set. */
    public static String getLanguage() {
        String language = getLocale().getLanguage();
        return language.isEmpty() ? "en" : language;
    }
}
