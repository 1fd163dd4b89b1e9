/*
 * Holds one installed package with its display label and system flag, the three values
 * AllowedAppsAdapter filters and draws.
 */
package screenprotector;

import android.content.pm.PackageInfo;

/** One installed app in the screen protector's list. */
public final class AllowedAppEntry {
    public final PackageInfo packageInfo;
    public final String label;
    public final boolean system;

    public AllowedAppEntry(PackageInfo packageInfo, String label, boolean system) {
        this.packageInfo = packageInfo;
        this.label = label;
        this.system = system;
    }
}
