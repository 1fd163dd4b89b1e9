/*
 * Shows one installed app's header details and the permissions it requests, grouped by category,
 * plus a risk icon tinted by the highest level among permissions that are granted or whose state
 * is unknown. onCreate reads the package name from the "pkgName" extra, loads its PackageInfo,
 * fills the header and the two buttons, then calls loadDetails. loadDetails runs a CallbackTask on
 * a fixed pool executor: doInBackground fills a map of PermissionGroup by category id and the
 * shared field maxLevel, then returns an AppGroupAdapter that onPostExecute installs on the UI.
 * The isLoading flag keeps a second load from starting while one is running, and onDestroy sets
 * the task's cancelled flag.
 */
package com.renneza.quatavo.activity.security.permission;

import app.async.CallbackTask;
import app.async.ExecutorUtils;
import billing.BaseActivity;
import app.color.ColorCompat;
import app.permission.PermissionCategory;
import app.permission.PermissionHelper;
import app.permission.PermissionLevel;
import app.permission.ui.AppGroupAdapter;
import app.permission.ui.PermissionGroup;
import app.util.AndroidUtils;
import app.util.AndroidUtils.PackageHelper;
import app.util.AndroidUtils.ToastHelper;
import app.util.AndroidUtils.ToolbarHelper;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renneza.quatavo.R;
import com.renneza.quatavo.utility.view.MainButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class PermissionAppDetail extends BaseActivity {
    public static final int NO_FLAGS = 0;

    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public ImageView iconView;

    /**
     * Shared between the background task and the UI: reset to NO at the start of every load,
     * raised only by permissions whose state is granted or null, and read in onPostExecute to
     * choose the icon and its tint.
     */
    public PermissionLevel maxLevel = PermissionLevel.NO;
    /**
     * Set once in onCreate; each permission entry carries it, and the system badge is shown from
     * it only after a load finishes.
     */
    public boolean isSystemApp = false;

    public String appLabel;
    public PackageInfo packageInfo;
    /**
     * Holds the most recent load so that onDestroy can flag it; it stays null if onCreate returned
     * early before calling loadDetails.
     */
    public CallbackTask loadTask;
    /**
     * True from the start of loadDetails until the end of onPostExecute, so taps on refresh during
     * a load are ignored.
     */
    public boolean isLoading = false;

    /**
     * Handed to PermissionHelper.revokePermissionsIndividually by the revoke-all button. Only
     * RESULT_OK shows the success toast with the app label and closes the screen; a null result or
     * any other code leaves the screen open.
     */
    public final ActivityResultLauncher permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public final void onActivityResult(ActivityResult result) {
                    if (result != null) {
                        int resultCode = result.getResultCode();
                        if (resultCode == RESULT_OK) {
                            ToastHelper.showToast(PermissionAppDetail.this,
                                    String.format(getString(R.string.revoke_permission_success), appLabel));
                            finish();
                        }
                    }
                }
            });

    /** The uninstaller's result: once the app is gone, its detail screen closes. */
    public final ActivityResultLauncher uninstallLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == RESULT_OK) finish();
            });

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_app_detail);

        //======================================================================================================================================================================================================================================= Variables
        String appPackageName = getIntent().getStringExtra("pkgName");
        // Without a package name nothing can be looked up, so the screen closes and returns before
        // any view reads packageInfo.
        if (appPackageName == null) {
            ToastHelper.showToast(this, getString(R.string.something_went_wrong));
            finish();
            return;
        }

        android.content.pm.PackageManager pm = getPackageManager();
        try {
            // The three flags fill receivers, services and requestedPermissions; the background
            // task reads all three, and without a flag the matching array stays null and that part
            // of the scan finds nothing.
            packageInfo = pm.getPackageInfo(appPackageName,
                    PackageManager.GET_RECEIVERS | PackageManager.GET_SERVICES | PackageManager.GET_PERMISSIONS);
            appLabel = packageInfo.applicationInfo.loadLabel(pm).toString();
            isSystemApp = PackageHelper.isSystemApp(pm, packageInfo.applicationInfo);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            ToastHelper.showToast(this, getString(R.string.something_went_wrong));
            finish();
            return;
        }
        //=======================================================================================================================================================================================================================================

//======================================================================================================================================================================================================================================= Toolbar
        ToolbarHelper.setupToolbar(this, getString(R.string.permissions_usage), null);
        //=======================================================================================================================================================================================================================================

        ((ImageView) findViewById(R.id.icon)).setImageDrawable(
                packageInfo.applicationInfo.loadIcon(pm));
        iconView = findViewById(R.id.permissionIcon);
        // Kept invisible until onPostExecute has the final maxLevel, so no icon for an unfinished
        // level ever shows.
        iconView.setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.name)).setText(appLabel);
        ((TextView) findViewById(R.id.description)).setText(packageInfo.packageName);
        ((TextView) findViewById(R.id.version)).setText(packageInfo.versionName);

//======================================================================================================================================================================================================================================= Deactivated
        findViewById(R.id.deactivated).setVisibility(packageInfo.applicationInfo.enabled ? View.GONE : View.VISIBLE);
//=======================================================================================================================================================================================================================================

        findViewById(R.id.system).setVisibility(View.GONE);

        // Button paddings in pixels: 10dp top, bottom and left, 15dp right, and 6dp between the
        // text and its icon, shared by both buttons below.
        int paddingY = AndroidUtils.dpToPx(this, 10D);
        int paddingX = AndroidUtils.dpToPx(this, 10D);
        int paddingXRight = AndroidUtils.dpToPx(this, 15D);
        int paddingIcon = AndroidUtils.dpToPx(this, 6D);

//======================================================================================================================================================================================================================================= View Offical App permission
        MainButton officialAppPerm = findViewById(R.id.officialAppPerm);
        officialAppPerm.setMode(MainButton.Mode.Blue, true);
        officialAppPerm.setTextPadding(paddingX, paddingY, paddingXRight, paddingY);
        officialAppPerm.setTextIcon(R.drawable.eye, paddingIcon, R.color.white);
        officialAppPerm.setText(getString(R.string.open_system_settings));
        officialAppPerm.setOnClickListener(view -> {
            // Opens the system's own details page for this package, built from the "package"
            // scheme and the name taken from the intent.
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // setFlags replaces every flag, so it must run before addFlags below. With
            // REQUIRE_DEFAULT the start fails rather than offering a chooser when no single
            // default handler exists, and that failure lands in the catch below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                intent.setFlags(Intent.FLAG_ACTIVITY_REQUIRE_DEFAULT);
            intent.setData(Uri.fromParts("package", appPackageName, null));
            // FLAG_ACTIVITY_NEW_DOCUMENT is only added from API level M; below it the value stays
            // 0 and the OR adds nothing.
            int newDocumentFlag = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                newDocumentFlag = Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
            // NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings page out of the back stack and
            // the recent tasks list once the user leaves it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | newDocumentFlag | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            // Any failure to start, including no matching activity, becomes a "not implemented"
            // toast instead of a crash.
            try {
                startActivity(intent);
            } catch (Exception ignored) {
                ToastHelper.showToast(this, getString(R.string.function_not_implemented));
            }
        });
//=======================================================================================================================================================================================================================================

//======================================================================================================================================================================================================================================= Revoke all
        MainButton revokeAll = findViewById(R.id.revokeAll);
        revokeAll.setVisibility(View.VISIBLE);
        revokeAll.setMode(MainButton.Mode.Red, true);
        revokeAll.setTextPadding(paddingX, paddingY, paddingXRight, paddingY);
        revokeAll.setTextIcon(R.drawable.recycle_bin, paddingIcon, R.color.iconOnRed);
        revokeAll.setText(getString(R.string.revoke_all_permissions));
        revokeAll.setOnClickListener(view -> {
            // Asks for every permission in ManifestConstants.DANGEROUS_PERMISSIONS to be revoked
            // for this package, with the outcome delivered to permissionLauncher.
            PermissionHelper.revokePermissionsIndividually(this,
                    permissionLauncher, packageInfo, ManifestConstants.DANGEROUS_PERMISSIONS);
        });
//=======================================================================================================================================================================================================================================

//======================================================================================================================================================================================================================================= RecyclerView
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // No item animator, so installing a new adapter on refresh swaps the rows without change
        // animations.
        recyclerView.setItemAnimator(null);
        progressBar = findViewById(R.id.progressBar);
        // Hidden by default; only the first load (update false) shows it, while a refresh uses
        // toasts instead.
        progressBar.setVisibility(View.GONE);

        // The first load uses the PackageInfo from onCreate as it is, with no second query to the
        // package manager.
        loadDetails(false);
//=======================================================================================================================================================================================================================================
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_permission_app_detail, menu);
        return true;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Only sets the task's flag; the task object itself stays referenced by this field.
        if (loadTask != null) loadTask.cancelled = true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.menu_refresh) {
            // A refresh passes true, so loadDetails queries the PackageInfo again before scanning.
            loadDetails(true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Reads the stored packageInfo, which only changes when a refresh reloads it, so the
        // disabled badge reflects the last loaded state.
        findViewById(R.id.deactivated).setVisibility(packageInfo.applicationInfo.enabled ? View.GONE : View.VISIBLE);
    }

    public final void loadDetails(boolean update) {
        // Returns before any state changes, so an ignored call shows no toast and creates no task.
        if (isLoading) return;
        isLoading = true;

        if (update) {
            // If the new query fails, the exception is dropped and the scan runs on the previous
            // PackageInfo.
            try {
                this.packageInfo = getPackageManager().getPackageInfo(packageInfo.packageName,
                        PackageManager.GET_RECEIVERS | PackageManager.GET_SERVICES | PackageManager.GET_PERMISSIONS);
            } catch (Throwable ignored) {
            }
            // This toast is cancelled in onPostExecute and replaced by the done toast once the
            // refresh finishes.
            ToastHelper.showToast(this, getString(R.string.refresh));
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }

        loadTask = new CallbackTask() {
            // Keyed by PermissionCategory id, so all permissions of one category end up in the
            // same group; the map belongs to this task instance and is also cleared at the start
            // of doInBackground.
            public final HashMap<Integer, PermissionGroup> groups = new HashMap<>();

            @Override
            public Object doInBackground() {
                groups.clear();
                // Without this reset, a refresh could keep a level earned by a permission the app
                // no longer holds.
                maxLevel = PermissionLevel.NO;

                try {
                    String[] allAppPermissions = packageInfo.requestedPermissions;
                    if (allAppPermissions != null) {
                        // The copy keeps manifest order, which matters because the index i is
                        // passed to getPermissionState as the permission's position in
                        // requestedPermissions.
                        ArrayList<String> allAppPermissionsList = new ArrayList<>(Arrays.asList(allAppPermissions));
                        for (int i = 0; i < allAppPermissionsList.size(); i++) {
                            try {
                                String permission = allAppPermissionsList.get(i);
                                // The battery-optimization permission is skipped here because a
                                // dedicated check near the end adds it, so it never appears twice.
                                if (permission != null && !permission.equals(Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)) {
                                    PermissionHelper.PermissionEntry permissionEntry = PermissionHelper.permissions.get(permission);
                                    // Permissions missing from PermissionHelper.permissions are
                                    // not shown and do not affect maxLevel.
                                    if (permissionEntry == null) continue;

                                    Boolean granted = PermissionHelper.getPermissionState(PermissionAppDetail.this, packageInfo, permission, i);
                                    // A null state counts as granted for the level. Example: a
                                    // granted LOW entry followed by a denied HIGH entry leaves
                                    // maxLevel at LOW, while a HIGH entry with null state raises
                                    // it to HIGH. The entry itself is listed whatever its state.
                                    if (granted == null || granted) {
                                        if (permissionEntry.level.getLevel() > maxLevel.getLevel()) {
                                            maxLevel = permissionEntry.level;
                                        }
                                    }
                                    addPermission(permissionEntry, permission, granted);
                                }
                            } catch (Throwable ignored) {
                            }
                        }
                    }
                } catch (Exception t) {
                    t.printStackTrace();
                }

                // Permissions that guard the app's broadcast receivers
                ArrayList<String> receiverNames = new ArrayList<>();
                new HashSet<>();
                new HashSet<>();
                HashSet<String> allBroadcastReceiverPermissions = new HashSet<>();
                // Filled because of GET_RECEIVERS; collected permissions are those that guard the
                // app's own receivers, not ones it requests.
                ActivityInfo[] receivers = packageInfo.receivers;
                if (receivers != null) {
                    for (ActivityInfo receiver : receivers) {
                        String receiverPermission = receiver.permission;
                        if (receiverPermission != null && !receiverPermission.isEmpty()) {
                            allBroadcastReceiverPermissions.add(receiver.permission);
                        }
                        if (!receiverNames.contains(receiver.name)) {
                            receiverNames.add(receiver.name);
                        }
                    }
                }
                if (!receiverNames.isEmpty()) {
                    TextUtils.join(" ", receiverNames);
                }
                if (!allBroadcastReceiverPermissions.isEmpty()) {
                    TextUtils.join(" ", allBroadcastReceiverPermissions);
                }
                // A receiver guarded by BIND_DEVICE_ADMIN marks the app as a device admin
                // candidate. The index is -1 because this name does not come from
                // requestedPermissions; the entry is created on the spot as ADMIN, HIGH and
                // grantable, and listed whatever its state.
                if (allBroadcastReceiverPermissions.contains("android.permission.BIND_DEVICE_ADMIN")) {
                    Boolean granted = PermissionHelper.getPermissionState(PermissionAppDetail.this, packageInfo, "android.permission.BIND_DEVICE_ADMIN", -1);
                    if (granted == null || granted)
                        if (PermissionLevel.HIGH.getLevel() > maxLevel.getLevel())
                            maxLevel = PermissionLevel.HIGH;
                    PermissionHelper.PermissionEntry entry = new PermissionHelper.PermissionEntry(
                            PermissionCategory.ADMIN, PermissionLevel.HIGH, true);
                    addPermission(entry, "android.permission.BIND_DEVICE_ADMIN", granted);
                }

                // Permissions that guard the app's services
                ArrayList<String> serviceNames = new ArrayList<>();
                new HashSet<>();
                new HashSet<>();
                HashSet<String> allServicePermissions = new HashSet<>();
                ServiceInfo[] services = packageInfo.services;
                if (services != null) {
                    for (ServiceInfo service : services) {
                        String servicePermission = service.permission;
                        if (servicePermission != null && !servicePermission.isEmpty()) {
                            allServicePermissions.add(service.permission);
                        }
                        if (!serviceNames.contains(service.name)) {
                            serviceNames.add(service.name);
                        }
                    }
                }
                if (!serviceNames.isEmpty()) {
                    TextUtils.join(" ", serviceNames);
                }
                if (!allServicePermissions.isEmpty()) {
                    TextUtils.join(" ", allServicePermissions);
                }
                // Same pattern for services: a service guarded by this permission is listed as a
                // notification listener entry at HIGH level.
                if (allServicePermissions.contains("android.permission.BIND_NOTIFICATION_LISTENER_SERVICE")) {
                    Boolean granted = PermissionHelper.getPermissionState(PermissionAppDetail.this, packageInfo, "android.permission.BIND_NOTIFICATION_LISTENER_SERVICE", -1);
                    if (granted == null || granted)
                        if (PermissionLevel.HIGH.getLevel() > maxLevel.getLevel())
                            maxLevel = PermissionLevel.HIGH;
                    PermissionHelper.PermissionEntry entry = new PermissionHelper.PermissionEntry(
                            PermissionCategory.READ_NOTIFICATIONS, PermissionLevel.HIGH, true);
                    addPermission(entry, "android.permission.BIND_NOTIFICATION_LISTENER_SERVICE", granted);
                }

                // A service guarded by this permission is listed as an accessibility entry at HIGH
                // level, raising maxLevel when granted or unknown.
                if (allServicePermissions.contains("android.permission.BIND_ACCESSIBILITY_SERVICE")) {
                    Boolean granted = PermissionHelper.getPermissionState(PermissionAppDetail.this, packageInfo, "android.permission.BIND_ACCESSIBILITY_SERVICE", -1);
                    if (granted == null || granted)
                        if (PermissionLevel.HIGH.getLevel() > maxLevel.getLevel())
                            maxLevel = PermissionLevel.HIGH;
                    PermissionHelper.PermissionEntry entry = new PermissionHelper.PermissionEntry(
                            PermissionCategory.ACCESSIBILITY, PermissionLevel.HIGH, true);
                    addPermission(entry, "android.permission.BIND_ACCESSIBILITY_SERVICE", granted);
                }

                // Checked on API level M and above whether or not the manifest requests it, and
                // unlike the entries above it is only listed when the state is granted or null;
                // its level is LOW.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Boolean granted = PermissionHelper.getPermissionState(PermissionAppDetail.this, packageInfo,
                            "android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", -1);
                    if (granted == null || granted) {
                        if (PermissionLevel.LOW.getLevel() > maxLevel.getLevel())
                            maxLevel = PermissionLevel.LOW;
                        PermissionHelper.PermissionEntry permissionEntry = new PermissionHelper.PermissionEntry(
                                PermissionCategory.IGNORE_BATTERY, PermissionLevel.LOW, true);
                        addPermission(permissionEntry, Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, granted);
                    }
                }

                ArrayList<PermissionGroup> list = new ArrayList<>(groups.values());
                // The adapter is built here in the background and handed to onPostExecute as the
                // task result.
                return new AppGroupAdapter(PermissionAppDetail.this, list, packageInfo.packageName);
            }

            @Override
            public void onPostExecute(Object result) {
                // The result is always the AppGroupAdapter returned by doInBackground above.
                AppGroupAdapter adapter = (AppGroupAdapter) result;
                progressBar.setVisibility(View.GONE);
                recyclerView.setAdapter(adapter);
                // Any level of 1 or more picks the blue info icon, otherwise the plain one; the
                // tint always comes from maxLevel's own color.
                iconView.setImageResource(maxLevel.getLevel() >= 1 ? R.drawable.info_blue : R.drawable.info_no);
                ImageViewCompat.setImageTintList(iconView, ColorStateList.valueOf(ColorCompat.getColor(PermissionAppDetail.this, maxLevel.getColor())));
                iconView.setVisibility(View.VISIBLE);

                findViewById(R.id.system).setVisibility(isSystemApp ? View.VISIBLE : View.GONE);

                // update is the argument of this loadDetails call, so only a refresh ends with the
                // done toast, after cancelling the pending refresh toast.
                if (update) {
                    ToastHelper.cancelToasts();
                    ToastHelper.showToast(PermissionAppDetail.this, getString(R.string.toast_done));
                }

                // Cleared only after the UI update, which is what allows the next refresh.
                isLoading = false;
            }

            // Adds one row to its category group, creating the group on first use, with a readable
            // label derived from the permission name.
            public final void addPermission(
                    PermissionHelper.PermissionEntry entry, String permission, Boolean granted) {
                PermissionGroup group = groups.get(entry.group.getId());
                if (group == null)
                    group = new PermissionGroup(entry.group, new ArrayList<>());

                // Strips the three known prefixes and turns underscores into spaces. Example:
                // "android.permission.READ_SMS" becomes "READ SMS"; "READ" is lower-cased and
                // given to AndroidUtils.capitalize, "SMS" is kept as written, and the words are
                // joined with spaces.
                String low = permission
                        .replace("android.permission.", "")
                        .replace("com.android.voicemail.permission.", "")
                        .replace("com.android.launcher.permission.", "")
                        .replace("_", " ");
                ArrayList<String> words = new ArrayList<>();
                for (String word : low.split(" ")) {
                    if (word.equalsIgnoreCase("nfc") || word.equalsIgnoreCase("sms") || word.equalsIgnoreCase("mms"))
                        words.add(word);
                    else
                        words.add(AndroidUtils.capitalize(word.toLowerCase()));
                }
                String modLabel = TextUtils.join(" ", words);

                // These permissions get a fixed string resource instead of the derived label; the
                // first two compare exactly, the rest ignore case.
                if (permission.equals(Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
                    modLabel = getString(R.string.storage_management);
                } else if (permission.equals(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                    modLabel = getString(R.string.display_overlay);
                } else if (permission.equalsIgnoreCase(
                        "android.permission.BIND_DEVICE_ADMIN")) {
                    modLabel = getString(R.string.device_admin);
                } else if (permission.equalsIgnoreCase("android.permission.BIND_NOTIFICATION_LISTENER_SERVICE")) {
                    modLabel = getString(R.string.notification_listener);
                } else if (permission.equalsIgnoreCase("android.permission.BIND_ACCESSIBILITY_SERVICE")) {
                    modLabel = getString(R.string.accessibility_service);
                } else if (permission.equalsIgnoreCase("android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS")) {
                    modLabel = getString(R.string.ignore_battery);
                } else if (permission.equalsIgnoreCase("android.permission.RECEIVE_BOOT_COMPLETED")) {
                    modLabel = getString(R.string.run_at_start_up);
                } else if (permission.equalsIgnoreCase("android.permission.REQUEST_INSTALL_PACKAGES")) {
                    modLabel = getString(R.string.install_other_apps);
                }

                // The row keeps the raw name, the entry's level and grantable flag, the possibly
                // null grant state and the app's system flag.
                group.entries.add(
                        new PermissionGroup.PermissionEntry(
                                modLabel, permission, entry.level, granted, entry.grantable, isSystemApp));
                // Needed for a newly created group; for an existing one it stores the same object
                // again.
                groups.put(entry.group.getId(), group);
            }
        };
        // Each load gets its own executor instance, tagged "load-apps-detail".
        ExecutorUtils.FixedPoolExecutor executor = new ExecutorUtils.FixedPoolExecutor();
        executor.mKeyID = "load-apps-detail";
        executor.execute(loadTask);
    }
}
