package com.renneza.module.myps.activity;

import android.app.Activity;

import api.Clock;

import model.RegisterResult;

import ui.common.UiUtils;

/**
 * Whatever the outcome, this dismisses the dialog and finishes the activity. Only success sets
 * RESULT_OK, so on error the caller gets the default result.
 */
public final class RegisterCallback extends Clock {
    public final MYPSRegister.RegisterParams completion;

    public RegisterCallback(MYPSRegister.RegisterParams completion) {
        super(16);
        this.completion = completion;
    }

    @Override
    public final void onError(Throwable error) {
        MYPSRegister.RegisterParams c = this.completion;
        c.progressDialog.dismissDialog();
        // The toast is shown before finish so the user sees why the screen closed.
        UiUtils.ToastHelper.showToast(c.activity, c.activity.getString(2131886612));
        c.activity.finish();
    }

    @Override
    public final void onProgress(int i) {
        // Nothing, we just need to override this method
    }

    @Override
    public final void onSuccess(RegisterResult result) {
        MYPSRegister.RegisterParams c = this.completion;
        c.progressDialog.dismissDialog();
        c.activity.setResult(Activity.RESULT_OK);
        c.activity.finish();
    }
}
