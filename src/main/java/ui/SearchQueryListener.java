/*
 * Filters the screen protector's allowed-apps list from the search view. Every text change
 * refilters, while a submit refilters only if the text differs from the adapter's current query
 * and then clears focus from the search view.
 */
package ui;

import androidx.appcompat.widget.SearchView;

import screenprotector.AllowedAppsAdapter;

import com.renneza.quatavo.activity.security.ActivityScreenProtector;

public final class SearchQueryListener implements SearchView.OnQueryTextListener {
    public final ActivityScreenProtector protector;

    public SearchQueryListener(ActivityScreenProtector protector) {
        this.protector = protector;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        ActivityScreenProtector protector = this.protector;
        AllowedAppsAdapter appsEventsAdapter = protector.adapter;
        // Before the adapter exists, typing changes nothing; returning true marks the event as
        // handled.
        if (appsEventsAdapter != null)
            appsEventsAdapter.filter(query, true);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        ActivityScreenProtector protector = this.protector;
        AllowedAppsAdapter appsEventsAdapter = protector.adapter;
        // A submit usually repeats text that the change callback has already applied, so the
        // equality check avoids filtering twice.
        if (appsEventsAdapter != null && !appsEventsAdapter.query.equals(query))
            protector.adapter.filter(query, true);
        protector.searchView.clearFocus();
        return true;
    }
}
