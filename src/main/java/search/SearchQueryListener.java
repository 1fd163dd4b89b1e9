/*
 * Runs the search text through each of the activity's three permission lists as the user types,
 * and on submit also drops the field's focus.
 */
package search;

import androidx.appcompat.widget.SearchView;

import com.renneza.quatavo.activity.security.permission.PermissionCategoryDetail;

import permission.apps.AppFilter;
import permission.apps.PermissionAppAdapter;

/** Filters the granted, unknown and denied lists of PermissionCategoryDetail with the search text. */
public final class SearchQueryListener implements SearchView.OnQueryTextListener {
    public final PermissionCategoryDetail activity;

    public SearchQueryListener(PermissionCategoryDetail activity) {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Loading is switched on before filtering starts; nothing here switches it off.
        activity.setLoading(true);
        for (PermissionAppAdapter adapter : new PermissionAppAdapter[]{activity.grantedAdapter, activity.unknownAdapter, activity.deniedAdapter}) {
            // An adapter that is still null is skipped, and each other one gets its own AppFilter.
            if (adapter != null) new AppFilter(adapter).filter(query);
        }
        // Returning true marks the change as handled by this listener.
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        onQueryTextChange(query);
        // Submitting filters with the same text as typing does, then takes the focus off the
        // search field.
        activity.searchView.clearFocus();
        return true;
    }
}
