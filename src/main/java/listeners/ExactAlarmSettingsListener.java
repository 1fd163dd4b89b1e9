/*
 * Dialog button handler that opens the system screen for granting this app exact-alarm scheduling,
 * and shows an error toast when no activity can handle that request.
 */
package listeners;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.util.AndroidUtils;

import com.renneza.quatavo.R;

/**
 * Opens the system setting that lets the app schedule exact alarms (the weekly scan).
 */
public final class ExactAlarmSettingsListener implements DialogInterface.OnClickListener {
    public final Context context;

    public ExactAlarmSettingsListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            Uri url = Uri.parse("package:" + context.getPackageName());
            // The package URI points the settings screen at this app's own entry. A device with no
            // handler for the action throws ActivityNotFoundException, which is caught below.
            context.startActivity(new Intent("android.settings.REQUEST_SCHEDULE_EXACT_ALARM", url));
        } catch (ActivityNotFoundException e) {
            AndroidUtils.ToastHelper.showToast(context, context.getString(R.string.error_open_settings));
        }
    }
}
