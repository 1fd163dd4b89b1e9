/*
 * Click listener for one row of the trusted-installer list. It sends each tap to the adapter's
 * static toggleSelection, together with the adapter, the row's entry and its view holder, all
 * captured when the listener is built.
 */
package com.renneza.quatavo.activity;

import android.view.View;

public final class TrustedInstallerClickListener implements View.OnClickListener {

    public final ActivityTrustedInstaller.AppAdapter owner;

    public final ActivityTrustedInstaller.AppEntry item;

    public final ActivityTrustedInstaller.AppAdapter.AppViewHolder holder;

    public TrustedInstallerClickListener(
            final ActivityTrustedInstaller.AppAdapter owner,
            final ActivityTrustedInstaller.AppEntry item,
            final ActivityTrustedInstaller.AppAdapter.AppViewHolder holder
    )
    {
        this.owner = owner;
        this.item = item;
        this.holder = holder;
    }

    @Override
    public final void onClick(View it) {
        // The entry and holder are fixed at bind time, so the tap toggles the item this listener
        // was created for.
        ActivityTrustedInstaller.AppAdapter.toggleSelection(this.owner, this.item, this.holder);
    }

}
