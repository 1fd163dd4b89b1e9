package app.sort;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.renneza.quatavo.activity.security.permission.PermissionByRisk;

import java.util.Comparator;

/**
 * Orders packages by label, ignoring case. Each label is loaded once and kept in the screen's
 * appLabels, where the list items take their names from.
 */
public final class PackageComparator implements Comparator<PackageInfo> {
    public final PermissionByRisk activity;
    public final PackageManager packageManager;

    public PackageComparator(PermissionByRisk activity, PackageManager packageManager) {
        this.activity = activity;
        this.packageManager = packageManager;
    }

    public String label(PackageInfo info) {
        String label = activity.appLabels.get(info.packageName);
        if (label == null) {
            label = info.applicationInfo.loadLabel(packageManager).toString();
            activity.appLabels.put(info.packageName, label);
        }
        return label;
    }

    @Override
    public int compare(PackageInfo first, PackageInfo second) {
        return label(first).compareToIgnoreCase(label(second));
    }
}
