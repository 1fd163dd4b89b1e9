/*
 * Stateless static helpers for ICU date formatting, locale lists, job content triggers, quick
 * settings tiles, futures and reflection. Each one passes its arguments straight to a single
 * framework or JDK call, so they can be called in any order.
 */
package compat;

import android.app.job.JobInfo;
import android.content.res.Configuration;
import android.icu.text.DateFormat;
import android.icu.text.DisplayContext;
import android.os.LocaleList;
import android.service.quicksettings.Tile;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Toolbar;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;


public final class DateFormatCompat {
    public static int getToolbarMarginTop(Toolbar toolbar) {
        return toolbar.getTitleMarginTop();
    }

    /**
     * The skeleton lists the wanted fields, not their layout; ICU picks the locale's own pattern,
     * so a skeleton such as yMMMd can produce different orderings for different locales.
     */
    public static DateFormat getDateFormatForSkeleton(String str, Locale locale) {
        return DateFormat.getInstanceForSkeleton(str, locale);
    }

    public static LocaleList getConfigLocales(Configuration configuration) {
        return configuration.getLocales();
    }

    public static LocaleList localesFromLanguageTags(String str) {
        return LocaleList.forLanguageTags(str);
    }

    public static AccessibilityNodeInfo.AccessibilityAction getSetProgressAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_SET_PROGRESS;
    }

    public static String formatDate(DateFormat dateFormat, Date date) {
        return dateFormat.format(date);
    }

    public static String localeListToString(LocaleList localeList) {
        return localeList.toString();
    }

    /**
     * Null input yields an empty Optional instead of the NullPointerException that Optional.of
     * would throw.
     */
    public static Optional optionalOf(Object obj) {
        return Optional.ofNullable(obj);
    }

    public static void addContentUriTrigger(JobInfo.Builder builder, JobInfo.TriggerContentUri triggerContentUri) {
        builder.addTriggerContentUri(triggerContentUri);
    }

    /**
     * Changes the formatter in place, so every later formatDate call on the same instance uses the
     * new context, for example its capitalization.
     */
    public static void setDisplayContext(DateFormat dateFormat, DisplayContext displayContext) {
        dateFormat.setContext(displayContext);
    }

    public static void setTileUnavailable(Tile tile) {
        tile.setState(Tile.STATE_UNAVAILABLE);
    }

    /**
     * Only the first completion of a future takes effect; if it is already complete, this call and
     * completeWithResult leave its value unchanged.
     */
    public static void completeExceptionally(CompletableFuture completer, Throwable th) {
        completer.completeExceptionally(th);
    }

    public static void completeWithResult(CompletableFuture completer, Object result) {
        completer.complete(result);
    }

    public static boolean isDefaultMethod(Method method) {
        return method.isDefault();
    }
}
