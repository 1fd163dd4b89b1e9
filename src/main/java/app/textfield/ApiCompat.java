/*
 * Groups thin static wrappers, each holding at most one statement, so that classes, fields and
 * methods from newer platform or Java levels are referenced only inside these small methods.
 * Callers check the running SDK level before calling; CutoutDrawable, for example, calls
 * clipOutRect only when SDK_INT is 26 or above. There is no shared state and no call order to
 * keep. Apart from the two channel factories, which fill in a fixed name or id, each method passes
 * its arguments straight to the wrapped call and returns its result unchanged.
 */
package app.textfield;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorSpace;
import android.graphics.RectF;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import receiver.StatusReceiver;

public final class ApiCompat
{
    public static Class getLookupClass() {
        return MethodHandles.Lookup.class;
    }
    
    public static StandardCopyOption getReplaceExistingOption() {
        return StandardCopyOption.REPLACE_EXISTING;
    }
    
    public static ColorSpace getOutColorSpace(final BitmapFactory.Options options) {
        return options.outColorSpace;
    }
    
    public static void createChannel(final NotificationManager notificationManager, final NotificationChannel notificationChannel) {
        notificationManager.createNotificationChannel(notificationChannel);
    }
    
    /**
     * The caller supplies the channel id; the visible name is fixed and the importance level
     * passed is 3.
     */
    public static NotificationChannel createUpdaterChannel(final String s) {
        return new NotificationChannel(s, "Updater", 3);
    }
    
    /**
     * The reverse of createUpdaterChannel: here the id is fixed and the caller's string becomes
     * the channel name, with importance level 4.
     */
    public static NotificationChannel createAvailabilityChannel(final String s) {
        return new NotificationChannel("com.google.android.gms.availability", s, 4);
    }
    
    public static void clearPreferredColorSpace(final BitmapFactory.Options options) {
        options.inPreferredColorSpace = null;
    }
    
    /**
     * Produces a handle that calls method without virtual dispatch, as if from clazz; the lookup
     * needs private access to clazz, otherwise IllegalAccessException is thrown to the caller.
     */
    public static MethodHandle unreflectSpecial(final MethodHandles.Lookup lookup, final Method method, final Class clazz) throws IllegalAccessException {
        return lookup.unreflectSpecial(method, clazz);
    }
    
    public static int getColorMode(final Configuration configuration) {
        return configuration.colorMode;
    }
    
    public static OffsetDateTime atOffset(final Instant instant, final ZoneOffset zoneOffset) {
        return instant.atOffset(zoneOffset);
    }
    
    /**
     * Uses the registerReceiver overload that takes a flags int, which exists only on newer
     * platform levels.
     */
    public static Intent registerReceiverCompat(final Context context, final StatusReceiver receiver, final IntentFilter intentFilter, final int n) {
        return context.registerReceiver(receiver, intentFilter, n);
    }
    
    public static String formatDateTime(final LocalDateTime localDateTime, final DateTimeFormatter dateTimeFormatter) {
        return localDateTime.format(dateTimeFormatter);
    }
    
    public static void setRequiresBatteryNotLow(final JobInfo.Builder builder, final boolean requiresBatteryNotLow) {
        builder.setRequiresBatteryNotLow(requiresBatteryNotLow);
    }
    
    public static Path toPath(final File file) {
        return file.toPath();
    }
    
    public static void noOp() {
    }

    public static boolean isInstantApp(PackageManager packageManager) {
        return packageManager.isInstantApp();
    }

    /**
     * Opens with the given options; an empty array opens the file for reading with default
     * behaviour.
     */
    public static InputStream openInputStream(final Path path, final OpenOption[] array) throws IOException {
        return Files.newInputStream(path, array);
    }
    
    public static void clipOutRect(final Canvas canvas, final RectF rectF) {
        canvas.clipOutRect(rectF);
    }
}
