/*
 * Stores the periodic flag under the key EXTRA_IS_PERIODIC and replaces any earlier value for that
 * key.
 */
package compat;

import android.os.PersistableBundle;

public final class PersistableBundleCompat {
    public static void setPeriodic(PersistableBundle persistableBundle, boolean z) {
        persistableBundle.putBoolean("EXTRA_IS_PERIODIC", z);
    }
}
