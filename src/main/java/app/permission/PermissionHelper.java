/*
 * Maps Android permission names to a category, a level and a grantable flag, and turns either a
 * permission name or a category name into the texts, state checks and settings screens used when
 * showing another package's permissions. The static table is built once, for the API level the app
 * runs on, and showPermissionDialog reads it to color its toggle button. getPermissionState
 * answers true, false or, for a few permissions handled through settings screens, null.
 * revokePermissionsIndividually relies on that answer to decide whether to open the app's settings
 * page. showPermissionDialog fills a bottom sheet from getPermissionDescription and its own detail
 * and example lookups, and hides each row whose text comes out empty.
 */
package app.permission;

import app.notification.NotificationChannels;
import app.util.AndroidUtils;
import app.permission.ui.ViewClickListener;

import android.Manifest;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.renneza.quatavo.R;
import com.renneza.quatavo.service.BackgroundService;
import com.renneza.quatavo.utility.view.MainButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every member is static, so callers use it without an instance; the nested PermissionEntry is the
 * value type stored in permissions.
 */
public final class PermissionHelper {

    /**
     * Keyed by permission name, for example Manifest.permission.CAMERA. It is filled once in the
     * static initializer below and holds only the permissions that exist on the running API level,
     * so a lookup for any other name returns null.
     */
    public static final PermissionMap permissions;

    static {
        // The entries go into a local map first, and the final field is assigned only after every
        // entry is in.
        PermissionMap perms = new PermissionMap();

        // Each Build.VERSION guard keeps out a permission constant the running platform does not
        // define; on older devices the name is simply absent from the map.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            perms.put(Manifest.permission.ACCESS_BACKGROUND_LOCATION, new PermissionHelper.PermissionEntry(PermissionCategory.LOCATION, PermissionLevel.HIGH, true));
        }
        // Every name is put exactly once. Because the map is a HashMap, a second put with the same
        // name would silently replace the earlier entry.
        perms.put(Manifest.permission.ACCESS_COARSE_LOCATION, new PermissionEntry(PermissionCategory.LOCATION, PermissionLevel.MEDIUM, true));
        perms.put(Manifest.permission.ACCESS_FINE_LOCATION,   new PermissionEntry(PermissionCategory.LOCATION, PermissionLevel.MEDIUM, true));

        // CONTACTS
        perms.put(Manifest.permission.WRITE_CONTACTS, new PermissionHelper.PermissionEntry(PermissionCategory.CONTACT, PermissionLevel.HIGH, true));
        // Entries in the same category can carry different levels: here write is HIGH, read is
        // MEDIUM and account listing is LOW.
        perms.put(Manifest.permission.READ_CONTACTS,  new PermissionHelper.PermissionEntry(PermissionCategory.CONTACT, PermissionLevel.MEDIUM, true));
        // GET_ACCOUNTS has no version guard, but its privileged variant on the next line is added
        // only from M, with grantable set to false.
        perms.put(Manifest.permission.GET_ACCOUNTS,   new PermissionHelper.PermissionEntry(PermissionCategory.CONTACT, PermissionLevel.LOW, true));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { perms.put(Manifest.permission.GET_ACCOUNTS_PRIVILEGED, new PermissionHelper.PermissionEntry(PermissionCategory.CONTACT, PermissionLevel.LOW, false)); }

        // PHONE
        perms.put(Manifest.permission.CALL_PHONE,             new PermissionHelper.PermissionEntry(PermissionCategory.PHONE, PermissionLevel.HIGH, true));
        perms.put(Manifest.permission.READ_PHONE_STATE,       new PermissionHelper.PermissionEntry(PermissionCategory.PHONE, PermissionLevel.MEDIUM, true));
        // The two-argument constructor leaves grantable null, which stands apart from both true
        // and false for code that reads the flag.
        perms.put(Manifest.permission.PROCESS_OUTGOING_CALLS, new PermissionHelper.PermissionEntry(PermissionCategory.PHONE, PermissionLevel.HIGH));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The O guard is repeated on the next entry, so each of the two permissions can have
            // its own guard changed without affecting the other.
            perms.put(Manifest.permission.ANSWER_PHONE_CALLS, new PermissionHelper.PermissionEntry(PermissionCategory.PHONE, PermissionLevel.MEDIUM, true));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            perms.put(Manifest.permission.READ_PHONE_NUMBERS, new PermissionHelper.PermissionEntry(PermissionCategory.PHONE, PermissionLevel.MEDIUM, true));
        }
        // Added only from TIRAMISU, with level NO and grantable left null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            perms.put(Manifest.permission.READ_BASIC_PHONE_STATE, new PermissionHelper.PermissionEntry(PermissionCategory.PHONE, PermissionLevel.NO));

        // CALL LOGS
        perms.put(Manifest.permission.READ_CALL_LOG,    new PermissionEntry(PermissionCategory.CALLLOGS, PermissionLevel.MEDIUM, true));
        perms.put(Manifest.permission.WRITE_CALL_LOG,   new PermissionEntry(PermissionCategory.CALLLOGS, PermissionLevel.MEDIUM, true));
        // The voicemail permissions are written as plain strings rather than Manifest constants,
        // and they use the two-argument constructor, so their grantable flag stays null.
        perms.put("com.android.voicemail.permission.READ_VOICEMAIL",   new PermissionEntry(PermissionCategory.CALLLOGS, PermissionLevel.MEDIUM));
        perms.put("com.android.voicemail.permission.WRITE_VOICEMAIL",  new PermissionEntry(PermissionCategory.CALLLOGS, PermissionLevel.MEDIUM));
        perms.put("com.android.voicemail.permission.ADD_VOICEMAIL",    new PermissionEntry(PermissionCategory.CALLLOGS, PermissionLevel.MEDIUM));

        // MESSAGES
        perms.put(Manifest.permission.SEND_SMS,         new PermissionHelper.PermissionEntry(PermissionCategory.MESSAGES, PermissionLevel.HIGH, true));
        perms.put(Manifest.permission.RECEIVE_SMS,      new PermissionHelper.PermissionEntry(PermissionCategory.MESSAGES, PermissionLevel.MEDIUM, true));
        perms.put(Manifest.permission.RECEIVE_MMS,      new PermissionHelper.PermissionEntry(PermissionCategory.MESSAGES, PermissionLevel.MEDIUM, true));
        perms.put(Manifest.permission.READ_SMS,         new PermissionHelper.PermissionEntry(PermissionCategory.MESSAGES, PermissionLevel.MEDIUM, true));
        perms.put(Manifest.permission.RECEIVE_WAP_PUSH, new PermissionHelper.PermissionEntry(PermissionCategory.MESSAGES, PermissionLevel.LOW, true));

        // CAMERA
        perms.put(Manifest.permission.CAMERA, new PermissionHelper.PermissionEntry(PermissionCategory.CAMERA, PermissionLevel.MEDIUM, true));

        // MICROPHONE
        perms.put(Manifest.permission.RECORD_AUDIO, new PermissionHelper.PermissionEntry(PermissionCategory.MICROPHONE, PermissionLevel.MEDIUM, true));

        // STORAGE
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            // Added only below TIRAMISU. From TIRAMISU the three media entries below are added
            // instead, so any device holds exactly one of the two storage groups.
            perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, new PermissionHelper.PermissionEntry(PermissionCategory.STORAGE, PermissionLevel.MEDIUM, true));
            perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionHelper.PermissionEntry(PermissionCategory.STORAGE, PermissionLevel.MEDIUM, true));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The media permissions are rated LOW, while the broad storage permissions they
            // replace are rated MEDIUM.
            perms.put(Manifest.permission.READ_MEDIA_IMAGES, new PermissionEntry(PermissionCategory.STORAGE, PermissionLevel.LOW, true));
            perms.put(Manifest.permission.READ_MEDIA_VIDEO, new PermissionEntry(PermissionCategory.STORAGE, PermissionLevel.LOW, true));
            perms.put(Manifest.permission.READ_MEDIA_AUDIO, new PermissionEntry(PermissionCategory.STORAGE, PermissionLevel.LOW, true));
        }
        // Added from R onward alongside whichever storage group applies. For example, on R both
        // READ_EXTERNAL_STORAGE and MANAGE_EXTERNAL_STORAGE are present, and on TIRAMISU the media
        // entries and MANAGE_EXTERNAL_STORAGE are present.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            perms.put(Manifest.permission.MANAGE_EXTERNAL_STORAGE, new PermissionHelper.PermissionEntry(PermissionCategory.STORAGE, PermissionLevel.MEDIUM, true));
        }

        // CALENDAR
        perms.put(Manifest.permission.READ_CALENDAR,   new PermissionHelper.PermissionEntry(PermissionCategory.CALENDAR, PermissionLevel.LOW, true));
        perms.put(Manifest.permission.WRITE_CALENDAR,  new PermissionHelper.PermissionEntry(PermissionCategory.CALENDAR, PermissionLevel.LOW, true));

        // ACTIVITY
        perms.put(Manifest.permission.BODY_SENSORS,   new PermissionHelper.PermissionEntry(PermissionCategory.ACTIVITY, PermissionLevel.HIGH, true));
        // BODY_SENSORS has no guard, while ACTIVITY_RECOGNITION needs Q and the background
        // body-sensor entry below needs TIRAMISU with grantable left null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            perms.put(Manifest.permission.ACTIVITY_RECOGNITION,   new PermissionHelper.PermissionEntry(PermissionCategory.ACTIVITY, PermissionLevel.HIGH, true));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            perms.put(Manifest.permission.BODY_SENSORS_BACKGROUND, new PermissionHelper.PermissionEntry(PermissionCategory.ACTIVITY, PermissionLevel.HIGH));

        // OTHER
        perms.put(Manifest.permission.RECEIVE_BOOT_COMPLETED, new PermissionHelper.PermissionEntry(PermissionCategory.OTHER, PermissionLevel.NO, false));
        // The grantable flag is computed when the class loads: true on M and later, false below M.
        // This matches the M check that getPermissionState and openPermissionSettings apply to
        // this permission.
        perms.put(Manifest.permission.SYSTEM_ALERT_WINDOW, new PermissionHelper.PermissionEntry(PermissionCategory.OTHER, PermissionLevel.MEDIUM, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Both biometric entries are level NO and not grantable. They are kept in the map so
            // that their category and level can still be looked up.
            perms.put(Manifest.permission.USE_BIOMETRIC, new PermissionHelper.PermissionEntry(PermissionCategory.OTHER, PermissionLevel.NO, false));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            perms.put(Manifest.permission.USE_FINGERPRINT, new PermissionHelper.PermissionEntry(PermissionCategory.OTHER, PermissionLevel.NO, false));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // POST_NOTIFICATIONS exists only from TIRAMISU; it is grantable but rated NO.
            perms.put(Manifest.permission.POST_NOTIFICATIONS, new PermissionHelper.PermissionEntry(PermissionCategory.OTHER, PermissionLevel.NO, true));
        }

        // The single assignment to the static final field, made after the map is complete.
        permissions = perms;
    }

    /**
     * Resolves a description in three stages: category names first, then specific permission names
     * that have their own texts, then the system's own description from PackageManager. The
     * permission argument must not be null, because the first comparison runs outside any try. An
     * empty result makes showPermissionDialog hide the description row.
     */
    public static String getPermissionDescription(@NonNull Context context, String permission) {
        // Category names are matched against the enum's toString without regard to case, so for
        // example "location" and "LOCATION" both return the location text.
        if (permission.equalsIgnoreCase(PermissionCategory.ACTIVITY.toString())) return context.getString(R.string.perm_ACTIVITY);
        if (permission.equalsIgnoreCase(PermissionCategory.LOCATION.toString())) return context.getString(R.string.perm_LOCATION);
        if (permission.equalsIgnoreCase(PermissionCategory.CONTACT.toString())) return context.getString(R.string.perm_CONTACT);
        if (permission.equalsIgnoreCase(PermissionCategory.PHONE.toString())) return context.getString(R.string.perm_PHONE);
        if (permission.equalsIgnoreCase(PermissionCategory.CALLLOGS.toString())) return context.getString(R.string.perm_CALLLOGS);
        if (permission.equalsIgnoreCase(PermissionCategory.MESSAGES.toString())) return context.getString(R.string.perm_MESSAGES);
        if (permission.equalsIgnoreCase(PermissionCategory.CAMERA.toString())) return context.getString(R.string.perm_CAMERA);
        if (permission.equalsIgnoreCase(PermissionCategory.MICROPHONE.toString())) return context.getString(R.string.perm_MICROPHONE);
        if (permission.equalsIgnoreCase(PermissionCategory.AUDIO.toString())) return context.getString(R.string.perm_AUDIO);
        if (permission.equalsIgnoreCase(PermissionCategory.STORAGE.toString())) return context.getString(R.string.perm_STORAGE);
        if (permission.equalsIgnoreCase(PermissionCategory.CALENDAR.toString())) return context.getString(R.string.perm_CALENDAR);
        if (permission.equalsIgnoreCase(PermissionCategory.CONNECTIVITY.toString())) return context.getString(R.string.perm_CONNECTIVITY);
        if (permission.equalsIgnoreCase(PermissionCategory.APPS.toString())) return context.getString(R.string.perm_APPS);
        if (permission.equalsIgnoreCase(PermissionCategory.OTHER.toString())) return context.getString(R.string.perm_OTHER);
        if (permission.equalsIgnoreCase(PermissionCategory.ADMIN.toString())) return context.getString(R.string.perm_ADMIN);
        if (permission.equalsIgnoreCase(PermissionCategory.READ_NOTIFICATIONS.toString())) return context.getString(R.string.perm_notification);
        if (permission.equalsIgnoreCase(PermissionCategory.ACCESSIBILITY.toString())) return context.getString(R.string.perm_accessibility);
        if (permission.equalsIgnoreCase(PermissionCategory.IGNORE_BATTERY.toString())) return context.getString(R.string.perm_battery);

        // After the categories come exact permission names. Some of these checks ignore case and
        // others use equals, so their matching differs. READ_EXTERNAL_STORAGE gets its own read
        // text, while WRITE and MANAGE share the general storage text.
        if (permission.equalsIgnoreCase(Manifest.permission.CAMERA)) return context.getString(R.string.perm_CAMERA);
        if (permission.equals(Manifest.permission.RECORD_AUDIO)) return context.getString(R.string.perm_MICROPHONE);
        if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) return context.getString(R.string.perm_storage_read);
        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) return context.getString(R.string.perm_STORAGE);
        if (permission.equals(Manifest.permission.MANAGE_EXTERNAL_STORAGE)) return context.getString(R.string.perm_STORAGE);

        // The voicemail names are compared as literal strings. ADD_VOICEMAIL is not listed here,
        // so it falls through to the PackageManager lookup.
        if (permission.equalsIgnoreCase("com.android.voicemail.permission.READ_VOICEMAIL")) return context.getString(R.string.perm_voicemail);
        if (permission.equalsIgnoreCase("com.android.voicemail.permission.WRITE_VOICEMAIL")) return context.getString(R.string.perm_voicemail_write);

        // Device admin, notification listener, accessibility and battery-optimization names map
        // onto the same texts as their matching categories above, so the permission name and the
        // category show the same description.
        if (permission.equalsIgnoreCase("android.permission.BIND_DEVICE_ADMIN")) return context.getString(R.string.perm_ADMIN);
        if (permission.equals(Manifest.permission.GET_ACCOUNTS_PRIVILEGED)) return context.getString(R.string.perm_privileged_GET_ACCOUNTS_PRIVILEGED);
        if (permission.equalsIgnoreCase("android.permission.BIND_NOTIFICATION_LISTENER_SERVICE")) return context.getString(R.string.perm_notification);
        if (permission.equalsIgnoreCase("android.permission.BIND_ACCESSIBILITY_SERVICE")) return context.getString(R.string.perm_accessibility);
        if (permission.equalsIgnoreCase(Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)) return context.getString(R.string.perm_battery);

        // For any name not handled above, the description comes from the platform's
        // PermissionInfo. An unknown name or any other throwable in the lookup is swallowed.
        try {
            PackageManager pm = context.getPackageManager();
            return pm.getPermissionInfo(permission, PackageManager.GET_META_DATA).loadDescription(pm).toString();
        } catch (Throwable ignored) { }
        // An empty string means no description was found. Callers check isEmpty() on it instead of
        // checking for null.
        return "";
    }

    /**
     * Answers whether permission, found at index i of info.requestedPermissions, is in effect for
     * info.packageName. The result has three values: true, false, or null for overlay, all-files
     * and install-packages access when the stored list does not mark them disabled. For the
     * default path, info must carry requestedPermissionsFlags, which PackageManager fills when
     * GET_PERMISSIONS is requested, and i must point to the same permission in both arrays. Any
     * throwable makes the result false.
     */
    public static Boolean getPermissionState(@NonNull Context context, @NonNull PackageInfo info, String permission, int i) {
        try {
            if (permission.equals(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                // Below M the inner check fails and control falls past the whole if/else chain to
                // the normal flag test at the end of the try.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                    // Reads a per-package list stored in default SharedPreferences under
                    // "permission_" plus the package name, for example
                    // "permission_com.example.app". The list is split on the separator used when
                    // it was stored. A listed permission reports false; otherwise the state is
                    // reported as null rather than guessed from the flags.
                    ArrayList<String> disabled = new ArrayList<>(Arrays.asList(TextUtils.split(settings.getString("permission_" + info.packageName, ""), "‚‗‚")));
                    if (disabled.contains(permission)) {
                        return false;
                    }
                    return null;
                }
            } else if (permission.equals(Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
                // The same stored-list check as for the overlay permission, but with no API-level
                // condition.
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                ArrayList<String> disabled = new ArrayList<>(Arrays.asList(TextUtils.split(settings.getString("permission_" + info.packageName, ""), "‚‗‚")));
                if (disabled.contains(permission)) {
                    return false;
                }
                return null;
            } else if (permission.equals(Manifest.permission.REQUEST_INSTALL_PACKAGES)) {
                // The same stored-list check again, applied to permission to install packages.
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                ArrayList<String> disabled = new ArrayList<>(Arrays.asList(TextUtils.split(settings.getString("permission_" + info.packageName, ""), "‚‗‚")));
                if (disabled.contains(permission)) {
                    return false;
                }
                return null;
            } else if (permission.equals(Manifest.permission.BIND_DEVICE_ADMIN)) {
                try {
                    // Device admin is true only when one of the active admin components belongs to
                    // this package. getActiveAdmins can return null when no admin is active, so
                    // null is checked before the loop.
                    DevicePolicyManager manager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
                    List<ComponentName> activeAdmins = manager.getActiveAdmins();
                    if (activeAdmins != null) {
                        for (ComponentName activeAdminss : activeAdmins) {
                            if (activeAdminss != null && activeAdminss.getPackageName().equals(info.packageName)) {
                                return true;
                            }
                        }
                    }
                } catch (Throwable ignored) {
                    // A failure while querying admins is printed and the method then returns
                    // false, so the thrown error never reaches the caller.
                    ignored.printStackTrace();
                }
                return false;
            } else if (permission.equals(Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE)) {
                // The secure setting holds flattened component names joined by colons. The package
                // is treated as granted when any of those components belongs to it.
                String listenerList = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
                if (listenerList != null) {
                    final String[] componentNames = listenerList.split(":");
                    for (String componentName : componentNames) {
                        // unflattenFromString returns null for an entry it cannot parse, which the
                        // null check skips. For example, "com.a/com.a.Listener:com.b/.Svc" yields
                        // the packages com.a and com.b.
                        final ComponentName cn = ComponentName.unflattenFromString(componentName);
                        if (cn != null && cn.getPackageName().equals(info.packageName)) {
                            return true;
                        }
                    }
                }
                return false;
            } else if (permission.equals(Manifest.permission.BIND_ACCESSIBILITY_SERVICE)) {
                // The same scan as for notification listeners, read from the enabled accessibility
                // services setting.
                String listenerList = Settings.Secure.getString(context.getContentResolver(), "enabled_accessibility_services");
                if (listenerList != null) {
                    final String[] componentNames = listenerList.split(":");
                    for (String componentName : componentNames) {
                        final ComponentName cn = ComponentName.unflattenFromString(componentName);
                        if (cn != null && cn.getPackageName().equals(info.packageName)) {
                            return true;
                        }
                    }
                }
                return false;
            } else if (permission.equals(Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)) {
                // Battery-optimization state is delegated in full to AndroidUtils, with no use of
                // the flags array.
                return AndroidUtils.isIgnoringBatteryOptimizations(context, info.packageName);
            }
            // Used for every other permission. Suppose requestedPermissions[2] is CAMERA and
            // requestedPermissionsFlags[2] has REQUESTED_PERMISSION_GRANTED set: the AND is
            // nonzero and the result is true, but only if the app is enabled. A disabled app
            // reports false even when the permission is granted.
            return info.applicationInfo.enabled && (info.requestedPermissionsFlags[i] & PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0;
        } catch (Throwable ignored) { }
        // Reached when anything in the try throws, such as a null flags array or an index out of
        // range, so errors read as not granted.
        return false;
    }

    /**
     * Opens the most specific settings screen available for permission and packageName. Several
     * special permissions have their own screens and return early. Every other case shows a
     * short-lived hint notification and opens the app's details page. It must run on a thread with
     * a Looper, usually the main thread, because it creates a Handler with no arguments. Any
     * Exception, such as no activity to handle the intent, shows a toast instead.
     */
    public static void openPermissionSettings(@NonNull Context context, String permission, String packageName) {
        try {
            // The overlay screen is opened only from M, with a package: URI so it lands on this
            // package's entry. Below M the method falls through to the generic details page.
            if (permission.equalsIgnoreCase(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    intent.setData(Uri.parse("package:" + packageName));
                    context.startActivity(intent);
                    return;
                }
            } else if (permission.equalsIgnoreCase(Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
                // The all-files-access screen exists only from R; below R the method falls through
                // to the details page.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                    intent.setData(Uri.parse("package:" + packageName));
                    context.startActivity(intent);
                    return;
                }
            } else if (permission.equalsIgnoreCase(Manifest.permission.BIND_DEVICE_ADMIN)) {
                // Device admin settings have no public action here, so the screen is addressed by
                // its explicit Settings component, with no package data attached.
                Intent intent = new Intent().setComponent(new ComponentName("com.android.settings", "com.android.settings.DeviceAdminSettings"));
                context.startActivity(intent);
                return;
            } else if (permission.equals(Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE)) {
                // Before LOLLIPOP_MR1 the action is written out as a literal string instead of the
                // Settings constant.
                final Intent i = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) ? new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS) : new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                context.startActivity(i);
                return;
            } else if (permission.equals(Manifest.permission.BIND_ACCESSIBILITY_SERVICE)) {
                final Intent i = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                context.startActivity(i);
                return;
            } else if (permission.equals(Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)) {
                // Battery-optimization settings are opened only from M. Below M, this case also
                // falls through to the details page.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    final Intent i = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                    context.startActivity(i);
                    return;
                }
            } else if (permission.equalsIgnoreCase(Manifest.permission.REQUEST_INSTALL_PACKAGES)) {
                Intent intent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                } else {
                    intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                }
                // The package: URI selects this package's entry on the unknown-sources screen.
                intent.setData(Uri.parse("package:" + packageName));
                context.startActivity(intent);
                return;
            }

            // Reached for any permission not handled above, and for the special cases whose
            // API-level check failed. The id returned here is the one cancelled by the delayed
            // task below.
            final int notificationId = BackgroundService.showNotification(context, context.getString(R.string.permission), NotificationChannels.NotificationPriority.HIGH);
            // Remove the hint notification shortly after the settings screen opens
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 300 ms after posting, on the Looper of the thread that created the
                    // Handler. It cancels the hint notification by the id captured above, so the
                    // hint does not stay after the settings screen opens.
                    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    manager.cancel(notificationId);
                }
            }, 300);

            // Uri.fromParts builds the same package:name form used above, pointing the details
            // screen at packageName.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", packageName, null));
            context.startActivity(intent);
        } catch (Exception ignore) {
            // Catches failures from startActivity and from the notification and Handler setup, and
            // reports them with a single "no settings" toast.
            AndroidUtils.ToastHelper.showToast(context, context.getString(R.string.no_settings_found));
        }
    }

    /**
     * Opens the app's settings page through the launcher, where the user takes back its granted
     * permissions of the given list. With none of them granted, a toast says so instead.
     */
    public static void revokePermissionsIndividually(@NonNull Context context, ActivityResultLauncher<Intent> launcher, PackageInfo info, String[] permissions) {
        // Becomes true as soon as any permission in the given list both appears among the
        // package's requested permissions and reads as granted. With no requested permissions at
        // all, it stays false.
        boolean granted = false;
        if (info.requestedPermissions != null) {
            List<String> list = Arrays.asList(permissions);
            for (int i = 0; i < info.requestedPermissions.length; i++) {
                // Index i is passed along so getPermissionState reads the flags entry that matches
                // the same permission. Boolean.TRUE.equals treats both false and null as not
                // granted. For example, a list holding only the overlay permission on M or later
                // never counts as granted here, because that permission reports null or false.
                if (list.contains(info.requestedPermissions[i]) && Boolean.TRUE.equals(getPermissionState(context, info, info.requestedPermissions[i], i)))
                    granted = true;
            }
        }
        // With nothing revocable, the settings page is never opened and the user only sees the
        // toast.
        if (!granted) {
            AndroidUtils.ToastHelper.showToast(context, context.getString(R.string.no_permissions_to_revoke));
            return;
        }
        try {
            // The intent goes through the caller's launcher, so the caller receives a result
            // callback when the user returns from the details page.
            launcher.launch(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", info.packageName, null)));
        } catch (Exception ignore) {
            AndroidUtils.ToastHelper.showToast(context, context.getString(R.string.no_settings_found));
        }
    }

    /**
     * Shows a bottom sheet for one permission or category. permission is the visible title, and
     * name is the key used for all text lookups and actions. The action area appears only when
     * noPermissions is true and showAction is non-null. disabled has three states: null offers
     * "enable", false offers "disable", and true leaves the toggle as the layout defines it.
     */
    public static void showPermissionDialog(@NonNull Context context, String permission, String name, boolean noPermissions, Boolean showAction, Boolean disabled, String packageName, ViewClickListener viewClickListener) {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context, R.style.BottomSheetDialogTheme);
        // The content view must be set before any findViewById call on the dialog, which returns
        // null until then.
        bottomSheetDialog.setContentView(R.layout.view_details);
        ((TextView)bottomSheetDialog.findViewById(R.id.name)).setText(permission);

        // Description
        String permissionDescription = getPermissionDescription(context, name);
        TextView desc = ((TextView) bottomSheetDialog.findViewById(R.id.desc));
        // An empty description from getPermissionDescription hides the whole row by hiding the
        // text view's parent.
        desc.setText(permissionDescription);
        ((View)desc.getParent()).setVisibility(permissionDescription.isEmpty() ? View.GONE : View.VISIBLE);

        // Details
        String detailsText = "";
        // Works like the description lookup: categories first, then exact permission names, and
        // the first match wins. Names with no match, and the entries set to an empty string on
        // purpose, such as CONNECTIVITY and ANSWER_PHONE_CALLS, leave detailsText empty.
        if (name.equalsIgnoreCase(PermissionCategory.ACTIVITY.toString())) detailsText = context.getString(R.string.perm_ACTIVITY_details);
        else if (name.equalsIgnoreCase(PermissionCategory.LOCATION.toString())) detailsText = context.getString(R.string.perm_LOCATION_details);
        else if (name.equalsIgnoreCase(PermissionCategory.CONTACT.toString())) detailsText = context.getString(R.string.perm_CONTACT_details);
        else if (name.equalsIgnoreCase(PermissionCategory.PHONE.toString())) detailsText = context.getString(R.string.perm_PHONE_details);
        else if (name.equalsIgnoreCase(PermissionCategory.CALLLOGS.toString())) detailsText = context.getString(R.string.perm_CALLLOGS_details);
        else if (name.equalsIgnoreCase(PermissionCategory.MESSAGES.toString())) detailsText = context.getString(R.string.perm_MESSAGES_details);
        else if (name.equalsIgnoreCase(PermissionCategory.CAMERA.toString()))  detailsText = context.getString(R.string.perm_CAMERA_details);
        else if (name.equalsIgnoreCase(PermissionCategory.MICROPHONE.toString()))  detailsText = context.getString(R.string.perm_MICROPHONE_details);
        else if (name.equalsIgnoreCase(PermissionCategory.AUDIO.toString())) detailsText = context.getString(R.string.perm_AUDIO_details);
        else if (name.equalsIgnoreCase(PermissionCategory.STORAGE.toString())) detailsText = context.getString(R.string.perm_STORAGE_details);
        else if (name.equalsIgnoreCase(PermissionCategory.CALENDAR.toString())) detailsText = context.getString(R.string.perm_CALENDAR_details);
        else if (name.equalsIgnoreCase(PermissionCategory.CONNECTIVITY.toString())) detailsText = "";
        else if (name.equalsIgnoreCase(PermissionCategory.APPS.toString())) detailsText = context.getString(R.string.perm_APPS_details);
        else if (name.equalsIgnoreCase(PermissionCategory.ADMIN.toString())) detailsText = context.getString(R.string.perm_ADMIN_details);
        else if (name.equalsIgnoreCase(PermissionCategory.READ_NOTIFICATIONS.toString())) detailsText = context.getString(R.string.perm_notification_details);
        else if (name.equalsIgnoreCase(PermissionCategory.ACCESSIBILITY.toString())) detailsText = context.getString(R.string.perm_accessibility_details);
        else if (name.equalsIgnoreCase(PermissionCategory.IGNORE_BATTERY.toString())) detailsText = context.getString(R.string.perm_battery_details);

        else if (name.equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) detailsText = context.getString(R.string.perm_LOCATION_details);
        else if (name.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) detailsText = context.getString(R.string.perm_LOCATION_details);
        else if (name.equals(Manifest.permission.ACCESS_FINE_LOCATION)) detailsText = context.getString(R.string.perm_LOCATION_details);

        else if (name.equals(Manifest.permission.WRITE_CONTACTS)) detailsText = context.getString(R.string.perm_CONTACT_details);
        else if (name.equals(Manifest.permission.READ_CONTACTS)) detailsText = context.getString(R.string.perm_CONTACT_details);
        else if (name.equals(Manifest.permission.GET_ACCOUNTS)) detailsText = context.getString(R.string.perm_accountinfo_details);
        else if (name.equals(Manifest.permission.GET_ACCOUNTS_PRIVILEGED)) detailsText = context.getString(R.string.perm_accountinfo_details);

        else if (name.equals(Manifest.permission.CALL_PHONE)) detailsText = context.getString(R.string.perm_PHONE_details);
        else if (name.equals(Manifest.permission.READ_PHONE_STATE)) detailsText = context.getString(R.string.perm_phoneid_details);
        else if (name.equals(Manifest.permission.READ_PHONE_NUMBERS)) detailsText = context.getString(R.string.perm_phonenumber_details);
        else if (name.equals(Manifest.permission.ANSWER_PHONE_CALLS)) detailsText = "";
        else if (name.equals(Manifest.permission.READ_CALL_LOG)) detailsText = context.getString(R.string.perm_CALLLOGS_details);
        else if (name.equals(Manifest.permission.WRITE_CALL_LOG)) detailsText = context.getString(R.string.perm_CALLLOGS_details);
        else if (name.equals("com.android.voicemail.permission.READ_VOICEMAIL")) detailsText = context.getString(R.string.perm_voicemail_details);
        else if (name.equals("com.android.voicemail.permission.WRITE_VOICEMAIL")) detailsText = context.getString(R.string.perm_voicemail_details);
        else if (name.equals("com.android.voicemail.permission.ADD_VOICEMAIL")) detailsText = context.getString(R.string.perm_voicemail_details);

        else if (name.equals(Manifest.permission.SEND_SMS)) detailsText = context.getString(R.string.perm_MESSAGES_details);
        else if (name.equals(Manifest.permission.READ_SMS)) detailsText = context.getString(R.string.perm_MESSAGES_read_details);
        else if (name.equals(Manifest.permission.RECEIVE_SMS)) detailsText = context.getString(R.string.perm_MESSAGES_read_details);
        else if (name.equals(Manifest.permission.RECEIVE_MMS)) detailsText = context.getString(R.string.perm_MESSAGES_read_details);
        else if (name.equals(Manifest.permission.RECEIVE_WAP_PUSH)) detailsText = context.getString(R.string.perm_MESSAGES_read_details);

        else if (name.equals(Manifest.permission.CAMERA))  detailsText = context.getString(R.string.perm_CAMERA_details);
        else if (name.equals(Manifest.permission.RECORD_AUDIO))  detailsText = context.getString(R.string.perm_MICROPHONE_details);
        else if (name.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) detailsText = context.getString(R.string.perm_STORAGE_details);
        else if (name.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) detailsText = context.getString(R.string.perm_STORAGE_details);
        else if (name.equals(Manifest.permission.MANAGE_EXTERNAL_STORAGE)) detailsText = context.getString(R.string.perm_STORAGE_details);

        else if (name.equals(Manifest.permission.READ_CALENDAR)) detailsText = context.getString(R.string.perm_CALENDAR_details);
        else if (name.equals(Manifest.permission.WRITE_CALENDAR)) detailsText = context.getString(R.string.perm_CALENDAR_details);

        else if (name.equals(Manifest.permission.BODY_SENSORS)) detailsText = context.getString(R.string.perm_ACTIVITY_details);
        else if (name.equals(Manifest.permission.BODY_SENSORS_BACKGROUND)) detailsText = context.getString(R.string.perm_ACTIVITY_details);
        else if (name.equals(Manifest.permission.ACTIVITY_RECOGNITION)) detailsText = context.getString(R.string.perm_ACTIVITY_details);

        else if (name.equals(Manifest.permission.PROCESS_OUTGOING_CALLS)) detailsText = context.getString(R.string.perm_PHONE_details);
        else if (name.equals(Manifest.permission.SYSTEM_ALERT_WINDOW)) detailsText = context.getString(R.string.perm_otherapp_details);

        else if (name.equals(Manifest.permission.READ_MEDIA_IMAGES)) detailsText = context.getString(R.string.perm_media_details);
        else if (name.equals(Manifest.permission.READ_MEDIA_VIDEO)) detailsText = context.getString(R.string.perm_media_details);
        else if (name.equals(Manifest.permission.READ_MEDIA_AUDIO)) detailsText = context.getString(R.string.perm_media_details);

        else if (name.equalsIgnoreCase(Manifest.permission.BIND_DEVICE_ADMIN)) detailsText = context.getString(R.string.perm_ADMIN_details);
        else if (name.equalsIgnoreCase(Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE)) detailsText = context.getString(R.string.perm_notification_details);
        else if (name.equalsIgnoreCase(Manifest.permission.BIND_ACCESSIBILITY_SERVICE)) detailsText = context.getString(R.string.perm_accessibility_details);
        else if (name.equalsIgnoreCase(Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)) detailsText = context.getString(R.string.perm_battery_details);

        // An empty detailsText hides the details row in the same way as the description row.
        TextView details = ((TextView) bottomSheetDialog.findViewById(R.id.details));
        details.setText(detailsText);
        ((View) details.getParent()).setVisibility(detailsText.isEmpty() ? View.GONE : View.VISIBLE);

        // Examples
        String examplesText = "";
        // Examples use their own chain, which also recognizes the INTERNET category, and the AUDIO
        // and CONNECTIVITY categories give empty text. Any name with no match here keeps the
        // examples row hidden.
        if (name.equalsIgnoreCase(PermissionCategory.ACTIVITY.toString())) examplesText = context.getString(R.string.perm_ACTIVITY_examples);
        else if (name.equalsIgnoreCase(PermissionCategory.LOCATION.toString())) examplesText = context.getString(R.string.perm_LOCATION_examples);
        else if (name.equalsIgnoreCase(PermissionCategory.CONTACT.toString())) examplesText = context.getString(R.string.perm_CONTACT_examples);
        else if (name.equalsIgnoreCase(PermissionCategory.PHONE.toString())) examplesText = context.getString(R.string.perm_PHONE_examples);
        else if (name.equalsIgnoreCase(PermissionCategory.CALLLOGS.toString())) examplesText = context.getString(R.string.perm_CALLLOGS_examples);
        else if (name.equalsIgnoreCase(PermissionCategory.MESSAGES.toString())) examplesText = context.getString(R.string.perm_MESSAGES_examples);
        else if (name.equalsIgnoreCase(PermissionCategory.CAMERA.toString()))  examplesText = context.getString(R.string.perm_CAMERA_examples);
        else if (name.equalsIgnoreCase(PermissionCategory.MICROPHONE.toString()))  examplesText = context.getString(R.string.perm_MICROPHONE_examples);
        else if (name.equalsIgnoreCase(PermissionCategory.AUDIO.toString())) examplesText = "";
        else if (name.equalsIgnoreCase(PermissionCategory.STORAGE.toString())) examplesText = context.getString(R.string.perm_STORAGE_examples);
        else if (name.equalsIgnoreCase(PermissionCategory.CALENDAR.toString())) examplesText = context.getString(R.string.perm_CALENDAR_examples);
        else if (name.equalsIgnoreCase(PermissionCategory.CONNECTIVITY.toString()) || name.equalsIgnoreCase(PermissionCategory.INTERNET.toString())) examplesText = "";
        else if (name.equalsIgnoreCase(PermissionCategory.APPS.toString())) examplesText = context.getString(R.string.perm_APPS_examples);
        else if (name.equalsIgnoreCase(PermissionCategory.ADMIN.toString())) examplesText = context.getString(R.string.perm_ADMIN_examples);
        else if (name.equalsIgnoreCase(PermissionCategory.READ_NOTIFICATIONS.toString())) examplesText = context.getString(R.string.perm_notification_examples);
        else if (name.equalsIgnoreCase(PermissionCategory.ACCESSIBILITY.toString())) examplesText = context.getString(R.string.perm_accessibility_examples);
        else if (name.equalsIgnoreCase(PermissionCategory.IGNORE_BATTERY.toString())) examplesText = context.getString(R.string.perm_battery_examples);

        else if (name.equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) examplesText = context.getString(R.string.perm_LOCATION_examples);
        else if (name.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) examplesText = context.getString(R.string.perm_LOCATION_examples);
        else if (name.equals(Manifest.permission.ACCESS_FINE_LOCATION)) examplesText = context.getString(R.string.perm_LOCATION_examples);

        else if (name.equals(Manifest.permission.READ_CALENDAR)) examplesText = context.getString(R.string.perm_CALENDAR_examples);
        else if (name.equals(Manifest.permission.WRITE_CALENDAR)) examplesText = context.getString(R.string.perm_CALENDAR_examples);

        else if (name.equals(Manifest.permission.READ_CALL_LOG)) examplesText = context.getString(R.string.perm_CALLLOGS_examples);
        else if (name.equals(Manifest.permission.WRITE_CALL_LOG)) examplesText = context.getString(R.string.perm_CALLLOGS_examples);

        else if (name.equals(Manifest.permission.CAMERA))  examplesText = context.getString(R.string.perm_CAMERA_examples);

        else if (name.equals(Manifest.permission.WRITE_CONTACTS)) examplesText = context.getString(R.string.perm_CONTACT_examples);
        else if (name.equals(Manifest.permission.READ_CONTACTS)) examplesText = context.getString(R.string.perm_CONTACT_examples);
        else if (name.equals(Manifest.permission.GET_ACCOUNTS)) examplesText = context.getString(R.string.perm_CONTACT_examples);
        else if (name.equals(Manifest.permission.GET_ACCOUNTS_PRIVILEGED)) examplesText = context.getString(R.string.perm_CONTACT_examples);

        else if (name.equalsIgnoreCase(Manifest.permission.RECORD_AUDIO)) examplesText = context.getString(R.string.perm_MICROPHONE_examples);

        else if (name.equals(Manifest.permission.READ_PHONE_STATE)) examplesText = context.getString(R.string.perm_PHONE_examples);
        else if (name.equals(Manifest.permission.CALL_PHONE)) examplesText = context.getString(R.string.perm_PHONE_examples);
        else if (name.equals(Manifest.permission.READ_PHONE_NUMBERS)) examplesText = context.getString(R.string.perm_PHONE_examples);
        else if (name.equals(Manifest.permission.ANSWER_PHONE_CALLS)) examplesText = context.getString(R.string.perm_PHONE_examples);
        else if (name.equals(Manifest.permission.PROCESS_OUTGOING_CALLS)) examplesText = context.getString(R.string.perm_PHONE_examples);

        else if (name.equals(Manifest.permission.SEND_SMS)) examplesText = context.getString(R.string.perm_MESSAGES_examples);
        else if (name.equals(Manifest.permission.READ_SMS)) examplesText = context.getString(R.string.perm_MESSAGES_examples);
        else if (name.equals(Manifest.permission.RECEIVE_SMS)) examplesText = context.getString(R.string.perm_MESSAGES_examples);
        else if (name.equals(Manifest.permission.RECEIVE_MMS)) examplesText = context.getString(R.string.perm_MESSAGES_examples);
        else if (name.equals(Manifest.permission.RECEIVE_WAP_PUSH)) examplesText = context.getString(R.string.perm_MESSAGES_examples);

        else if (name.equals(Manifest.permission.BODY_SENSORS)) examplesText = context.getString(R.string.perm_ACTIVITY_examples);
        else if (name.equals(Manifest.permission.BODY_SENSORS_BACKGROUND)) examplesText = context.getString(R.string.perm_ACTIVITY_examples);
        else if (name.equals(Manifest.permission.ACTIVITY_RECOGNITION)) examplesText = context.getString(R.string.perm_ACTIVITY_examples);

        else if (name.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) examplesText = context.getString(R.string.perm_STORAGE_examples);
        else if (name.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) examplesText = context.getString(R.string.perm_STORAGE_examples);
        else if (name.equals(Manifest.permission.MANAGE_EXTERNAL_STORAGE)) examplesText = context.getString(R.string.perm_STORAGE_examples);

        else if (name.equals(Manifest.permission.SYSTEM_ALERT_WINDOW)) examplesText = context.getString(R.string.perm_otherapp_examples);

        else if (name.equals(Manifest.permission.READ_MEDIA_IMAGES)) examplesText = context.getString(R.string.perm_STORAGE_examples);
        else if (name.equals(Manifest.permission.READ_MEDIA_VIDEO)) examplesText = context.getString(R.string.perm_STORAGE_examples);
        else if (name.equals(Manifest.permission.READ_MEDIA_AUDIO)) examplesText = context.getString(R.string.perm_STORAGE_examples);

        else if (name.equalsIgnoreCase(Manifest.permission.BIND_DEVICE_ADMIN)) examplesText = context.getString(R.string.perm_ADMIN_examples);
        else if (name.equalsIgnoreCase(Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE)) examplesText = context.getString(R.string.perm_notification_examples);
        else if (name.equalsIgnoreCase(Manifest.permission.BIND_ACCESSIBILITY_SERVICE)) examplesText = context.getString(R.string.perm_accessibility_examples);
        else if (name.equalsIgnoreCase(Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)) examplesText = context.getString(R.string.perm_battery_examples);

        // An empty examplesText hides the examples row, the last of the three text rows.
        TextView examples = ((TextView) bottomSheetDialog.findViewById(R.id.examples));
        examples.setText(examplesText);
        ((View) examples.getParent()).setVisibility(examplesText.isEmpty() ? View.GONE : View.VISIBLE);

        // Action buttons
        TextView message = bottomSheetDialog.findViewById(R.id.message);
        // showAction is checked for null here, which makes the later unboxing of showAction in the
        // message choice safe.
        if (noPermissions && showAction != null) {
            // The primary button is labeled "settings" and is shown only when showAction is true.
            // Its click handler receives name and packageName.
            MainButton buttonDo = bottomSheetDialog.findViewById(R.id.action);
            buttonDo.setVisibility(showAction ? View.VISIBLE : View.GONE);
            buttonDo.setMode(MainButton.Mode.Blue, true);
            buttonDo.setText(context.getString(R.string.settings));
            buttonDo.setTextPadding(AndroidUtils.dpToPx(context, 15.0), AndroidUtils.dpToPx(context, 10.0), AndroidUtils.dpToPx(context, 15.0), AndroidUtils.dpToPx(context, 10.0));
            buttonDo.setOnClickListener(new DetailsActionListener(context, name, packageName, 0));

            final boolean needsSettings;
            // needsSettings is true for the permissions that getPermissionState reports through
            // the stored list: overlay only from M, and all-files and install-packages access
            // always.
            if (name.equals(Manifest.permission.SYSTEM_ALERT_WINDOW)) needsSettings = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
            else needsSettings = name.equals(Manifest.permission.MANAGE_EXTERNAL_STORAGE) || name.equals(Manifest.permission.REQUEST_INSTALL_PACKAGES);

            // The toggle is set up only when disabled is null or false. When disabled is true, the
            // second button keeps its layout defaults.
            if (disabled == null || !disabled) {
                MainButton buttonToggle = bottomSheetDialog.findViewById(R.id.action2);
                buttonToggle.setVisibility(needsSettings ? View.VISIBLE : View.GONE);
                // When disabled is null the toggle is green and offers to enable. When disabled is
                // false it offers to disable and is colored by the entry's level.
                if (disabled == null) buttonToggle.setMode(MainButton.Mode.Green, true);
                else {
                    PermissionEntry entry = permissions.get(name);
                    if (entry != null) {
                        // An entry whose level getLevel() returns 3 gets a red button. Any other
                        // level, or a name missing from permissions, gets orange.
                        if (entry.level.getLevel() == 3) buttonToggle.setMode(MainButton.Mode.Red, true);
                        else buttonToggle.setMode(MainButton.Mode.Orange, true);
                    } else buttonToggle.setMode(MainButton.Mode.Orange, true);
                }
                // The label follows the same null test as the color, so a green button always
                // reads "enable" and a red or orange one reads "disable".
                String actionText = context.getString(disabled == null ? R.string.enable : R.string.disable);
                buttonToggle.setText(actionText);
                buttonToggle.setTextPadding(AndroidUtils.dpToPx(context, 15.0), AndroidUtils.dpToPx(context, 10.0), AndroidUtils.dpToPx(context, 15.0), AndroidUtils.dpToPx(context, 10.0));
                // The listener receives the dialog and the button together with disabled and name,
                // so it can act on this same sheet.
                buttonToggle.setOnClickListener(new PermissionButtonListener(context, packageName, disabled, name, viewClickListener, buttonToggle, bottomSheetDialog));
            }

            // The message is chosen as follows. If disabled is false, it uses the settings text or
            // the flag text depending on needsSettings. If not, and showAction is true, it uses
            // "enable" formatted with the app name when disabled is null, or the enabled text when
            // disabled is true. Otherwise it uses the grant text. Outside the action area, the
            // message row is hidden.
            if (disabled != null && !disabled) message.setText(needsSettings ? String.format(context.getString(R.string.disabled_permission_settings), context.getString(R.string.app_name)) : context.getString(R.string.disabled_permission_flag));
            else if (showAction) message.setText(disabled == null ? String.format(context.getString(R.string.enable_permission), context.getString(R.string.app_name)) : context.getString(R.string.enabled_permission));
            else message.setText(R.string.grant_permission);
        } else ((View) message.getParent()).setVisibility(View.GONE);

        // Looks for a container two levels above the examples view and hides it if one exists. A
        // layout without it is left as it is.
        LinearLayout layout = ((View) examples.getParent().getParent()).findViewById(R.id.container);
        if (layout != null) layout.setVisibility(View.GONE);

        // The dialog is shown only after every row and button has been filled, so the user never
        // sees it half-built.
        bottomSheetDialog.show();
    }

    /**
     * Immutable category and level plus a grantable flag, one per entry in permissions.
     */
    public static final class PermissionEntry {
        public final PermissionCategory group;
        public final PermissionLevel level;
        /**
         * Three states: true or false when given to the three-argument constructor, or null when
         * the two-argument one is used. The field is not final, so it can still be changed after
         * construction.
         */
        public Boolean grantable = null;

        /**
         * Leaves grantable null, which marks the entries in the table that were given no explicit
         * grantable value.
         */
        public PermissionEntry(PermissionCategory group, PermissionLevel level) {
            this.group = group;
            this.level = level;
            this.grantable = null;
        }

        /**
         * The boolean parameter is autoboxed into the Boolean field, so entries built with this
         * constructor are never null.
         */
        public PermissionEntry(PermissionCategory group, PermissionLevel level, boolean grantable) {
            this.group = group;
            this.level = level;
            this.grantable = grantable;
        }
    }
}
