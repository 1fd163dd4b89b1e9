/*
 * Built in DialogClickListener's action 0, whose executor and result here come from that
 * listener's dummy and secondDummy fields, and passed on to the Add button's
 * MultiActionClickListener. All five fields are final and set only in the constructor.
 */
package com.renneza.quatavo.utility.adapter;

import app.async.ExecutorUtils;
import ui.common.ProgressDialogBuilder;
import app.scan2.FileMatch;

/**
 * Immutable bundle of what the file-picker add action needs, built once per click.
 */
public final class ScanArgs {
    public final DetailsAdapter.Owner owner;
    public final ProgressDialogBuilder progressDialog;
    public final DetailsAdapter.Item item;
    public final ExecutorUtils.FixedPoolExecutor executor;
    public final FileMatch.Result result;

    public ScanArgs(DetailsAdapter.Owner owner, ProgressDialogBuilder progressDialog, DetailsAdapter.Item item, ExecutorUtils.FixedPoolExecutor executor, FileMatch.Result result) {
        this.owner = owner;
        this.progressDialog = progressDialog;
        this.item = item;
        this.executor = executor;
        this.result = result;
    }
}
