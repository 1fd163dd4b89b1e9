package app.permission;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;

import androidx.preference.PreferenceManager;

import app.permission.ui.ViewClickListener;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The toggle of the permission sheet. A null state puts the permission into the stored list
 * "permission_" + package (state false), a false state takes it out again (state null). The
 * listener then hears the new state: the button for false, null for null.
 */
public final class PermissionButtonListener implements View.OnClickListener {
    public final Context context;
    public final String packageName;
    public final Boolean disabled;
    public final String permission;
    public final ViewClickListener listener;
    public final View button;
    public final BottomSheetDialog dialog;

    public PermissionButtonListener(Context context, String packageName, Boolean disabled, String permission, ViewClickListener listener, View button, BottomSheetDialog dialog) {
        this.context = context;
        this.packageName = packageName;
        this.disabled = disabled;
        this.permission = permission;
        this.listener = listener;
        this.button = button;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String key = "permission_" + packageName;
        ArrayList<String> listed = new ArrayList<>(Arrays.asList(TextUtils.split(preferences.getString(key, ""), "‚‗‚")));
        if (disabled == null) {
            if (!listed.contains(permission)) listed.add(permission);
        } else {
            listed.remove(permission);
        }
        preferences.edit().putString(key, TextUtils.join("‚‗‚", listed)).apply();
        if (listener != null) listener.onClick(disabled == null ? button : null);
        dialog.dismiss();
    }
}
