/*
 * Row click handler for the allowed-apps list: it keeps the adapter, app entry and row holder
 * given at construction and hands all three to the adapter's static toggleApp, ignoring the
 * clicked view.
 */
package com.renneza.quatavo.activity;

import android.view.View;

public class ItemClickListener implements View.OnClickListener {
    public final ActivityAllowedApps.AllowedAppsAdapter apps;
    public final ActivityAllowedApps.AppInfo item;
    public final ActivityAllowedApps.AllowedAppsAdapter.RowHolder holder;

    public ItemClickListener(ActivityAllowedApps.AllowedAppsAdapter apps, ActivityAllowedApps.AppInfo item, ActivityAllowedApps.AllowedAppsAdapter.RowHolder holder) {
        this.apps = apps;
        this.item = item;
        this.holder = holder;
    }

    @Override
    public void onClick(View ignored) {
        ActivityAllowedApps.AllowedAppsAdapter.toggleApp(apps, item, holder);
    }
}
