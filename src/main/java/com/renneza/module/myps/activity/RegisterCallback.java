/*
 * Closes the registration activity held in RegisterParams once the login callback reports back.
 * Both outcomes dismiss the progress dialog first. onError then shows a toast before finishing,
 * while onDetails marks the result OK before finishing.
 */
package com.renneza.module.myps.activity;

import callbacks.LoginCallback;

import model.UserDetails;

import android.app.Activity;



import ui.common.UiUtils;
import com.renneza.quatavo.R;

public final class RegisterCallback implements LoginCallback {
    public final RegisterParams completion;

    public RegisterCallback(RegisterParams completion) {
        this.completion = completion;
    }

    @Override
    public final void onError(Throwable error) {
        RegisterParams c = this.completion;
        c.progressDialog.dismissDialog();
        UiUtils.ToastHelper.showToast(c.context, c.context.getString(R.string.myps_error_register_login));
        c.context.finish();
    }

    @Override
    public final void onTwoFactor(int i) {
        // Nothing, we just need to override this method
    }

    @Override
    public final void onDetails(UserDetails result) {
        RegisterParams c = this.completion;
        c.progressDialog.dismissDialog();
        // Only the details path sets RESULT_OK, so the caller can tell success apart from the
        // error path.
        c.context.setResult(Activity.RESULT_OK);
        c.context.finish();
    }
}
