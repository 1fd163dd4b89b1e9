/*
 * Rebuilds ResultAdapter's visible list from allEntries; the typed keyword is ignored. Disabled
 * entries are dropped. Expired entries, meaning negative days or days that cannot be read, are
 * kept only when excludedStates holds EXPIRED. Entries with an expiry come first, then those
 * without, each part sorted with LicenseComparator. As with any android.widget.Filter,
 * performFiltering runs on a worker thread and publishResults on the UI thread, where the list is
 * swapped in.
 */
package com.renneza.module.myps.activity;

import sorting.LicenseComparator;
import android.annotation.SuppressLint;
import android.widget.Filter;

import model.AppInfo;

import java.util.ArrayList;
import java.util.Collections;

public final class ResultFilter extends Filter {
    private final ResultAdapter adapter;

    public ResultFilter(ResultAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public FilterResults performFiltering(CharSequence keyword) {
        ArrayList<AppInfo> sorted = new ArrayList<>();
        ArrayList<AppInfo> unsorted = new ArrayList<>();

        for (AppInfo appInfo : adapter.allEntries) {
            if (!appInfo.isEnabled()) continue;
            // Only entries that have an expiry and are not lifetime are checked for expiry. An
            // exception from getRemainingDays counts the entry as expired.
            if (appInfo.hasExpiry() && !appInfo.isLifetime())
                try {
                    if (appInfo.getRemainingDays() < 0) {
                        if (!adapter.excludedStates.contains(ResultAdapter.ExpiryFilter.EXPIRED)) continue;
                    }
                } catch (Exception ignored) {
                    if (!adapter.excludedStates.contains(ResultAdapter.ExpiryFilter.EXPIRED)) continue;
                }

            // Dividing the list here and sorting each half separately keeps every entry with an
            // expiry ahead of every entry without one.
            if (appInfo.hasExpiry()) {
                sorted.add(appInfo);
            } else {
                unsorted.add(appInfo);
            }
        }

        Collections.sort(sorted, new LicenseComparator());
        Collections.sort(unsorted, new LicenseComparator());

        sorted.addAll(unsorted);

        FilterResults results = new FilterResults();
        // A new list is returned each time, so the adapter never shares a list with allEntries.
        results.values = sorted;
        return results;
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void publishResults(CharSequence keyword, FilterResults results) {
        // The whole list is replaced and fully redrawn, since the filter does not compute
        // item-level changes.
        adapter.filteredEntries = (ArrayList<AppInfo>) results.values;
        adapter.notifyDataSetChanged();
    }
}
