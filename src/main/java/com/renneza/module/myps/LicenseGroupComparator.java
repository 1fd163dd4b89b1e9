/*
 * Orders license groups by the product name of each group's first entry, ignoring case. An empty
 * group or a null name throws, which GroupedLicensesCallback catches.
 */
package com.renneza.module.myps;

import java.util.ArrayList;
import java.util.Comparator;

import model.AppInfo;

public final class LicenseGroupComparator implements Comparator {
    @Override
    public final int compare(Object a, Object b) {
        ArrayList<AppInfo> group1 = (ArrayList<AppInfo>) a;
        ArrayList<AppInfo> group2 = (ArrayList<AppInfo>) b;
        return group1.get(0).getProduct().getName().compareToIgnoreCase(group2.get(0).getProduct().getName());
    }
}
