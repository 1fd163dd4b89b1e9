/*
 * Orders PackageInfo entries by their visible app label, ignoring case. Each label it loads is
 * stored in the protector activity's appLabels map, keyed by package name, so later comparisons
 * and later sorts reuse it.
 */
package ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.renneza.quatavo.activity.security.ActivityScreenProtector;

public final class AppLabelComparator implements java.util.Comparator {
    public final ActivityScreenProtector.AppLoaderTask protector;
    public final PackageManager packageManager;

    public AppLabelComparator(ActivityScreenProtector.AppLoaderTask protector, PackageManager packageManager) {
        this.protector = protector;
        this.packageManager = packageManager;
    }

    @Override
    public int compare(Object o1, Object o2) {
        int i1;
        PackageInfo app1 = (PackageInfo) o1;
        PackageInfo app2 = (PackageInfo) o2;
        i1 = 0;
        // Once the loader task is cancelled, every pair compares as equal (0), so a sort that is
        // still running finishes without loading any more labels.
        if (!protector.cancelled) {
            ActivityScreenProtector protector = this.protector.protector;
            // Labels are cached per package name
            String appName1 = protector.appLabels.get(app1.packageName);
            PackageManager packageManager = this.packageManager;
            // A label is loaded from the PackageManager only on a cache miss; a sort compares each
            // package many times, so each label is loaded once.
            if (appName1 == null) {
                appName1 = app1.applicationInfo.loadLabel(packageManager).toString();
                java.util.HashMap<String, String> appNameHashMap = protector.appLabels;
                appNameHashMap.put(app1.packageName, appName1);
            }
            String appName2 = protector.appLabels.get(app2.packageName);
            if (appName2 == null) {
                appName2 = app2.applicationInfo.loadLabel(packageManager).toString();
                java.util.HashMap<String, String> appNameHashMap = protector.appLabels;
                appNameHashMap.put(app2.packageName, appName2);
            }
            i1 = appName1.compareToIgnoreCase(appName2);
        }
        return i1;
    }
}
