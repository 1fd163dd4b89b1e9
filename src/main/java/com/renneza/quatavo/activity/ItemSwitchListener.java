/*
 * Like ItemClickListener, it passes the adapter, app entry and row holder captured at construction
 * to the adapter's static toggleApp and ignores the clicked view, so both listeners toggle an app
 * in the same way.
 */
package com.renneza.quatavo.activity;

import android.view.View;

public class ItemSwitchListener implements View.OnClickListener {
    public final ActivityAllowedApps.AllowedAppsAdapter apps;
    public final ActivityAllowedApps.AppInfo item;
    public final ActivityAllowedApps.AllowedAppsAdapter.RowHolder holder;

    public ItemSwitchListener(ActivityAllowedApps.AllowedAppsAdapter apps, ActivityAllowedApps.AppInfo item, ActivityAllowedApps.AllowedAppsAdapter.RowHolder  holder) {
        this.apps = apps;
        this.item = item;
        this.holder = holder;
    }

    @Override
    public void onClick(View ignored) {
        ActivityAllowedApps.AllowedAppsAdapter.toggleApp(apps, item, holder);
    }
}
