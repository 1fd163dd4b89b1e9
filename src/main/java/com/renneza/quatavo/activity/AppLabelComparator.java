/*
 * Orders ApplicationInfo objects by display label, ignoring case, loading both labels from the
 * given PackageManager on every comparison.
 */
package com.renneza.quatavo.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.Comparator;

public final class AppLabelComparator implements Comparator {
    public final PackageManager packageManager;

    public AppLabelComparator(PackageManager packageManager) {
        this.packageManager = packageManager;
    }

    @Override
    public final int compare(Object first, Object second) {
        ApplicationInfo firstInfo = (ApplicationInfo) first;
        ApplicationInfo secondInfo = (ApplicationInfo) second;
        String firstLabel = firstInfo.loadLabel(packageManager).toString();
        String secondLabel = secondInfo.loadLabel(packageManager).toString();
        // The result is negative, zero or positive as the first label sorts before, equal to or
        // after the second.
        return firstLabel.compareToIgnoreCase(secondLabel);
    }
}
