/*
 * Filters AppAdapter's full item list by search text, matching app labels and package names while
 * ignoring case, and replaces the section headers with a single result-count header.
 * performFiltering builds the new list. publishResults stores the normalized query on the
 * activity, swaps the adapter's visible list and redraws.
 */
package com.renneza.quatavo.activity;

import android.widget.Filter;

import com.renneza.quatavo.R;

import java.util.ArrayList;
import java.util.Locale;

public final class AppFilter extends Filter {

    private final ActivityTrustedInstaller.AppAdapter adapter;

    public AppFilter(ActivityTrustedInstaller.AppAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public final FilterResults performFiltering(CharSequence charSequence) {
        ActivityTrustedInstaller applist = adapter.getOuter();

        // Written back to the activity in publishResults, so binding highlights exactly the text
        // that was filtered on.
        String query = charSequence.toString().trim().toLowerCase();
        ArrayList<ActivityTrustedInstaller.ListItem> filteredRows;

        // An empty query restores the original list, including its headers and section flags.
        if (query.isEmpty())
            filteredRows = adapter.items;
        else {
            filteredRows = new ArrayList<>();
            for (ActivityTrustedInstaller.ListItem row : adapter.items) {
                // Only rows are tested and the old headers are dropped; e.g. query "mail" matches
                // the label "Email" or any package name containing "mail".
                if (row.type == ActivityTrustedInstaller.ListItem.ItemType.Row && (row.app.label.toLowerCase().contains(query) || row.app.packageName.toLowerCase().contains(query)))
                    filteredRows.add(row);
            }

            // With no matches, the list stays empty and gets no header.
            if (!filteredRows.isEmpty()) {
                // The count excludes the header, which is inserted afterwards at position 0, where
                // onBindViewHolder expects it.
                String title = String.format(Locale.getDefault(), applist.getString(R.string.scanner_found_content), String.valueOf(filteredRows.size()));

                ActivityTrustedInstaller.ListItem headerItem = new ActivityTrustedInstaller.ListItem();
                headerItem.type = ActivityTrustedInstaller.ListItem.ItemType.Header;
                headerItem.headerTitle = title;
                filteredRows.add(0, headerItem);
            }
        }

        FilterResults filteredResults = new FilterResults();
        filteredResults.values = filteredRows;
        return filteredResults;
    }

    @Override
    public final void publishResults(CharSequence charSequence, FilterResults filterResults) {
        // Filter runs this on the UI thread, so the query, visibleItems and the redraw change
        // together before the next bind.
        adapter.getOuter().query = charSequence.toString().trim().toLowerCase();
        adapter.visibleItems = (ArrayList<ActivityTrustedInstaller.ListItem>) filterResults.values;
        adapter.notifyDataSetChanged();
    }
}
