/*
 * Connects the search view to the allowed-apps adapter: both callbacks refilter by the keyword
 * when an adapter exists and return true.
 */
package com.renneza.quatavo.activity;

import androidx.appcompat.widget.SearchView;

public class SearchQueryListener implements SearchView.l_2 {
    public final ActivityAllowedApps apps;

    public SearchQueryListener(ActivityAllowedApps apps) {
        this.apps = apps;
    }

    @Override
    public boolean a(String keyword) {
        if (apps.adapter != null)
            apps.adapter.new AppsFilter().filter(keyword);

        return true;
    }

    @Override
    public boolean b(String keyword) {
        // Skips refiltering when the keyword equals the text already applied, then clears focus
        // from the search view.
        if (apps.adapter != null && !apps.adapter.filterText.equals(keyword))
            apps.adapter.new AppsFilter().filter(keyword);

        apps.searchView.clearFocus();

        return true;
    }
}
