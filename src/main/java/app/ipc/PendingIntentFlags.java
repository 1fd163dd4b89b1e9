/*
 * Gives FLAG_IMMUTABLE on API 23 and later, and zero otherwise, for use in PendingIntent flags.
 */
package app.ipc;

import android.app.PendingIntent;
import android.os.Build;

public final class PendingIntentFlags {

    public static final int FLAG_IMMUTABLE_COMPAT = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
        ? PendingIntent.FLAG_IMMUTABLE
        : 0x0;
}
