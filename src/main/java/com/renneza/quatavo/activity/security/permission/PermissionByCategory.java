/*
 * Lists permission categories with the installed apps that use them, covering every package except
 * this app. onCreate builds the PermissionCategoryAdapter, derives selectedSources from
 * preferences, then starts a CallbackTask that walks all installed packages and reports each known
 * requested permission, each device admin receiver, notification listener or accessibility
 * service, and each granted battery-optimization exemption through adapter.addPermissionUsage,
 * along with the app's system flag and grant state. onPostExecute refreshes the whole list once
 * the scan is done. The filter menu opens a bottom sheet of toggles, and onResume rebuilds the
 * sources from preferences and redraws the rows when they differ.
 */
package com.renneza.quatavo.activity.security.permission;

import app.async.CallbackTask;
import app.async.ExecutorUtils;
import billing.AppPreferences;
import billing.BaseActivity;
import permissionlist.PermissionCategoryAdapter;
import ui.MultiActionClickListener;
import app.permission.PermissionCategory;
import app.permission.PermissionHelper;
import app.util.AndroidUtils.PackageHelper;
import app.util.AndroidUtils.ToolbarHelper;
import app.util.EventSource;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.renneza.quatavo.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

public class PermissionByCategory extends BaseActivity {

    /**
     * Never empty: both onCreate and onResume fall back to NonSystem, and NonSystem is always
     * added before System.
     */
    public ArrayList<EventSource> selectedSources = new ArrayList<>();

    public CallbackTask loadTask;
    public PermissionCategoryAdapter adapter;
    public BottomSheetDialog bottomSheetDialog;
    /**
     * Both names point to the same inherited preferences object.
     */
    public AppPreferences prefs, AppPrefs;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_by_category);
        prefs = AppPrefs = preferences;

        ToolbarHelper.setupToolbar(this, getString(R.string.app_group_permissions), null);

        adapter = new PermissionCategoryAdapter(this, this);
        RecyclerView recyclerView = findViewById(R.id.recyclerViewCategories);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);

        // System apps are selected only when both system preferences are true. Example: non-system
        // false, show-system true, warn false gives an empty list, so NonSystem is added anyway.
        if (AppPrefs.preferences.getBoolean("allowed_apps_show_non_system", true))
            selectedSources.add(EventSource.NonSystem);
        if (AppPrefs.preferences.getBoolean("allowed_apps_show_system", false) &&
                AppPrefs.preferences.getBoolean("warn_apps_show_system", false))
            selectedSources.add(EventSource.System);
        if (selectedSources.isEmpty())
            selectedSources.add(EventSource.NonSystem);

        loadTask = new CallbackTask() {
            @Override
            public Object doInBackground() {
                try {
                    PackageManager pm = getPackageManager();
                    // The same three flags as the detail screen, so receivers, services and
                    // requested permissions are filled for every package in one query.
                    for (PackageInfo packageInfo : pm.getInstalledPackages(
                            PackageManager.GET_RECEIVERS | PackageManager.GET_SERVICES | PackageManager.GET_PERMISSIONS)) {
                        // Checked once per package, so closing the screen stops the scan at the
                        // next package; the null result is ignored by onPostExecute.
                        if (cancelled) return null;

                        // This app's own package is never counted.
                        if (packageInfo.packageName.equals(getPackageName())) continue;

                        boolean system = PackageHelper.isSystemApp(pm, packageInfo.applicationInfo);

                        String[] allAppPermissions = packageInfo.requestedPermissions;
                        if (allAppPermissions != null) {
                            ArrayList<String> allAppPermissionsList = new ArrayList<>(Arrays.asList(allAppPermissions));
                            for (int i = 0; i < allAppPermissionsList.size(); i++) {
                                String permission = allAppPermissionsList.get(i);
                                // The battery permission is skipped here because the dedicated
                                // check below reports it.
                                if (permission != null && !permission.equals(Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS))
                                    try {
                                        // A permission missing from the table gives a null entry,
                                        // and reading entry.group then throws into the catch, so
                                        // that permission is skipped. The index i is the
                                        // permission's position in requestedPermissions.
                                        PermissionHelper.PermissionEntry entry = PermissionHelper.permissions
                                                .get(permission);
                                        if (adapter != null)
                                            adapter.addPermissionUsage(entry.group, packageInfo.packageName,
                                                    system, PermissionHelper.getPermissionState(
                                                            PermissionByCategory.this, packageInfo, permission, i));
                                    } catch (Throwable ignored) {
                                    }
                            }
                        }

                        // Permissions that guard the app's broadcast receivers
                        ArrayList<String> receiverNames = new ArrayList<>();
                        new HashSet<>();
                        new HashSet<>();
                        HashSet<String> allBroadcastReceiverPermissions = new HashSet<>();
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
                        // Reported whatever the grant state; the state from getPermissionState is
                        // passed along to the adapter.
                        if (allBroadcastReceiverPermissions.contains("android.permission.BIND_DEVICE_ADMIN"))
                            if (adapter != null)
                                adapter.addPermissionUsage(PermissionCategory.ADMIN, packageInfo.packageName,
                                        system, PermissionHelper.getPermissionState(
                                                PermissionByCategory.this, packageInfo, "android.permission.BIND_DEVICE_ADMIN", -1));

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
                        // A service guarded by this permission counts the app under
                        // READ_NOTIFICATIONS, with its state passed along.
                        if (allServicePermissions.contains("android.permission.BIND_NOTIFICATION_LISTENER_SERVICE"))
                            if (adapter != null)
                                adapter.addPermissionUsage(PermissionCategory.READ_NOTIFICATIONS,
                                        packageInfo.packageName, system, PermissionHelper.getPermissionState(PermissionByCategory.this,
                                                packageInfo, "android.permission.BIND_NOTIFICATION_LISTENER_SERVICE", -1));

                        // A service guarded by this permission counts the app under ACCESSIBILITY.
                        if (allServicePermissions.contains("android.permission.BIND_ACCESSIBILITY_SERVICE"))
                            if (adapter != null)
                                adapter.addPermissionUsage(PermissionCategory.ACCESSIBILITY,
                                        packageInfo.packageName, system, PermissionHelper.getPermissionState(PermissionByCategory.this,
                                                packageInfo, "android.permission.BIND_ACCESSIBILITY_SERVICE", -1));

                        // Only an exemption that is exactly true is reported, always as granted; a
                        // null state is not counted here.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && adapter != null) {
                            Boolean granted = PermissionHelper.getPermissionState(
                                    PermissionByCategory.this, packageInfo, Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, -1);
                            if (granted != null && granted)
                                adapter.addPermissionUsage(PermissionCategory.IGNORE_BATTERY, packageInfo.packageName, system, true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onPostExecute(Object result) {
                // A single full refresh after the scan, since rows were filled through
                // addPermissionUsage without notifications.
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        };
        ExecutorUtils.FixedPoolExecutor executor = new ExecutorUtils.FixedPoolExecutor();
        // The executor tag for this scan is "load-apps", distinct from the detail screen's
        // "load-apps-detail".
        executor.mKeyID = "load-apps";
        executor.execute(loadTask);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_permission_by_category, menu);
        return true;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The flag is read at the start of each package in doInBackground.
        if (loadTask != null) loadTask.cancelled = true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.menu_filter) {
            // A new sheet is built on every tap, with each toggle's background showing whether its
            // source is in selectedSources.
            bottomSheetDialog = new BottomSheetDialog(this, R.style.BottomSheetDialog);
            bottomSheetDialog.setContentView(R.layout.bottom_sheet_dialog_installed_apps);
            View nonSystem = bottomSheetDialog.findViewById(R.id.nonSystem);
            EventSource nonSystemEvent = EventSource.NonSystem;
            if (nonSystem != null) {
                nonSystem.setBackgroundResource(
                        selectedSources.contains(nonSystemEvent) ? R.drawable.bg_toggle_ripple_on
                                : R.drawable.bg_toggle_ripple);
                // Each toggle gets a MultiActionClickListener bound to its EventSource and view.
                nonSystem.setOnClickListener(new MultiActionClickListener(
                        this, nonSystemEvent, nonSystem, 2));
            }
            View system = bottomSheetDialog.findViewById(R.id.system);
            EventSource systemEvent = EventSource.System;
            if (system != null) {
                system.setBackgroundResource(
                        selectedSources.contains(systemEvent) ? R.drawable.bg_toggle_ripple_on
                                : R.drawable.bg_toggle_ripple);
                system.setOnClickListener(new MultiActionClickListener(
                        this, systemEvent, system, 2));
            }
            bottomSheetDialog.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Rebuilt from preferences, since the filter sheet may have changed them, with the same
        // fallback to NonSystem as in onCreate. The order NonSystem then System matters for the
        // equals check.
        ArrayList<EventSource> newSources = new ArrayList<>();
        if (AppPrefs.preferences.getBoolean("allowed_apps_show_non_system", true))
            newSources.add(EventSource.NonSystem);
        if (AppPrefs.preferences.getBoolean("allowed_apps_show_system", false) &&
                AppPrefs.preferences.getBoolean("warn_apps_show_system", false))
            newSources.add(EventSource.System);
        if (newSources.isEmpty())
            newSources.add(EventSource.NonSystem);
        // List equality compares in order, and an unchanged list skips the redraw.
        if (!newSources.equals(selectedSources)) {
            selectedSources = newSources;
            // Redraws the existing category rows without rescanning the packages.
            if (adapter != null) adapter.notifyItemRangeChanged(0, adapter.groups.size());
        }
    }
}
