package com.renneza.quatavo.utility.adapter;

import app.async.ExecutorUtils;
import ui.common.ProgressDialogBuilder;
import app.scan2.FileMatch;

/**
 * Immutable bundle of what the file-picker add action needs, built once per click. device, app and
 * listener hold a progress dialog, an item and an executor, as their types show.
 */
public final class ScanArgs {
    public final DetailsAdapter.Owner owner;
    public final ProgressDialogBuilder device;
    public final DetailsAdapter.Item app;
    public final ExecutorUtils.FixedPoolExecutor listener;
    public final FileMatch.Result result;

    public ScanArgs(DetailsAdapter.Owner owner, ProgressDialogBuilder device, DetailsAdapter.Item app, ExecutorUtils.FixedPoolExecutor listener, FileMatch.Result result) {
        this.owner = owner;
        this.device = device;
        this.app = app;
        this.listener = listener;
        this.result = result;
    }
}
