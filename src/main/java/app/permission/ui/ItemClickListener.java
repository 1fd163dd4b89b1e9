/*
 * Row click listener for several RecyclerView adapters. mode picks the action, data is the row's
 * item, and position is the adapter position used for change notifications. Mode 0 opens the
 * permission dialog for an entry, mode 1 toggles an app in the screen-protector allow list and
 * checks usage-stats access before adding, and other modes move a monitored filtered-app record to
 * the whitelist.
 */
package app.permission.ui;

import app.dialog.CustomDialogBuilder;
import app.util.AndroidUtils;
import app.watchlist.MatchRecord;

import billing.AppPreferences;

import com.renneza.quatavo.R;
import com.renneza.quatavo.activity.ActivityFilteredApps;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Process;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.permission.PermissionHelper;

import app.events.ToggleEvent;
import org.greenrobot.eventbus.EventBus;


import screenprotector.AdapterDialogListener;
import screenprotector.AllowedAppEntry;
import screenprotector.AllowedAppsAdapter;

import java.util.HashSet;

public final class ItemClickListener implements View.OnClickListener {
    public final RecyclerView.Adapter holder;
    public final int mode;
    public final Object data;
    /**
     * Fixed when the listener is built, so it can be out of date if rows move before the click.
     */
    public final int position;

    @Override
    public final void onClick(View view) {
        int pos = position;
        Object item = data;
        RecyclerView.Adapter target = holder;
        switch (mode) {
            case 0:
                PermissionAdapter permissionAdapter = (PermissionAdapter) target;
                PermissionGroup.PermissionEntry permissionEntry = (PermissionGroup.PermissionEntry) item;
                // A flagged, required device-admin permission is passed to the dialog as not
                // required. Every other entry passes its own required value, which may be null.
                // The dialog gets a mode 0 ViewClickListener for the same entry and row.
                Boolean bool = permissionEntry.required;
                String str = permissionEntry.permission;
                PermissionHelper.showPermissionDialog(permissionAdapter.activity, permissionEntry.name, str, true, (bool != null && bool.booleanValue() && str.equals("android.permission.BIND_DEVICE_ADMIN") && permissionEntry.flagged) ? Boolean.FALSE : bool, permissionEntry.granted, permissionAdapter.packageName, new ViewClickListener(permissionAdapter, permissionEntry, pos, 0));
                return;
            case 1:
                AllowedAppsAdapter allowedAppsAdapter = (AllowedAppsAdapter) target;
                HashSet<String> hashSet = allowedAppsAdapter.allowedPackages;
                AllowedAppEntry appEntry = (AllowedAppEntry) item;
                // Decides the direction: an app already allowed is removed, and an absent app is
                // added only after the permission check.
                boolean contains = hashSet.contains(appEntry.packageInfo.packageName);
                String str2 = appEntry.label;
                PackageInfo packagesInfo = appEntry.packageInfo;
                AppPreferences appPreferences = allowedAppsAdapter.preferences;
                Context context = allowedAppsAdapter.context;
                if (contains) {
                    if (hashSet.remove(packagesInfo.packageName)) {
                        // Preferences are written and the ToggleEvent posted only when the toggled
                        // app is this app itself. For any other app only the in-memory set and the
                        // changed flag are updated.
                        if (packagesInfo.packageName.equals(context.getPackageName())) {
                            appPreferences.putStringSet("screen_protector_allowed_apps", hashSet);
                            EventBus.getDefault().post(new ToggleEvent(false));
                        }
                        allowedAppsAdapter.changed = true;
                        // The app's label is formatted into the toast text.
                        AndroidUtils.ToastHelper.showToast(context, String.format(context.getString(R.string.screen_protector_apps_disabled), str2));
                        allowedAppsAdapter.notifyItemChanged(pos);
                        return;
                    }
                    return;
                }
                AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService("appops");
                // usage access is required before an app can be allowed
                boolean granted = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                        ? appOpsManager.unsafeCheckOpNoThrow("android:get_usage_stats", Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED
                        : appOpsManager.checkOpNoThrow("android:get_usage_stats", Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
                // Any other mode counts as not granted.
                if (granted) {
                    // contains was already false on this path, so in practice the result of add
                    // decides.
                    if (hashSet.contains(packagesInfo.packageName) || hashSet.add(packagesInfo.packageName)) {
                        if (packagesInfo.packageName.equals(context.getPackageName())) {
                            appPreferences.putStringSet("screen_protector_allowed_apps", hashSet);
                            EventBus.getDefault().post(new ToggleEvent(false));
                        }
                        allowedAppsAdapter.changed = true;
                        AndroidUtils.ToastHelper.showToast(context, String.format(context.getString(R.string.screen_protector_apps_enabled), str2));
                        allowedAppsAdapter.notifyItemChanged(pos);
                        return;
                    }
                    return;
                }
                // Without usage access the app is not added. A dialog offers a give-permission
                // button handled by AdapterDialogListener mode 0, and cancel has no listener.
                CustomDialogBuilder customDialogBuilder = new CustomDialogBuilder(context);
                customDialogBuilder.showTitleText(context.getString(R.string.permission_need));
                customDialogBuilder.showMessageText(context.getString(R.string.screen_protector_apps_missing_permission));
                customDialogBuilder.addNegativeButtonText(context.getString(R.string.permission_give), new AdapterDialogListener(0, allowedAppsAdapter));
                customDialogBuilder.addPositiveButton(context.getString(android.R.string.cancel), null);
                customDialogBuilder.showDialog();
                return;
            default:
                ActivityFilteredApps.FilterListAdapter filterListAdapter = (ActivityFilteredApps.FilterListAdapter) target;
                MatchRecord match = (MatchRecord) item;
                // Only monitored records change: they become unmonitored and whitelisted, the row
                // is redrawn, and the listener, if set, is told. Other records are left as they
                // are.
                if (match.isMonitored()) {
                    match.setMonitored(false);
                    match.setWhitelisted(true);
                    filterListAdapter.notifyItemChanged(pos);
                    if (filterListAdapter.listener != null) {
                        filterListAdapter.listener.onItemChanged(match);
                        return;
                    }
                    return;
                }
                return;
        }
    }

    /**
     * Arguments come in the order adapter, item, position, mode.
     */
    public ItemClickListener(RecyclerView.Adapter holder, Object data, int position, int mode) {
        this.mode = mode;
        this.holder = holder;
        this.data = data;
        this.position = position;
    }
}
