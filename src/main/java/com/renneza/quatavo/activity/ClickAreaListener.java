/*
 * Click listener that toggles a source's trusted state. On each click it passes the adapter,
 * source entry and row holder it was given at construction to the static
 * SourcesAdapter.toggleTrusted, and it ignores the clicked view.
 */
package com.renneza.quatavo.activity;

import android.view.View;

public final class ClickAreaListener implements View.OnClickListener {
    /**
     * The fields are final, so the listener stays tied to the source and holder it was built with.
     */
    public final ActivityTrustedInstaller.SourcesAdapter adapter;
    public final ActivityTrustedInstaller.SourceEntry source;
    public final ActivityTrustedInstaller.SourcesAdapter.SourceRowHolder holder;

    public ClickAreaListener(ActivityTrustedInstaller.SourcesAdapter adapter, ActivityTrustedInstaller.SourceEntry source, ActivityTrustedInstaller.SourcesAdapter.SourceRowHolder holder) {
        this.adapter = adapter;
        this.source = source;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        ActivityTrustedInstaller.SourcesAdapter.toggleTrusted(adapter, source, holder);
    }
}
