package com.renneza.quatavo.service.worker;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import app.textfield.ClickHandler;
import billing.BillingActivity;
import futures.ResultCompleter;
import futures.ResultFuture;
import scan.async.ScanFuture;
import util.StringUtils;

public class CheckActivityWorker extends ListenableWorker {
    public CheckActivityWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public ScanFuture<ListenableWorker.Result> startWork() {
        ResultCompleter<ListenableWorker.Result> completer = new ResultCompleter<>();
        ResultFuture<ListenableWorker.Result> future = new ResultFuture<>(completer);
        // The completer has to hold its future before any handler can complete the work through
        // it.
        completer.future = future;
        // the resolver's class serves as tag until the work has been started
        completer.tag = StringUtils.class;
        try {
            ClickHandler handler = new ClickHandler(4, completer);
            BillingActivity.checkLicenseThenRun(i, false, false, handler);
            completer.tag = "startSomeAsyncStuff";
        } catch (Exception e) {
            // A failure while starting fails the returned future, so the caller is not left
            // waiting on it.
            future.delegate.setException(e);
        }
        return future;
    }
}
