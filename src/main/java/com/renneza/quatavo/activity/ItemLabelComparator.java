/*
 * Orders list items by app label, ignoring case; it reads item.app, so only Row items may be
 * sorted, which is why the scan sorts before adding headers.
 */
package com.renneza.quatavo.activity;

import java.util.Comparator;

public final class ItemLabelComparator implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        ActivityTrustedInstaller.ListItem o1 = (ActivityTrustedInstaller.ListItem) first;
        ActivityTrustedInstaller.ListItem o2 = (ActivityTrustedInstaller.ListItem) second;

        return o1.app.label.compareToIgnoreCase(o2.app.label);
    }
}
