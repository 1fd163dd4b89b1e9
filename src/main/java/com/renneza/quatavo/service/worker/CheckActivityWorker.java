/*
 * Runs as a WorkManager job that starts the billing licence check and turns its callback-style
 * completion into the future WorkManager waits on. The check reports completion by invoking the
 * click handler, which marks the work successful; an exception thrown while starting the check
 * fails the future instead.
 */
package com.renneza.quatavo.service.worker;

import android.content.Context;
import android.view.View;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import billing.BillingActivity;

import com.google.common.util.concurrent.ListenableFuture;

public class CheckActivityWorker extends ListenableWorker {
    public CheckActivityWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public ListenableFuture<ListenableWorker.Result> startWork() {
        return CallbackToFutureAdapter.getFuture(completer -> {
            try {
                // Once the licence check is done the work completes with success.
                View.OnClickListener handler = view -> completer.set(ListenableWorker.Result.success());
                BillingActivity.checkLicenseThenRun(getApplicationContext(), false, false, handler);
            } catch (Exception e) {
                completer.setException(e);
            }
            // CallbackToFutureAdapter uses this returned string only as a debug label for the
            // future.
            return "startSomeAsyncStuff";
        });
    }
}
