/*
 * Reports the outcome of an email action as a notification on the flow activity's application
 * context: success fills the stored email into a formatted string, and failure shows a fixed
 * message and ignores the throwable.
 */
package com.renneza.module.myps.activity;

public final class LoginEmailCallback implements callbacks.ActionCallback {
    public final LoginFlow flow;

    public final String email;

    public LoginEmailCallback(LoginFlow flow, String email) {
        this.email = email;
        this.flow = flow;
    }

    @Override
    public final void onSuccess() {
        ui.MessageHelper.Notifier.show(flow.activity.getApplicationContext(), String.format(flow.activity.getString(2131886675), email));
    }

    @Override
    public final void onError(Throwable t) {
        ui.MessageHelper.Notifier.show(flow.activity.getApplicationContext(), flow.activity.getString(2131886598));
    }
}
