package com.renneza.quatavo.activity;

import java.util.Comparator;

/** Orders the rows of ActivityAllowedApps by app label, ignoring case. */
public final class ListItemComparator implements Comparator<ActivityAllowedApps.ListItem> {
    @Override
    public int compare(ActivityAllowedApps.ListItem first, ActivityAllowedApps.ListItem second) {
        return first.info.label.compareToIgnoreCase(second.info.label);
    }
}
