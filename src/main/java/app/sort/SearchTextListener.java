/*
 * Applies a search view's query to the app lists on every tab of PermissionByRisk, using a new
 * AppFilter over each tab's adapter on each change. A submit applies the same filter and then
 * takes focus off the search field.
 */
package app.sort;

import androidx.appcompat.widget.SearchView;

import com.renneza.quatavo.activity.security.permission.PermissionByRisk;
import com.renneza.quatavo.activity.security.permission.PermissionByRiskFragment;

import permission.apps.AppFilter;

/** Filters every risk tab of PermissionByRisk with the search text. */
public final class SearchTextListener implements SearchView.OnQueryTextListener {
    public final PermissionByRisk activity;

    public SearchTextListener(PermissionByRisk activity) {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        for (PermissionByRiskFragment fragment : activity.fragments) {
            // Tabs whose adapter is still null are skipped, so their lists are not filtered by
            // this query.
            if (fragment.adapter != null) new AppFilter(fragment.adapter).filter(query);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        onQueryTextChange(query);
        activity.searchView.clearFocus();
        return true;
    }
}
