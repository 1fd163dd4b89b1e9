/*
 * Click handler for an app row. It keeps the adapter, entry and view holder from the bind that
 * created it and passes them to AppAdapter.toggleSelection, which updates the whitelist, the
 * switch and the entry's selected state.
 */
package com.renneza.quatavo.activity;

import android.view.View;

public final class AppToggleListener implements View.OnClickListener {
    public final ActivityTrustedInstaller.AppAdapter adapter;
    public final ActivityTrustedInstaller.AppEntry entry;
    public final ActivityTrustedInstaller.AppAdapter.AppViewHolder holder;

    public AppToggleListener(ActivityTrustedInstaller.AppAdapter adapter, ActivityTrustedInstaller.AppEntry entry, ActivityTrustedInstaller.AppAdapter.AppViewHolder holder) {
        this.adapter = adapter;
        this.entry = entry;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        ActivityTrustedInstaller.AppAdapter.toggleSelection(adapter, entry, holder);
    }
}
