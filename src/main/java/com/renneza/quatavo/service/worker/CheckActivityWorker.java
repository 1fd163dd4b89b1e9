package com.renneza.quatavo.service.worker;

import android.content.Context;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import app.textfield.ClickHandler;
import com.google.common.util.concurrent.ListenableFuture;
import billing.BillingActivity;

public class CheckActivityWorker extends ListenableWorker {
    public CheckActivityWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public ListenableFuture<ListenableWorker.Result> startWork() {
        // A failure while starting fails the returned future, so the caller is not left waiting
        // on it; the handler completes it with success once the licence check has run.
        return CallbackToFutureAdapter.getFuture(completer -> {
            ClickHandler handler = new ClickHandler(4, completer);
            BillingActivity.checkLicenseThenRun(getApplicationContext(), false, false, handler);
            return "startSomeAsyncStuff";
        });
    }
}
