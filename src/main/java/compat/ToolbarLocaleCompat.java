/*
 * Static forwarding helpers for locale lists, toolbar title margins, job content triggers, HTML
 * text, default-network callbacks, quick settings tiles and futures, each making one call and
 * holding no state. Tile state set here or by DateFormatCompat.setTileUnavailable reaches the
 * system only after updateTile is called.
 */
package compat;

import android.app.job.JobInfo;
import android.icu.util.TimeZone;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.LocaleList;
import android.security.NetworkSecurityPolicy;
import android.service.quicksettings.Tile;
import android.text.Html;
import android.text.Spanned;
import android.widget.Toolbar;


import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Function;


public final class ToolbarLocaleCompat {
    public static int getLocaleCount(LocaleList localeList) {
        return localeList.size();
    }

    public static int getToolbarMarginStart(Toolbar toolbar) {
        return toolbar.getTitleMarginStart();
    }

    public static JobInfo.TriggerContentUri createTriggerContentUri(Uri uri, int i) {
        return new JobInfo.TriggerContentUri(uri, i);
    }

    public static TimeZone getUtcTimeZone() {
        // For unrecognized IDs, ICU returns its unknown zone instead of null; UTC is a recognized
        // ID.
        return TimeZone.getTimeZone("UTC");
    }

    public static Spanned fromHtmlText(String str) {
        // Compact mode separates block-level elements with a single newline instead of a blank
        // line.
        return Html.fromHtml(str, Html.FROM_HTML_MODE_COMPACT);
    }

    public static Class getConsumerClass() {
        return Consumer.class;
    }

    public static Object computeValueIfAbsent(HashMap hashMap, String str, Function hashSetFactory) {
        // The factory runs only when the key is absent or mapped to null; its result is stored and
        // returned, and a null result stores nothing.
        return hashMap.computeIfAbsent(str, hashSetFactory);
    }

    public static Locale getLocaleAt(LocaleList localeList, int i) {
        return localeList.get(i);
    }

    public static void doNothing() {
    }

    public static void setContentUpdateDelay(JobInfo.Builder builder, long j) {
        builder.setTriggerContentUpdateDelay(j);
    }

    public static void registerDefaultNetwork(ConnectivityManager connectivityManager, ConnectivityManager.NetworkCallback callback) {
        // The callback stays registered until it is unregistered, and it follows whichever network
        // is currently the system default.
        connectivityManager.registerDefaultNetworkCallback(callback);
    }

    public static void setDefaultLocales(LocaleList localeList) {
        LocaleList.setDefault(localeList);
    }

    public static void setTileActive(Tile tile) {
        // State 2 is Tile.STATE_ACTIVE.
        tile.setState(2);
    }

    public static void completeFuture(CompletableFuture completer, Object obj) {
        completer.complete(obj);
    }

    public static boolean isCleartextPermitted(NetworkSecurityPolicy networkSecurityPolicy, String str) {
        return networkSecurityPolicy.isCleartextTrafficPermitted(str);
    }

    public static boolean localeListEquals(Object obj, LocaleList localeList) {
        // The list is the receiver of equals, so a null obj returns false instead of throwing.
        return localeList.equals(obj);
    }

    public static int getToolbarMarginBottom(Toolbar toolbar) {
        return toolbar.getTitleMarginBottom();
    }

    public static void updateTile(Tile tile) {
        tile.updateTile();
    }
}
