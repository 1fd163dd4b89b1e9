/*
 * Narrows the adapter's full row list to the rows matching the search text and active filters,
 * grouped under an allowed header and a not allowed header. performFiltering builds the new list
 * on a worker thread. publishResults, on the UI thread, stores the query, sets each row's isFirst
 * and isLast, and swaps the list into the adapter.
 */
package com.renneza.quatavo.activity;

import android.widget.Filter;

import com.renneza.quatavo.android.R;

import java.util.ArrayList;

public final class AllowedAppsFilter extends Filter {

    public final ActivityAllowedApps.AllowedAppsAdapter adapter;

    public AllowedAppsFilter(ActivityAllowedApps.AllowedAppsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final FilterResults performFiltering(CharSequence constraint) {
        // The query is stored in the adapter in publishResults, so onBindViewHolder highlights the
        // same trimmed, lower-cased text. An empty query matches every row.
        String query = constraint.toString().trim().toLowerCase();

        ArrayList<ActivityAllowedApps.ListItem> items;
        ArrayList<ActivityAllowedApps.ListItem> listA = new ArrayList<>();
        ArrayList<ActivityAllowedApps.ListItem> listB = new ArrayList<>();

        ArrayList<ActivityAllowedApps.FilterType> activeFilters = adapter.activeFilters;

        // With no active filters the result is empty, headers included.
        if (activeFilters.isEmpty()) items = new ArrayList<>();
        else {
            for (ActivityAllowedApps.ListItem item : adapter.allItems) {
                if (item.type == ActivityAllowedApps.ListItem.ItemType.Row) {
                    if (item.info.label.toLowerCase().contains(query) || item.info.packageName.toLowerCase().contains(query)) {
                        // A row passes if its system or non-system type is switched on, and
                        // allowed rows always pass. For example, with only NonSystem on, an
                        // allowed system app still shows under the allowed header, while a system
                        // app that is not allowed is hidden.
                        if ((item.info.system && activeFilters.contains(ActivityAllowedApps.FilterType.System)) || (!item.info.system && activeFilters.contains(ActivityAllowedApps.FilterType.NonSystem)) || item.info.allowed) {
                            // The first and last flags are set in publishResults on the UI thread,
                            // because the same rows are reused across passes.
                            if (item.info.allowed) listA.add(item);
                            else listB.add(item);
                        }
                    }
                }
            }

            items = new ArrayList<>();

            // A header is added only for a group that has rows, so a search that matches nothing
            // gives an empty list. Header items are created anew on each pass.
            if (!listA.isEmpty()) {
                String headerText = adapter.context.getString(R.string.title_allowed_apps);
                ActivityAllowedApps.ListItem headerItem = new ActivityAllowedApps.ListItem();
                headerItem.type = ActivityAllowedApps.ListItem.ItemType.Header;
                headerItem.headerTitle = headerText;

                items.add(headerItem);

                items.addAll(listA);
            }
            if (!listB.isEmpty()) {
                String headerText = adapter.context.getString(R.string.title_not_allowed_apps);
                ActivityAllowedApps.ListItem headerItem = new ActivityAllowedApps.ListItem();
                headerItem.type = ActivityAllowedApps.ListItem.ItemType.Header;
                headerItem.headerTitle = headerText;

                items.add(headerItem);

                items.addAll(listB);
            }
        }

        FilterResults filterResults = new FilterResults();
        filterResults.values = items;
        return filterResults;
    }

    // Invoked on the UI thread to publish the filtering results
    @Override
    public final void publishResults(CharSequence constraint, FilterResults results) {
        adapter.query = constraint.toString().trim().toLowerCase();
        ArrayList<ActivityAllowedApps.ListItem> items = (ArrayList<ActivityAllowedApps.ListItem>) results.values;
        for (int i = 0; i < items.size(); i++) {
            ActivityAllowedApps.ListItem item = items.get(i);
            if (item.type != ActivityAllowedApps.ListItem.ItemType.Row) continue;
            // For example, header, A, B, header, C gives A isFirst, B isLast, and C both flags.
            item.isFirst = i == 0 || items.get(i - 1).type != ActivityAllowedApps.ListItem.ItemType.Row;
            item.isLast = i == items.size() - 1 || items.get(i + 1).type != ActivityAllowedApps.ListItem.ItemType.Row;
        }
        adapter.visibleItems = items;
        adapter.notifyDataSetChanged();
    }
}
