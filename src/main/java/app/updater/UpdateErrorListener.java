package app.updater;

import dialog.CustomToast;

import messaging.ErrorEvent;

import network.NetworkError;
import network.ResponseCallbacks;

public final class UpdateErrorListener implements ResponseCallbacks.Failure {
    public final UpdateManager updater;
    public final boolean showErrors;

    public UpdateErrorListener(UpdateManager updater, boolean showErrors) {
        this.updater = updater;
        this.showErrors = showErrors;
    }

    @Override
    public final void onErrorResponse(NetworkError volleyError) {
        UpdateManager updater = this.updater;
        if (this.showErrors) {
            CustomToast.Companion.show(updater.context, updater.context.getString(2131886312));
        }
        new ErrorEvent(volleyError.getMessage());
        updater.callback.onComplete();
    }
}
