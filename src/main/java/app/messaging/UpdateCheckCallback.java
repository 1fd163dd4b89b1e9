/*
 * Handles the JSON answer to a check sent by UpdateManager.checkForUpdates. It stamps the check
 * time, parses the body into UpdateInfo with Gson and compares its versionCode with the installed
 * one. A newer version that is not ignored, or any newer version on a manual check, gets a dialog:
 * its download button goes to MultiActionClickListener and its dismissal to IgnoreVersionListener.
 * Otherwise, or on any exception, the UpdateCallback gets onComplete, with toasts only for manual
 * checks.
 */
package app.messaging;

import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;

import app.dialog.MultiActionClickListener;
import app.updater.IgnoreVersionListener;
import app.updater.UpdateManager;
import app.updater.UpdaterPrefs;

import billing.BaseActivity;

import com.google.gson.Gson;

import app.util.AndroidUtils;
import dialog.DialogHolder;

import hooks.UpdateCallback;

import model.UpdateInfo;

import com.android.volley.Response;

import java.util.Map;

import org.json.JSONObject;
import com.renneza.quatavo.R;

/**
 * Reads the update file of an UpdateManager check and offers a newer version.
 */
public final class UpdateCheckCallback implements Response.Listener<JSONObject> {
    public final Object source;
    public final boolean fromUser;

    /**
     * The manager is kept as an Object in source and cast back to UpdateManager in onResponse.
     */
    public UpdateCheckCallback(UpdateManager manager, boolean fromUser, boolean isSettingEnabled) {
        this.source = manager;
        this.fromUser = fromUser;
    }

    @Override
    public void onResponse(JSONObject o) {
        // fromUser marks a manual check. It enables toasts,
        // bypasses the ignored-version list and keeps the ignore checkbox out of the dialog.
        JSONObject response = o;
        UpdateManager manager = (UpdateManager) this.source;

        UpdateCallback callback = manager.callback;
        BaseActivity baseActivity = manager.context;
        try {
            UpdaterPrefs prefsHolder = manager.prefsHolder;
            long currentTimeMillis = System.currentTimeMillis();
            // The time is written before parsing, so even a malformed response counts as a check
            // and starts the ten-minute quiet period UpdateManager applies to automatic checks.
            prefsHolder.prefs.edit().putLong("update_last_check", currentTimeMillis).apply();
            UpdateInfo info = new Gson().fromJson(response.toString(), UpdateInfo.class);
            // For example, a server versionCode of 42 against an installed 41 leads to the dialog,
            // while 41 or lower falls through to the up-to-date path.
            if (info.versionCode > baseActivity.getPackageManager().getPackageInfo(baseActivity.getPackageName(), 0).versionCode) {
                // The ignore list holds codes as strings, so the lookup uses String.valueOf,
                // matching how IgnoreVersionListener stores them.
                if (fromUser || !manager.ignoredVersionCodes.contains(String.valueOf(info.versionCode))) {

                    View inflate = LayoutInflater.from(baseActivity).inflate(R.layout.dialog_update_ignore, null);
                    AppCompatCheckBox appCompatCheckBox = inflate.findViewById(R.id.update_ignore_version);
                    DialogHolder dialog = new DialogHolder(baseActivity);
                    dialog.setTitle(baseActivity.getString(R.string.update_available));
                    dialog.setMessage(String.format(baseActivity.getString(R.string.update_version_available), String.valueOf(info.versionCode)));
                    dialog.setPositiveButton(baseActivity.getString(R.string.update_download), new MultiActionClickListener(manager, 4, info));
                    dialog.setNegativeButton(baseActivity.getString(android.R.string.cancel), null);
                    // IgnoreVersionListener records this version only if the checkbox is ticked
                    // when the dialog is dismissed.
                    dialog.setOnDismissListener(new IgnoreVersionListener(manager, appCompatCheckBox, info));
                    try {
                        // Text in the user's language, falling back to English
                        String text = callback.getLanguage();
                        Map<String, String> map = info.details;
                        if (map.containsKey(text)) {
                            text = map.get(text);
                        } else {
                            text = map.get("en");
                        }
                        // A null details map or a failure in setDetails is swallowed by the empty
                        // catch, so the dialog is still shown, only without details.
                        dialog.setDetails(text);
                    } catch (Throwable th) {
                    }
                    if (!fromUser) {
                        dialog.content.addView(inflate);
                    }
                    dialog.show();
                    // Returning here skips onComplete, so a shown dialog is reported through
                    // onDialogShown instead.
                    callback.onDialogShown();
                    return;
                }
            }
            if (fromUser) {
                AndroidUtils.ToastHelper.showToast(baseActivity, baseActivity.getString(R.string.update_up_to_date));
            }
            callback.onComplete();
        } catch (Exception e) {
            // This path covers a failed package lookup, a null or unparseable UpdateInfo and
            // errors while building the dialog; the check still ends with onComplete.
            if (fromUser) {
                AndroidUtils.ToastHelper.showToast(baseActivity, baseActivity.getString(R.string.update_check_failed));
            }
            callback.onComplete();
        }
    }
}
