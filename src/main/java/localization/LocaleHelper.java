package localization;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;

import java.util.Locale;

/**
 * The app's UI language: the one picked in SettingsGeneral (kept by AppCompat as the
 * application locale), else the device language.
 */
public final class LocaleHelper {
    public static Locale getLocale() {
        LocaleListCompat locales = AppCompatDelegate.getApplicationLocales();
        return locales.isEmpty() ? Locale.getDefault() : locales.get(0);
    }

    public static String getLanguage() {
        return getLocale().getLanguage();
    }

    /** Switches the app to the language; AppCompat recreates the open activities. */
    public static void setLanguage(String language) {
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(language));
    }
}
