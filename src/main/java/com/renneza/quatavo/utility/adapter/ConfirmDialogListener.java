/*
 * Handles a dialog button click by casting the stored owner and payload according to the type
 * code, so each constructor call must pair objects that match its type. Type 0 records that the
 * restore hint was accepted and then restores a details item. Type 1 starts a restore task that
 * writes into the folder open in the file browser. Any other type asks the activation adapter's
 * manager to deactivate the given activation. The index of the clicked button is not read.
 */
package com.renneza.quatavo.utility.adapter;

import android.content.DialogInterface;

import app.dialog.ScanDialogBuilder;
import app.dialog2.ProgressDialogBuilder;
import app.fileselector.FileAdapter;
import app.licensing.Activation;
import app.result.BundleScanResult;
import app.task.AsyncJob;
import app.task.TaskExecutor;

import com.renneza.module.myps.activity.ActivationAdapter;

import java.util.ArrayList;

public final class ConfirmDialogListener implements DialogInterface.OnClickListener {
    public final int type;
    public final Object owner;
    public final Object payload;

    public ConfirmDialogListener(Object owner, int type, Object payload) {
        this.type = type;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final int type = this.type;
        Object payload = this.payload;
        Object owner = this.owner;

        switch (type) {
            case 0: {
                DetailsAdapter detailsAdapter = (DetailsAdapter) owner;
                DetailsAdapter.Item item = (DetailsAdapter.Item) payload;

                detailsAdapter.prefs.putBoolean("hint_restore", true);
                detailsAdapter.restore(item);
                break;
            }
            case 1: {
                ScanDialogBuilder scanDialogBuilder = (ScanDialogBuilder) owner;
                ScanDialogBuilder.Callback callback = (ScanDialogBuilder.Callback) payload;

                // Without a callback no task starts, but the dialog is still dismissed below.
                if (callback != null) {
                    // currentDir stays null when there is no file adapter and becomes empty when
                    // its folder stack is empty. String.format prints a null as "null", giving
                    // "null/name".
                    String currentDir = null;
                    FileAdapter fileAdapter = scanDialogBuilder.scanner.fileAdapter;
                    if (fileAdapter != null) {
                        ArrayList<FileAdapter.Folder> arrayList = fileAdapter.stack;
                        currentDir = arrayList.isEmpty() ? ""
                                : ((FileAdapter.Folder) androidx.datastore.preferences.protobuf.s_2.b(arrayList, 1)).path;
                    }

                    // The payload must be a RestoreSelectionCallback, since any other Callback
                    // implementation throws ClassCastException here.
                    RestoreSelectionCallback selectionCallback = (RestoreSelectionCallback) callback;
                    BundleScanResult.Callback callb2 = selectionCallback.callback;
                    AsyncJob asyncJob = selectionCallback.owner;

                    ProgressDialogBuilder progressDialogBuilder = selectionCallback.progress;
                    // The progress dialog is shown before the task exists, and the browser must be
                    // a TaskExecutor.LoadTask for the execute call.
                    progressDialogBuilder.showDialog();

                    DetailsAdapter.Item item = selectionCallback.item;

                    String matchId = item.match.getInfo().getId();

                    // For currentDir "/sdcard/Backup" and name "a.zip", targetPath is
                    // "/sdcard/Backup/a.zip".
                    String targetPath = String.format("%s/%s", currentDir, item.match.getInfo().getName());


                    RestoreTask loadTask = new RestoreTask(asyncJob, item, targetPath, matchId, progressDialogBuilder, callb2);
                    ((TaskExecutor.LoadTask) selectionCallback.browser).execute(loadTask);

                }
                dialog.dismiss();
                break;
            }
            default: {
                ActivationAdapter adapter = (ActivationAdapter) owner;
                Activation activation = (Activation) payload;

                // The delete callback carries both the adapter and the activation, while
                // deactivate receives only the activation's id.
                ActivationAdapter.ActivationDeleteCallback callback = new ActivationAdapter.ActivationDeleteCallback(adapter, activation);
                adapter.manager.deactivate(true, false, callback, activation.getActivationId());
            }
        }
    }
}
