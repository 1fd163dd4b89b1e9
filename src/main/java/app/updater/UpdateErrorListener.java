/*
 * Handles Volley errors for an update check. It shows a failure toast only when showErrors is set,
 * which UpdateManager passes as fromUser, then calls onComplete so the check ends as it does after
 * a response.
 */
package app.updater;

import app.util.AndroidUtils;

import messaging.ErrorEvent;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renneza.quatavo.R;

public final class UpdateErrorListener implements Response.ErrorListener {
    public final UpdateManager updater;
    public final boolean showErrors;

    public UpdateErrorListener(UpdateManager updater, boolean showErrors) {
        this.updater = updater;
        this.showErrors = showErrors;
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        UpdateManager updater = this.updater;
        if (this.showErrors) {
            AndroidUtils.ToastHelper.showToast(updater.context, updater.context.getString(R.string.update_check_failed));
        }
        new ErrorEvent(volleyError.getMessage());
        updater.callback.onComplete();
    }
}
