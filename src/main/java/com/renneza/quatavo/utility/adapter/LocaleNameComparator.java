/*
 * Orders LocaleItems by native display name, ignoring case, so "English" comes before "español"
 * because n sorts before s.
 */
package com.renneza.quatavo.utility.adapter;

import java.util.Comparator;

public final class LocaleNameComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        LocaleAdapter.LocaleItem i1 = (LocaleAdapter.LocaleItem) o1;
        LocaleAdapter.LocaleItem i2 = (LocaleAdapter.LocaleItem) o2;
        return i1.locale.getDisplayName(i1.locale).compareToIgnoreCase(
                i2.locale.getDisplayName(i2.locale));
    }
}
