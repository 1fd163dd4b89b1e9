package permission.apps;

import android.widget.Filter;

import app.util.EventSource;

import java.util.ArrayList;

/**
 * A custom filter for filtering app items in the list.
 */
public final class AppFilter extends Filter {
    public final PermissionAppAdapter adapter;


    public AppFilter(PermissionAppAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public FilterResults performFiltering(CharSequence constraint) {
        // The constraint must not be null. It is lowercased and stored on the adapter so that
        // binding highlights the same text the filter matched.
        final String query = constraint.toString().trim().toLowerCase();
        final PermissionAppAdapter adapter = this.adapter;

        final AppListCallback callback = adapter.callback;
        final ArrayList<PermissionAppItem> filtered;

        // With no filter types selected the result is an empty list, not every app.
        if (callback.getFilterTypes() == null || callback.getFilterTypes().isEmpty()) {
            filtered = new ArrayList<>();
        } else {
            filtered = new ArrayList<>();

            for (final PermissionAppItem app : adapter.allItems) {
                // Apply filters based on source type (system/non-system)
                if ((!app.systemApp || callback.getFilterTypes().contains(EventSource.System))
                        && (app.systemApp || callback.getFilterTypes().contains(EventSource.NonSystem))) {
                    // Check if the app name or package name matches the query
                    if (app.appName.toLowerCase().contains(query)
                            || app.packageInfo.packageName.toLowerCase().contains(query)) {
                        filtered.add(app);
                    }
                }
            }
        }

        FilterResults results = new FilterResults();
        results.values = filtered;
        return results;
    }

    @Override
    public void publishResults(CharSequence constraint, FilterResults results) {
        final ArrayList<PermissionAppItem> filtered = (ArrayList<PermissionAppItem>) results.values;
        final PermissionAppAdapter adapter = this.adapter;

        // The visible list is replaced wholesale, then both the adapter and the callback are
        // notified.
        adapter.query = constraint.toString().trim().toLowerCase();
        adapter.visibleItems = filtered;
        adapter.notifyDataSetChanged();

        // A tab's list tells its host whether it is empty; the host passes it on to the callback.
        if (adapter.host != null) adapter.host.onDataChanged(filtered.isEmpty());
        else adapter.callback.notifyDataChanged();
    }
}
