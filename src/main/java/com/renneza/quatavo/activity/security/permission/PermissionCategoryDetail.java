/*
 * Shows which installed apps hold, lack or have an unknown state for one permission category
 * passed in the launching Intent. onCreate builds the header and three lists, then runs a
 * background task that scans installed packages, sorts each matching app into the granted, unknown
 * or denied list, and attaches one adapter per list when it finishes. The app-source filter in
 * sources is read from preferences, changed through a bottom sheet and handed to callers through
 * getFilterTypes. Refreshes go through setLoading, whose Handler queue is shared with onDestroy so
 * that pending work can be dropped when the screen closes.
 */
package com.renneza.quatavo.activity.security.permission;

import app.permission.PermissionCategory;
import app.permission.PermissionHelper;
import app.permission.PermissionLevel;

import app.worker.PermissionCategoryTask;

import app.textfield.ClickHandler;

import app.util.AndroidUtils;
import app.util.EventSource;

import app.permission.ui.SortComparator;

import app.async.CallbackTask;
import app.async.ExecutorUtils;

import permission.apps.AppListCallback;
import permission.apps.PermissionAppAdapter;
import permission.apps.PermissionAppItem;

import ui.MultiActionClickListener;

import search.SearchQueryListener;


import app.color.ColorCompat;

import billing.AppPreferences;
import billing.BaseActivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.renneza.quatavo.R;
import com.renneza.quatavo.utility.view.MainButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Also serves as the AppListCallback for its own adapters, which reach it for filter types,
 * data-change notices and opening an app's detail screen.
 */
public class PermissionCategoryDetail extends BaseActivity implements AppListCallback {

    /**
     * Read from the "category" Intent extra; every comparison with other categories uses getId(),
     * not object identity.
     */
    public PermissionCategory category;

    public BottomSheetDialog filterSheet;
    public final ArrayList<EventSource> sources = new ArrayList<>();
    /**
     * Refers to the same list object as sources, so a change made through either name is seen
     * through both.
     */
    public final ArrayList<EventSource> selectedSources = sources;
    public final static int NO_FLAGS = 0;

    /**
     * Granted, unknown and denied are shown in three separate RecyclerViews, each with its own
     * adapter.
     */
    public RecyclerView grantedList, unknownList, deniedList;
    public PermissionAppAdapter grantedAdapter, unknownAdapter, deniedAdapter;
    /**
     * Set to the granted, unknown and denied adapters in that order in onPostExecute; they stay
     * null until the load finishes.
     */
    public PermissionAppAdapter firstAdapter, secondAdapter, thirdAdapter;
    /**
     * Kept so that onDestroy can set its cancelled flag, which the scan loop checks before each
     * package.
     */
    public CallbackTask loadTask;
    public SearchView searchView;
    public AppPreferences prefs, appPrefs;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * posted tasks run on that thread.
     */
    public final Handler uiHandler = new Handler();

    /**
     * Clearing the queue first means calling with true also drops a pending end-of-loading task,
     * so the spinner stays visible until a later call with false.
     */
    public final void setLoading(boolean loading) {
        uiHandler.removeCallbacksAndMessages(null);
        if (loading) {
            findViewById(R.id.granted_title_bar).setVisibility(View.GONE);
            findViewById(R.id.unknown_title_bar).setVisibility(View.GONE);
            findViewById(R.id.denied_title_bar).setVisibility(View.GONE);
            findViewById(R.id.loading).setVisibility(View.VISIBLE);
            findViewById(R.id.no_results).setVisibility(View.GONE);
        } else {
            // Ending the loading state is deferred by 200 ms; a second call within that window
            // replaces the first, so a burst of calls runs PermissionCategoryTask only once.
            uiHandler.postDelayed(new PermissionCategoryTask(this), 200L);
        }
    }

    /**
     * Same as setLoading, under the name the list code uses.
     */
    public final void updateList(boolean loading) {
        setLoading(loading);
    }

    /**
     * Adapters or filter code report a change here; the refresh itself is the delayed
     * PermissionCategoryTask queued by setLoading(false).
     */
    @Override
    public final void notifyDataChanged() {
        setLoading(false);
    }

    /**
     * Returns the live list rather than a copy, so whatever a caller adds or removes changes the
     * active filter.
     */
    @Override
    public final ArrayList<EventSource> getFilterTypes() {
        return sources;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_permission_category_detail);
        // Both fields point at the same inherited preferences object; the local named preferences
        // further down shadows that inherited field.
        prefs = appPrefs = preferences;

        category = (PermissionCategory) getIntent().getSerializableExtra("category");
        // Without a category nothing can be shown, so an error toast is shown and the activity
        // closes before any view or task is set up.
        if (category == null) {
            AndroidUtils.ToastHelper.showToast(this, this.getString(R.string.dlg_error));
            this.finish();
            return;
        }

        final SharedPreferences preferences = appPrefs.preferences;
        // The non-system source defaults to on; the system source needs both keys set to true. If
        // both end up off, for example non_system false, system true and warn false, the list
        // would be empty, so the non-system source is added back.
        if (preferences.getBoolean("allowed_apps_show_non_system", true))
            sources.add(EventSource.NonSystem);
        if (preferences.getBoolean("allowed_apps_show_system", false) &&
                preferences.getBoolean("warn_apps_show_system", false))
            sources.add(EventSource.System);
        if (sources.isEmpty()) {
            sources.add(EventSource.NonSystem);
        }

        AndroidUtils.ToolbarHelper.setupToolbar(this, getString(category.getReadableName()), null);

        ImageView icon = findViewById(R.id.icon);
        icon.setImageResource(category.getIcon());

        TextView title = findViewById(R.id.appTitle);
        title.setText(getString(category.getReadableName()));

        String description = PermissionHelper.getPermissionDescription(this, category.toString());
        TextView descriptionView = findViewById(R.id.description);
        // An empty description hides its view rather than leaving a blank gap.
        descriptionView.setVisibility(description.isEmpty() ? View.GONE : View.VISIBLE);
        descriptionView.setText(description);

        MainButton permissions = findViewById(R.id.permissions);
        permissions.setMode(MainButton.Mode.Blue, true);
        permissions.setTextPadding(
                AndroidUtils.dpToPx(this, 10.0),
                AndroidUtils.dpToPx(this, 10.0),
                AndroidUtils.dpToPx(this, 15.0),
                AndroidUtils.dpToPx(this, 10.0));
        permissions.setTextIcon(R.drawable.ic_arrow, AndroidUtils.dpToPx(this, 6.0), R.color.textActive);
        permissions.setText(getString(R.string.apps_permissions_black));
        permissions.setOnClickListener(new ClickHandler(13, this));

        grantedList = findViewById(R.id.grantedList);
        grantedList.setLayoutManager(new LinearLayoutManager(this));
        // Item animators are turned off on all three lists, so swapping in new contents does not
        // animate.
        grantedList.setItemAnimator(null);

        unknownList = findViewById(R.id.unknownList);
        unknownList.setLayoutManager(new LinearLayoutManager(this));
        unknownList.setItemAnimator(null);

        deniedList = findViewById(R.id.deniedList);
        deniedList.setLayoutManager(new LinearLayoutManager(this));
        deniedList.setItemAnimator(null);

        // Load
        setLoading(true);
        // The three lists are fields of the task object so that doInBackground can fill them on
        // the worker thread and onPostExecute can read them afterwards.
        loadTask = new CallbackTask() {
            public final ArrayList<PermissionAppItem> granted = new ArrayList<>();
            public final ArrayList<PermissionAppItem> unknown = new ArrayList<>();
            public final ArrayList<PermissionAppItem> denied = new ArrayList<>();

            @Override
            public final void onPostExecute(Object result) {
                // Each adapter gets this activity both as its context and as its callback.
                grantedAdapter = new PermissionAppAdapter(PermissionCategoryDetail.this, granted,
                        PermissionCategoryDetail.this);
                unknownAdapter = new PermissionAppAdapter(PermissionCategoryDetail.this, unknown,
                        PermissionCategoryDetail.this);
                deniedAdapter = new PermissionAppAdapter(PermissionCategoryDetail.this, denied,
                        PermissionCategoryDetail.this);
                firstAdapter = grantedAdapter;
                secondAdapter = unknownAdapter;
                thirdAdapter = deniedAdapter;
                grantedList.setAdapter(grantedAdapter);
                unknownList.setAdapter(unknownAdapter);
                deniedList.setAdapter(deniedAdapter);
            }

            @Override
            public final Object doInBackground() {
                try {
                    final PackageManager packageManager = getPackageManager();
                    final List<PackageInfo> allApps = packageManager.getInstalledPackages(
                            PackageManager.GET_PERMISSIONS | PackageManager.GET_RECEIVERS | PackageManager.GET_SERVICES);
                    for (PackageInfo info : allApps) {
                        if (cancelled) break;
                        if (info.packageName.equals(PermissionCategoryDetail.this.getPackageName()))
                            continue;

                        final boolean isSystemApp = AndroidUtils.PackageHelper.isSystemApp(packageManager, info.applicationInfo);
                        // null = state unknown, true = granted, false = denied
                        Boolean hasPermission = false;
                        // An app is listed only if some check found a relevant permission or
                        // component; an app whose only match was denied still lands in the denied
                        // list.
                        boolean matched = false;

                        if (info.requestedPermissions != null) {
                            ArrayList<String> permissions = new ArrayList<>(Arrays.asList(info.requestedPermissions));
                            // The index i is passed along because the copied list keeps the order
                            // of info.requestedPermissions, so i is that permission's position in
                            // the package's own array.
                            for (int i = 0; i < permissions.size(); i++) {
                                String name = permissions.get(i);
                                // The battery-optimisation permission is left out of the group
                                // match; the IGNORE_BATTERY branch further down checks it on its
                                // own.
                                if (name == null || name.equals("android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS")) {
                                    continue;
                                }
                                // Any failure while looking up or evaluating one name skips only
                                // that name and moves on to the next permission.
                                try {
                                    PermissionHelper.PermissionEntry entry =
                                            PermissionHelper.permissions.get(name);
                                    // Membership is decided by the permission's group id matching
                                    // the category id, not by the permission name.
                                    if (entry.group.getId() == category.getId()) {
                                        matched = true;
                                        Boolean granted = PermissionHelper.getPermissionState(PermissionCategoryDetail.this, info, name, i);
                                        if (granted == null) {
                                            if (hasPermission == null || !hasPermission.booleanValue()) {
                                                hasPermission = null;
                                            }
                                        } else if (granted.booleanValue()) {
                                            hasPermission = true;
                                        }
                                    }
                                } catch (Throwable ignore) {
                                }
                            }
                        }

                        // Device-admin apps are found through their receivers: if any receiver
                        // requires BIND_DEVICE_ADMIN, its state is queried with index -1, since
                        // the name does not come from requestedPermissions. matched is set
                        // whatever the state is.
                        if (PermissionCategory.ADMIN.getId() == category.getId()) {
                            ArrayList<String> actions = new ArrayList<>();
                            HashSet<String> metaKeys = new HashSet<>();
                            HashSet<String> metaValues = new HashSet<>();
                            HashSet<String> permissions = new HashSet<>();
                            if (info.receivers != null)
                                for (ActivityInfo item : info.receivers) {
                                    if (item.permission != null && !item.permission.isEmpty())
                                        permissions.add(item.permission);
                                    if (!actions.contains(item.name))
                                        actions.add(item.name);
                                }
                            if (!actions.isEmpty()) TextUtils.join(" ", actions);
                            if (!permissions.isEmpty()) TextUtils.join(" ", permissions);
                            if (permissions.contains("android.permission.BIND_DEVICE_ADMIN")) {
                                Boolean granted = PermissionHelper.getPermissionState(PermissionCategoryDetail.this, info, "android.permission.BIND_DEVICE_ADMIN", -1);
                                if (granted == null) {
                                    if (hasPermission == null || !hasPermission.booleanValue()) {
                                        hasPermission = null;
                                    }
                                } else if (granted.booleanValue()) {
                                    hasPermission = true;
                                }
                                matched = true;
                            }
                        }

                        // Same scheme as the admin check, but over services that require
                        // BIND_NOTIFICATION_LISTENER_SERVICE.
                        if (PermissionCategory.READ_NOTIFICATIONS.getId() == category.getId()) {
                            ArrayList<String> actions = new ArrayList<>();
                            HashSet<String> metaKeys = new HashSet<>();
                            HashSet<String> metaValues = new HashSet<>();
                            HashSet<String> permissions = new HashSet<>();
                            if (info.services != null)
                                for (ServiceInfo item : info.services) {
                                    if (item.permission != null && !item.permission.isEmpty())
                                        permissions.add(item.permission);
                                    if (!actions.contains(item.name))
                                        actions.add(item.name);
                                }
                            if (!actions.isEmpty()) TextUtils.join(" ", actions);
                            if (!permissions.isEmpty()) TextUtils.join(" ", permissions);
                            if (permissions.contains("android.permission.BIND_NOTIFICATION_LISTENER_SERVICE")) {
                                Boolean granted = PermissionHelper.getPermissionState(PermissionCategoryDetail.this, info, "android.permission.BIND_NOTIFICATION_LISTENER_SERVICE", -1);
                                if (granted == null) {
                                    if (hasPermission == null || !hasPermission.booleanValue()) {
                                        hasPermission = null;
                                    }
                                } else if (granted.booleanValue()) {
                                    hasPermission = true;
                                }
                                matched = true;
                            }
                        }

                        // Same scheme again, over services that require
                        // BIND_ACCESSIBILITY_SERVICE.
                        if (PermissionCategory.ACCESSIBILITY.getId() == category.getId()) {
                            ArrayList<String> actions = new ArrayList<>();
                            HashSet<String> metaKeys = new HashSet<>();
                            HashSet<String> metaValues = new HashSet<>();
                            HashSet<String> permissions = new HashSet<>();
                            if (info.services != null)
                                for (ServiceInfo item : info.services) {
                                    if (item.permission != null && !item.permission.isEmpty())
                                        permissions.add(item.permission);
                                    if (!actions.contains(item.name))
                                        actions.add(item.name);
                                }
                            if (!actions.isEmpty()) TextUtils.join(" ", actions);
                            if (!permissions.isEmpty()) TextUtils.join(" ", permissions);
                            if (permissions.contains("android.permission.BIND_ACCESSIBILITY_SERVICE")) {
                                Boolean granted = PermissionHelper.getPermissionState(PermissionCategoryDetail.this, info, "android.permission.BIND_ACCESSIBILITY_SERVICE", -1);
                                if (granted == null) {
                                    if (hasPermission == null || !hasPermission.booleanValue()) {
                                        hasPermission = null;
                                    }
                                } else if (granted.booleanValue()) {
                                    hasPermission = true;
                                }
                                matched = true;
                            }
                        }

                        // Runs only on Android M (API 23) and later. Unlike the other branches,
                        // matched is set only for an unknown or granted state, so a false result
                        // here does not put the app in any list.
                        if (PermissionCategory.IGNORE_BATTERY.getId() == category.getId() &&
                                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            Boolean granted = PermissionHelper.getPermissionState(PermissionCategoryDetail.this, info, "android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", -1);
                            if (granted == null) {
                                if (hasPermission == null || !hasPermission.booleanValue()) {
                                    hasPermission = null;
                                }
                                matched = true;
                            } else if (granted.booleanValue()) {
                                hasPermission = true;
                                matched = true;
                            }
                        }

                        // The display label comes from loadLabel. The contains checks keep a
                        // second equal item out of a list that already holds one.
                        if (matched) {
                            PermissionAppItem appItem = new PermissionAppItem(info.applicationInfo.loadLabel(packageManager).toString(),
                                    info, isSystemApp, PermissionLevel.EMPTY);
                            if (hasPermission == null) {
                                if (!unknown.contains(appItem))
                                    unknown.add(appItem);
                            } else if (hasPermission.booleanValue()) {
                                if (!granted.contains(appItem))
                                    granted.add(appItem);
                            } else {
                                if (!denied.contains(appItem))
                                    denied.add(appItem);
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // All three lists are sorted with the same comparator before onPostExecute sees
                // them.
                Collections.sort(granted, new SortComparator(3));
                Collections.sort(unknown, new SortComparator(3));
                Collections.sort(denied, new SortComparator(3));
                return null;
            }
        };
        // Uses a fixed-pool executor tagged with the key "load-apps-detail".
        ExecutorUtils.FixedPoolExecutor executor = new ExecutorUtils.FixedPoolExecutor();
        executor.mKeyID = "load-apps-detail";
        executor.execute(loadTask);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_permission_category_detail, menu);

        searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        // findViewById returns null when the inner text field is missing, and the
        // NullPointerException that follows is caught, so only the colouring is skipped.
        try {
            EditText searchText = searchView.findViewById(R.id.search_src_text);
            searchText.setTextColor(ColorCompat.getColor(this, android.R.color.white));
            searchText.setHintTextColor(ColorCompat.getColor(this, R.color.textInactive));
        } catch (NullPointerException ignore) {
        }
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setQueryHint(getString(R.string.search) + "...");
        // The action bar is turned off while the search field is open and back on when it closes.
        // Returning false lets SearchView carry out its normal close.
        searchView.setOnCloseListener(() -> {
            setActionBarEnabled(true);
            return false;
        });
        searchView.setOnSearchClickListener(v -> setActionBarEnabled(false));
        // Losing focus with an empty query collapses the search field, so an empty search does not
        // stay open.
        searchView.setOnQueryTextFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus && searchView.getQuery().toString().isEmpty()) {
                searchView.onActionViewCollapsed();
                setActionBarEnabled(true);
            }
        });
        searchView.setOnQueryTextListener(new SearchQueryListener(this));
        return true;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (loadTask != null)
            loadTask.cancelled = true;
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        if (id == R.id.category) {
            filterSheet = new BottomSheetDialog(this, R.style.BottomSheetStyle);
            filterSheet.setContentView(R.layout.sheet_filter_app_source);

            View nonSystemView = filterSheet.findViewById(R.id.source_non_system);
            if (nonSystemView != null) {
                // Each option's background shows whether its source is in sources. Its
                // MultiActionClickListener gets the activity, the source, the view to restyle and
                // the value 3.
                nonSystemView.setBackgroundResource(sources.contains(EventSource.NonSystem) ?
                        R.drawable.rec_main_selection_on : R.drawable.rec_main_selection_off);
                nonSystemView.setOnClickListener(new MultiActionClickListener(this, EventSource.NonSystem, nonSystemView, 3));
            }

            View systemView = filterSheet.findViewById(R.id.source_system);
            if (systemView != null) {
                systemView.setBackgroundResource(sources.contains(EventSource.System) ?
                        R.drawable.rec_main_selection_on : R.drawable.rec_main_selection_off);
                systemView.setOnClickListener(new MultiActionClickListener(this, EventSource.System,
                        systemView, 3));
            }
            filterSheet.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void openAppDetails(String packageName) {
        Intent appDetailIntent = new Intent(this, PermissionAppDetail.class);
        appDetailIntent.putExtra("pkgName", packageName);
        startActivityWithTransition(appDetailIntent);
    }
}
