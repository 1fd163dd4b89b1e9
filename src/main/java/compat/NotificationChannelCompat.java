/*
 * Static forwarding helpers for notification channels, bitmap and color-space options, file
 * streams and copies, method handles, date conversion, job builder flags, receiver registration
 * and accessibility hints. Each method makes one call or one field write. Setters change the
 * passed object in place, so the change shows wherever that object is used later.
 */
package compat;

import receiver.ActionReceiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.text.TextPaint;
import android.view.accessibility.AccessibilityNodeInfo;

import app.scan3.ScanServiceReceiver;

import com.renneza.quatavo.modules.scanner.scanner.ScanService;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.util.Date;

public final class NotificationChannelCompat {
    public static NotificationChannel createChannel(int i, String str) {
        // The argument order differs from the constructor's: importance comes first here, and
        // every channel made this way gets the fixed display name Other.
        return new NotificationChannel(str, "Other", i);
    }

    public static NotificationChannel findChannel(NotificationManager notificationManager, String str) {
        return notificationManager.getNotificationChannel(str);
    }

    public static NotificationChannel createNamedChannel(String str, String str2) {
        // Importance 3 is NotificationManager.IMPORTANCE_DEFAULT, which allows sound but does not
        // pop the notification onto the screen.
        return new NotificationChannel(str, str2, 3);
    }

    /**
     * Bitmaps with this config live in graphics memory and are immutable, so their pixels cannot
     * be changed.
     */
    public static Bitmap.Config getHardwareConfig() {
        return Bitmap.Config.HARDWARE;
    }

    public static ColorSpace getNamedColorSpace(ColorSpace.Named named) {
        return ColorSpace.get(named);
    }

    public static OutputStream newOutputStream(Path path, OpenOption[] openOptionArr) throws IOException {
        // An empty options array falls back to CREATE, TRUNCATE_EXISTING and WRITE, which replaces
        // any existing content of the file.
        return Files.newOutputStream(path, openOptionArr);
    }

    public static CharSequence getChannelName(NotificationChannel notificationChannel) {
        return notificationChannel.getName();
    }

    public static String getVariationSettings(TextPaint textPaint) {
        return textPaint.getFontVariationSettings();
    }

    public static MethodHandle bindHandle(MethodHandle methodHandle, Object obj) {
        // The bound handle uses the object as its fixed first argument, so the result takes one
        // fewer parameter; an object of the wrong type throws ClassCastException.
        return methodHandle.bindTo(obj);
    }

    public static MethodHandles.Lookup castToLookup(Object obj) {
        return (MethodHandles.Lookup) obj;
    }

    public static Instant toInstant(Date date) {
        return date.toInstant();
    }

    public static LocalDateTime toLocalDateTime(OffsetDateTime offsetDateTime) {
        return offsetDateTime.toLocalDateTime();
    }

    public static void hideBadge(NotificationChannel notificationChannel) {
        // Takes effect only if applied before the channel is registered with NotificationManager.
        notificationChannel.setShowBadge(false);
    }

    public static void setStorageNotLowRequired(JobInfo.Builder builder, boolean z) {
        builder.setRequiresStorageNotLow(z);
    }

    public static void registerReceiverWithFlags(Context context, ActionReceiver actionReceiver, IntentFilter intentFilter, int i) {
        context.registerReceiver(actionReceiver, intentFilter, i);
    }

    public static void setColorMode(Configuration configuration, int i) {
        configuration.colorMode = i;
    }

    public static void clearOutColorSpace(BitmapFactory.Options options) {
        // Clearing the output field means no color space from an earlier decode with the same
        // options is left behind.
        options.outColorSpace = null;
    }

    public static void setPreferredColorSpace(BitmapFactory.Options options, ColorSpace colorSpace) {
        options.inPreferredColorSpace = colorSpace;
    }

    public static void setHintText(AccessibilityNodeInfo accessibilityNodeInfo, String str) {
        accessibilityNodeInfo.setHintText(str);
    }

    public static void registerScanReceiver(ScanService scanService, ScanServiceReceiver scanServiceReceiver, IntentFilter intentFilter) {
        // Flag 4 is Context.RECEIVER_NOT_EXPORTED, so only broadcasts from this app or the system
        // reach the receiver.
        scanService.registerReceiver(scanServiceReceiver, intentFilter, 4);
    }

    public static void copyFile(Path path, Path path2, CopyOption[] copyOptionArr) throws IOException {
        // Unless REPLACE_EXISTING is among the options, copying onto an existing target throws
        // FileAlreadyExistsException.
        Files.copy(path, path2, copyOptionArr);
    }

    public static boolean isWideGamut(ColorSpace colorSpace) {
        return colorSpace.isWideGamut();
    }

    public static boolean hasHintTextShown(AccessibilityNodeInfo accessibilityNodeInfo) {
        return accessibilityNodeInfo.isShowingHintText();
    }
}
