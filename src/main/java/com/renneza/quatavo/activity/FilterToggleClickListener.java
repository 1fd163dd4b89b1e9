/*
 * Turns one filter type of the allowed-apps list on or off per click, refiltering the adapter with
 * its current search text, swapping the stored view's background between off and on drawables, and
 * saving the System and NonSystem choices to preferences. Nothing happens while the activity has
 * no adapter.
 */
package com.renneza.quatavo.activity;

import android.view.View;

import com.renneza.quatavo.android.R;

public class FilterToggleClickListener implements View.OnClickListener {
    public final ActivityAllowedApps apps;
    public final ActivityAllowedApps.FilterType adapterItem;
    public final View view;

    public FilterToggleClickListener(ActivityAllowedApps apps, ActivityAllowedApps.FilterType adapterItem, View view) {
        this.apps = apps;
        this.adapterItem = adapterItem;
        this.view = view;
    }

    @Override
    public void onClick(View ignored) {
        if (apps.adapter != null) {
            // Membership decides the direction: a type already in the set is turned off, and an
            // absent one is turned on.
            if (apps.adapter.filterTypes.contains(adapterItem)) {
                // Refilters only when the set really changed, reusing the current search text so
                // the keyword stays applied.
                if (apps.adapter.filterTypes.remove(adapterItem))
                    apps.adapter.new AppsFilter().filter(apps.adapter.filterText);

                view.setBackgroundResource(R.drawable.view_filter_off);
                if (adapterItem == ActivityAllowedApps.FilterType.NonSystem)
                    apps.prefs.putBoolean("allowed_apps_show_non_system", false);
                if (adapterItem == ActivityAllowedApps.FilterType.System)
                    apps.prefs.putBoolean("allowed_apps_show_system", false);
            } else {
                if (!apps.adapter.filterTypes.contains(adapterItem) && apps.adapter.filterTypes.add(adapterItem))
                    apps.adapter.new AppsFilter().filter(apps.adapter.filterText);

                view.setBackgroundResource(R.drawable.view_filter_on);
                if (adapterItem == ActivityAllowedApps.FilterType.NonSystem)
                    apps.prefs.putBoolean("allowed_apps_show_non_system", true);
                if (adapterItem == ActivityAllowedApps.FilterType.System)
                    apps.prefs.putBoolean("allowed_apps_show_system", true);
            }
        }
    }
}
