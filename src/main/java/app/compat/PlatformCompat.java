/*
 * Gathers static one-call wrappers over platform and library APIs. They cover StrictMode
 * unbuffered-I/O policy, file moves, receiver registration with export or permission limits,
 * bitmap configs and the Display P3 color space, notification channel lookup and creation,
 * accessibility hint text, ISO date formatting and method-handle invocation. The methods keep no
 * state and need no call order. Each returns or applies the underlying result directly, except
 * invokeWithArgs, which rethrows whatever the handle throws without wrapping it.
 */
package app.compat;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.os.StrictMode;
import android.view.accessibility.AccessibilityNodeInfo;

import com.renneza.quatavo.service.BackgroundService;

import java.io.IOException;
import java.lang.invoke.MethodHandle;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.format.DateTimeFormatter;

import receivers.BackgroundReceiver;

public final class PlatformCompat {
    /**
     * Returns the builder it was given, so calls can be chained.
     */
    public static StrictMode.ThreadPolicy.Builder allowUnbufferedIo(StrictMode.ThreadPolicy.Builder clazz) {
        return clazz.permitUnbufferedIo();
    }

    /**
     * With an empty options array the move fails if dst already exists, and any IOException from
     * the move reaches the caller.
     */
    public static void moveFile(Path src, Path dst, CopyOption[] options) throws IOException {
        Files.move(src, dst, options);
    }

    /**
     * RECEIVER_NOT_EXPORTED keeps broadcasts sent by other apps from reaching the receiver.
     */
    public static void registerServiceReceiver(BackgroundService context, BackgroundReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    public static Bitmap.Config getF16Config() {
        return Bitmap.Config.RGBA_F16;
    }

    public static void detectUnbufferedIo(StrictMode.ThreadPolicy.Builder clazz) {
        clazz.detectUnbufferedIo();
    }

    public static Bitmap.Config getOutConfig(BitmapFactory.Options clazz) {
        return clazz.outConfig;
    }

    /**
     * Returns null if no channel with this id exists; createFallbackChannel uses the same id.
     */
    public static NotificationChannel getFallbackChannel(NotificationManager clazz) {
        return clazz.getNotificationChannel("fcm_fallback_notification_channel");
    }

    public static NotificationChannel getAvailabilityChannel(NotificationManager clazz) {
        return clazz.getNotificationChannel("com.google.android.gms.availability");
    }

    /**
     * rethrowUnchecked never returns, so the throw only satisfies the compiler; the original
     * throwable, checked or not, reaches the caller unwrapped.
     */
    public static Object invokeWithArgs(MethodHandle handle, Object[] clazz) {
        Object result;
        try {
            result = handle.invokeWithArguments(clazz);
        } catch (Throwable e) {
            throw rethrowUnchecked(e);
        }
        return result;
    }

    public static NotificationChannel createFallbackChannel(String name) {
        return new NotificationChannel("fcm_fallback_notification_channel", name, NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static DateTimeFormatter getIsoLocalDateFormatter() {
        return DateTimeFormatter.ISO_LOCAL_DATE;
    }

    public static void setUpdaterName(NotificationChannel clazz) {
        clazz.setName("Updater");
    }

    public static ColorSpace.Named getDisplayP3() {
        return ColorSpace.Named.DISPLAY_P3;
    }

    public static void setChannelName(NotificationChannel clazz, String str) {
        clazz.setName(str);
    }

    public static void clearOutConfig(BitmapFactory.Options clazz) {
        clazz.outConfig = null;
    }

    /**
     * Only senders holding the named billing permission can deliver to the receiver, and the null
     * scheduler runs onReceive on the main thread.
     */
    public static void registerBillingReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        context.registerReceiver(receiver, filter, "com.google.android.finsky.permission.PLAY_BILLING_LIBRARY_BROADCAST", null, flags);
    }

    public static void setHintText(AccessibilityNodeInfo clazz, CharSequence hint) {
        clazz.setHintText(hint);
    }

    /**
     * Parameter order differs from NotificationChannel's constructor: importance comes second and
     * the user-visible name third.
     */
    public static NotificationChannel createChannel(String str, int importance, String str2) {
        return new NotificationChannel(str, str2, importance);
    }

    // Rethrows the throwable unwrapped, bypassing the checked exception rules
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
