package app.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;

import app.dialog.MultiActionClickListener;
import app.updater.IgnoreVersionListener;
import app.updater.UpdateManager;
import app.updater.UpdaterPrefs;

import billing.BaseActivity;

import com.renneza.module.myps.activity.ConfirmClickListener;

import com.google.gson.Gson;

import dialog.CustomToast;
import dialog.DialogHolder;

import events.SkipEvent;

import hooks.UpdateCallback;

import model.UpdateInfo;

import network.ResponseCallbacks;

import tasks.SuccessListener;

import java.util.Map;

import org.json.JSONObject;

/**
 * onResponse needs an UpdateManager source and onSuccess needs a Context source. Each constructor
 * serves one of them.
 */
public final class UpdateCheckCallback implements SuccessListener, ResponseCallbacks.Success {
    public final Object source;
    public final boolean retainPref;

    public UpdateCheckCallback(Context context, boolean retainPref) {
        this.source = context;
        this.retainPref = retainPref;
    }

    public UpdateCheckCallback(UpdateManager manager, boolean retainPref, boolean isSettingEnabled) {
        this.source = manager;
        this.retainPref = retainPref;
    }

    @Override
    public void onResponse(Object o) {
        // For UpdateManager this carries fromUser, meaning a manual check. It enables toasts,
        // bypasses the ignored-version list and keeps the ignore checkbox out of the dialog.
        boolean retainPref = this.retainPref;
        JSONObject response = (JSONObject) o;
        UpdateManager manager = (UpdateManager) this.source;

        UpdateCallback callback = manager.callback;
        BaseActivity baseActivity = manager.context;
        try {
            UpdaterPrefs prefsHolder = manager.prefsHolder;
            long currentTimeMillis = System.currentTimeMillis();
            // The check time is saved before parsing, so a failed parse still counts toward the
            // ten-minute automatic throttle.
            prefsHolder.prefs.edit().putLong("update_last_check", currentTimeMillis).apply();
            UpdateInfo info = (UpdateInfo) new Gson().b(UpdateInfo.class, response.toString());
            // Only a strictly higher versionCode prompts. Equal or older versions fall through to
            // the up-to-date path.
            if (info.b > baseActivity.getPackageManager().getPackageInfo(baseActivity.getPackageName(), 0).versionCode) {
                if (retainPref || !manager.ignoredVersionCodes.contains(String.valueOf(info.b))) {

                    View inflate = LayoutInflater.from(baseActivity).inflate(2131492965, null);
                    AppCompatCheckBox appCompatCheckBox = inflate.findViewById(2131296635);
                    DialogHolder dialog = new DialogHolder(baseActivity);
                    dialog.setTitle(baseActivity.getString(2131886720));
                    dialog.setMessage(String.format(baseActivity.getString(2131887127), String.valueOf(info.b)));
                    dialog.setPositiveButton(baseActivity.getString(2131887126), new MultiActionClickListener(manager, 4, info));
                    dialog.setNegativeButton(baseActivity.getString(android.R.string.cancel), new ConfirmClickListener(manager, appCompatCheckBox, info, 1));
                    dialog.setOnDismissListener(new IgnoreVersionListener(manager, appCompatCheckBox, info));
                    // If the detail map is absent or the lookup throws, the dialog is shown
                    // without details instead of failing.
                    try {
                        // Text in the user's language, falling back to English
                        String text = callback.getLanguage();
                        Map<String, String> map = info.d;
                        if (map.containsKey(text)) {
                            text = map.get(text);
                        } else {
                            text = map.get("en");
                        }
                        dialog.setDetails(text);
                    } catch (Throwable th) {
                    }
                    // On manual checks the checkbox stays detached, so dismissal never records an
                    // ignored version.
                    if (!retainPref) {
                        dialog.content.addView(inflate);
                    }
                    dialog.show();
                    callback.onDialogShown();
                    // Skips onComplete. onDialogShown is the only signal on this path.
                    return;
                }
            }
            if (retainPref) {
                CustomToast.Companion.show(baseActivity, baseActivity.getString(2131887124));
            }
            new SkipEvent();
            callback.onComplete();
        } catch (Exception e) {
            if (retainPref) {
                CustomToast.Companion.show(baseActivity, baseActivity.getString(2131886312));
            }
            callback.onComplete();
        }
    }

    @Override
    public void onSuccess(Object obj) {
        SharedPreferences.Editor edit = MessagingPrefs.getPreferences((Context)source).edit();
        edit.putBoolean("proxy_retention", retainPref);
        edit.apply();
    }
}
