/*
 * Sorts installed packages into four tabs by the highest risk level among the permissions and
 * special grants each one holds. onCreate builds one fragment per level in the order HIGH, MEDIUM,
 * LOW, NO, hides the pager behind a loading view, and starts a background task that scores every
 * package. onPostExecute gives each level's list to the fragment at the matching index, attaches
 * the pager adapter and jumps to the first tab with visible items. Fragments call
 * notifyDataChanged when their adapter reports, which reveals the pager after a short delay.
 * onDestroy sets the task's cancelled flag and drops any pending reveal.
 */
package com.renneza.quatavo.activity.security.permission;

import app.async.CallbackTask;
import app.async.ExecutorUtils;
import app.permission.PermissionHelper;
import app.permission.PermissionLevel;
import app.sort.PackageComparator;
import app.sort.SearchTextListener;
import app.util.AndroidUtils;
import app.util.EventSource;
import app.color.ColorCompat;

import billing.BaseActivity;

import permission.apps.AppFilter;
import permission.apps.AppListCallback;
import permission.apps.PermissionAppItem;

import android.Manifest;
import android.content.Intent;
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

import androidx.appcompat.widget.SearchView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.renneza.quatavo.R;
import com.renneza.quatavo.utility.adapter.DetailsClickListener;
import com.renneza.quatavo.utility.adapter.TitledFragmentAdapter;
import com.renneza.quatavo.utility.view.CustomViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class PermissionByRisk extends BaseActivity implements AppListCallback {

    public static final int DEFAULT_TAB = 0;
    /**
     * Same order as the tabs; onPostExecute writes lists by index 0 to 3, so this order must match
     * the level array in onCreate.
     */
    public final ArrayList<PermissionByRiskFragment> fragments = new ArrayList<>();
    /**
     * Seeded from preferences in onCreate and never empty afterwards; getFilterTypes hands out
     * this same list.
     */
    public final ArrayList<EventSource> selectedFilters = new ArrayList<>();
    /**
     * Read by package name when items are built; a missing key gives a null label.
     */
    public final HashMap<String, String> appLabels = new HashMap<>();
    /**
     * Carries the delayed reveal; both setLoadingState and onDestroy clear it so a stale reveal
     * cannot run.
     */
    public final Handler uiHandler = new Handler();
    /**
     * Kept so onDestroy can set its cancelled flag, which the scan checks before each package.
     */
    public CallbackTask loadTask;
    public SearchView searchView;
    public CustomViewPager viewPager;
    public SmartTabLayout tabLayout;
    public BottomSheetDialog filterSheet;

    /**
     * Pending posts are removed first, so a reveal queued less than 200 ms earlier cannot undo a
     * new loading state. Hiding is immediate; showing waits 200 ms and is skipped once the
     * activity is finishing.
     */
    public final void setLoadingState(boolean loading) {
        uiHandler.removeCallbacksAndMessages(null);
        if (loading) {
            viewPager.setVisibility(View.INVISIBLE);
            tabLayout.setVisibility(View.INVISIBLE);
            findViewById(R.id.perm_loading).setVisibility(View.VISIBLE);
        } else {
            uiHandler.postDelayed(() -> {
                if (!isFinishing()) {
                    viewPager.setVisibility(View.VISIBLE);
                    tabLayout.setVisibility(View.VISIBLE);
                    findViewById(R.id.perm_loading).setVisibility(View.GONE);
                }
            }, 200);
        }
    }

    @Override
    public final ArrayList<EventSource> getFilterTypes() {
        return selectedFilters;
    }

    @Override
    public final void onBackPressed() {
        if (searchView != null && !searchView.isIconified()) {
            searchView.onActionViewCollapsed();
            setActionBarEnabled(true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swipe_tablayout);

        AndroidUtils.ToolbarHelper.setupToolbar(this, getString(R.string.virus_Quarantine), null);

        // System apps are included only when both preference keys are true; when neither filter
        // applies, the next check falls back to non-system apps.
        if (preferences.preferences.getBoolean("allowed_apps_show_non_system", true))
            selectedFilters.add(EventSource.NonSystem);
        if (preferences.preferences.getBoolean("allowed_apps_show_system", false) && preferences.preferences.getBoolean("warn_apps_show_system", false))
            selectedFilters.add(EventSource.System);

        if (selectedFilters.isEmpty()) selectedFilters.add(EventSource.NonSystem);

        TitledFragmentAdapter adapter = new TitledFragmentAdapter(getSupportFragmentManager());

        // This array fixes the tab order, the titles and the fragment indexes used later.
        for (PermissionLevel riskLevel : new PermissionLevel[]{PermissionLevel.HIGH, PermissionLevel.MEDIUM, PermissionLevel.LOW, PermissionLevel.NO}) {
            final String[] title = {getString(R.string.defence_badge_high)};
            if (riskLevel == PermissionLevel.HIGH) {
                title[0] = getString(R.string.defence_badge_high);
            } else if (riskLevel == PermissionLevel.MEDIUM) {
                title[0] = getString(R.string.defence_badge_medium);
            } else if (riskLevel == PermissionLevel.LOW) {
                title[0] = getString(R.string.defence_badge_low);
            } else if (riskLevel == PermissionLevel.NO) {
                title[0] = getString(R.string.defence_badge_safe);
            }
            PermissionByRiskFragment fragment = new PermissionByRiskFragment();
            // Fields are set directly, and the fragment reads host and items when it creates its
            // view.
            fragment.host = this;
            fragment.riskLevel = riskLevel;
            adapter.fragments.add(fragment);
            adapter.titles.add(title[0]);

            fragments.add(fragment);
        }

        viewPager = findViewById(R.id.pager);
        tabLayout = findViewById(R.id.tabs);
        // Indicator colors follow the same high, medium, low, none order as the tabs.
        tabLayout.setSelectedIndicatorColors(
                ColorCompat.getColor(this, R.color.package_high),
                ColorCompat.getColor(this, R.color.package_medium),
                ColorCompat.getColor(this, R.color.package_low),
                ColorCompat.getColor(this, R.color.package_none)
        );

        // The pager stays hidden until a fragment's adapter reports through notifyDataChanged.
        setLoadingState(true);

        loadTask = new CallbackTask() {
            // Keyed by PermissionLevel.getLevel(), filled on the background thread and read in
            // onPostExecute.
            private final HashMap<Integer, ArrayList<PermissionAppItem>> itemsByLevel = new HashMap<>();

            @Override
            public final Object doInBackground() {
                try {
                    PackageManager packageManager = getPackageManager();

                    // GET_PERMISSIONS fills requestedPermissions and GET_SERVICES fills services;
                    // both are read below.
                    List<PackageInfo> apps = getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS | PackageManager.GET_SERVICES);
                    // Items are appended in loop order, so each level's list keeps this sorted
                    // order.
                    Collections.sort(apps, new PackageComparator(PermissionByRisk.this, packageManager));

                    Intent launchLabelIntent = new Intent(Intent.ACTION_MAIN, null).addCategory(Intent.CATEGORY_LAUNCHER);

                    for (PackageInfo app : apps) {
                        if (cancelled) return null;
                        // The app's own package is never listed.
                        if (app.packageName.equals(getPackageName())) continue;

                        boolean isSystemApp = AndroidUtils.PackageHelper.isSystemApp(packageManager, app.applicationInfo);

                        // Starts at NO and only rises; the final value picks the tab.
                        PermissionLevel permissionsState = PermissionLevel.NO;
                        if (app.requestedPermissions != null) {
                            // The index a goes to getPermissionState with the name, and the copied
                            // list keeps the order of requestedPermissions.
                            ArrayList<String> permissionsList = new ArrayList<>(Arrays.asList(app.requestedPermissions));
                            for (int a = 0; a < permissionsList.size(); a++) {
                                String perm = permissionsList.get(a);
                                // The battery-optimization request is left out here and handled
                                // below, where it can raise a package to LOW at most.
                                if (perm == null || perm.equals(Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS))
                                    continue;
                                Boolean granted = PermissionHelper.getPermissionState(PermissionByRisk.this,
                                        app, perm, a);
                                // A null state counts as held, the same as granted.
                                if (granted == null || granted) {
                                    try {
                                        // A permission with no entry in
                                        // PermissionHelper.permissions, or any failure in the
                                        // lookup, is swallowed and leaves the level unchanged.
                                        PermissionLevel permLevel = PermissionHelper.permissions.get(perm).level;
                                        if (permLevel.getLevel() > permissionsState.getLevel()) {
                                            permissionsState = permLevel;
                                            // Example: granted A at LOW, then B at MEDIUM, then C
                                            // at HIGH not granted gives MEDIUM. Reaching HIGH ends
                                            // the scan early.
                                            if (permissionsState == PermissionLevel.HIGH) break;
                                        }
                                    } catch (Throwable ignored) {}
                                }
                            }
                        }

                        ArrayList<String> serviceActions = new ArrayList<>();
                        HashSet<String> serviceClasses = new HashSet<>();
                        HashSet<String> serviceExported = new HashSet<>();
                        HashSet<String> servicePermissions = new HashSet<>();
                        if (app.services != null) {
                            for (ServiceInfo service : app.services) {
                                // Only non-empty permissions protecting a service are collected;
                                // the notification-listener check below looks them up.
                                if (service.permission != null && !service.permission.isEmpty()) {
                                    servicePermissions.add(service.permission);
                                }
                                if (!serviceActions.contains(service.name)) {
                                    serviceActions.add(service.name);
                                }
                            }
                        }
                        if (!serviceActions.isEmpty()) {
                            String result = TextUtils.join(" ", serviceActions);
                        }
                        if (!servicePermissions.isEmpty()) {
                            String msg = TextUtils.join(" ", servicePermissions);
                        }

                        // Check if app could be Device-Admin
                        if (permissionsState.getLevel() != PermissionLevel.HIGH.getLevel()) {
                            // Checked only below HIGH. A non-null true state lifts the package
                            // straight to HIGH.
                            Boolean granted = PermissionHelper.getPermissionState(PermissionByRisk.this,
                                    app, Manifest.permission.BIND_DEVICE_ADMIN, -1);
                            if (granted != null && granted) {
                                permissionsState = PermissionLevel.HIGH;
                            }
                        }
                        // Check for notification listener services
                        if (permissionsState.getLevel() != PermissionLevel.HIGH.getLevel()) {
                            // Needs both a service protected by this permission and a granted
                            // state for it.
                            if (servicePermissions.contains(Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE)) {
                                Boolean granted = PermissionHelper.getPermissionState(PermissionByRisk.this,
                                        app, Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE, -1);
                                if (granted != null && granted) {
                                    permissionsState = PermissionLevel.HIGH;
                                }
                            }
                        }

                        // Check for Accessibility-Services
                        if (permissionsState.getLevel() != PermissionLevel.HIGH.getLevel()) {
                            // Same rule as the device-admin check, for the accessibility binding.
                            Boolean granted = PermissionHelper.getPermissionState(PermissionByRisk.this,
                                    app, Manifest.permission.BIND_ACCESSIBILITY_SERVICE, -1);
                            if (granted != null && granted) {
                                permissionsState = PermissionLevel.HIGH;
                            }
                        }

                        // Check ignore battery optimizations
                        if (permissionsState.getLevel() != PermissionLevel.HIGH.getLevel() &&
                                permissionsState.getLevel() != PermissionLevel.MEDIUM.getLevel()) {
                            if (permissionsState.getLevel() != PermissionLevel.LOW.getLevel() &&
                                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                Boolean granted = PermissionHelper.getPermissionState(PermissionByRisk.this,
                                        app, Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, -1);
                                if (granted != null && granted) {
                                    permissionsState = PermissionLevel.LOW;
                                }
                            }
                        }

                        // Get-or-create, then put back under the same key.
                        ArrayList<PermissionAppItem> items = itemsByLevel.get(permissionsState.getLevel());
                        if (items == null) items = new ArrayList<>();
                        items.add(new PermissionAppItem(appLabels.get(app.packageName),
                                app, isSystemApp, permissionsState));
                        itemsByLevel.put(permissionsState.getLevel(), items);
                    }
                } catch (Exception e) {
                    // Any exception ends the scan; packages already scored keep their items.
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public final void onPostExecute(Object result) {
                // Levels with no packages have no entry, so those fragments keep their initial
                // empty list.
                for (Map.Entry<Integer, ArrayList<PermissionAppItem>> entry : itemsByLevel.entrySet()) {
                    Integer key = entry.getKey();
                    if (key == null) continue;

                    ArrayList<PermissionAppItem> items = entry.getValue();
                    if (items == null) continue;

                    // The Integer key is unboxed to compare with the int level; the branches map
                    // HIGH to 0 through NO to 3.
                    if (key == PermissionLevel.HIGH.getLevel()) {
                        fragments.get(0).items = items;
                    } else if (key == PermissionLevel.MEDIUM.getLevel()) {
                        fragments.get(1).items = items;
                    } else if (key == PermissionLevel.LOW.getLevel()) {
                        fragments.get(2).items = items;
                    } else if (key == PermissionLevel.NO.getLevel()) {
                        fragments.get(3).items = items;
                    }
                }

                // Set only after the items are assigned, so each fragment gets its list when it
                // creates its view.
                viewPager.setAdapter(adapter);
                // A limit equal to the tab count keeps all four fragments alive, so their adapters
                // exist for refreshList and the loop below.
                viewPager.setOffscreenPageLimit(adapter.fragments.size());
                tabLayout.setViewPager(viewPager);

                // Selects the first tab with visible items. A fragment whose adapter is not
                // created yet throws here, and the error is printed.
                for (int i = 0; i < fragments.size(); i++) {
                    try {
                        if (fragments.get(i).adapter.visibleItems.size() > 0) {
                            viewPager.setCurrentItem(i, true);
                            break;
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // Runs the scan on a pool under the key "load-apps" instead of the UI thread.
        ExecutorUtils.FixedPoolExecutor runner = new ExecutorUtils.FixedPoolExecutor();
        runner.mKeyID = "load-apps";
        runner.execute(loadTask);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_security_apps, menu);

        searchView = (SearchView) menu.findItem(R.id.m_search).getActionView();
        try {
            // Recolors the search text for the toolbar; a missing text view is ignored.
            EditText searchText = searchView.findViewById(R.id.search_src_text);
            searchText.setTextColor(ColorCompat.getColor(this, android.R.color.white));
            searchText.setHintTextColor(ColorCompat.getColor(this, R.color.white_transparent));
        } catch (NullPointerException ignored) {
        }
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setQueryHint(getString(R.string.general_search) + "...");
        searchView.setOnCloseListener(() -> {
            setActionBarEnabled(true);
            return false;
        });
        // The action bar is disabled while searching; closing or losing focus collapses the search
        // and enables it again.
        searchView.setOnSearchClickListener(v -> setActionBarEnabled(false));
        searchView.setOnQueryTextFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                searchView.onActionViewCollapsed();
                setActionBarEnabled(true);
            }
        });
        searchView.setOnQueryTextListener(new SearchTextListener(this));

        return true;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Stops the scan at the next package check; the handler is cleared so no delayed reveal
        // reaches views of a destroyed activity.
        if (loadTask != null) loadTask.cancelled = true;
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.m_filter) {
            // A new sheet is built on each tap; each option's background shows whether its source
            // is in selectedFilters.
            filterSheet = new BottomSheetDialog(this, R.style.AppBottomSheetDialogTheme);
            filterSheet.setContentView(R.layout.dialog_eventfilter);

            View nonSystem = filterSheet.findViewById(R.id.non_system);
            EventSource nonSystemType = EventSource.NonSystem;
            if (nonSystem != null) {
                nonSystem.setBackgroundResource(selectedFilters.contains(nonSystemType) ?
                        R.drawable.background_border_blue_selected : R.drawable.background_border_blue);
                nonSystem.setOnClickListener(new DetailsClickListener(this, nonSystemType, nonSystem, 2));
            }

            View system = filterSheet.findViewById(R.id.system);
            EventSource systemType = EventSource.System;
            if (system != null) {
                system.setBackgroundResource(selectedFilters.contains(systemType) ?
                        R.drawable.background_border_blue_selected : R.drawable.background_border_blue);
                system.setOnClickListener(new DetailsClickListener(this, systemType, system, 2));
            }

            filterSheet.show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /** Filters every tab again with its current search text. */
    public final void refreshList(boolean showLoading) {
        // Fragments whose view and adapter do not exist yet are skipped. With showLoading true,
        // the pager stays hidden until an adapter reports back.
        if (showLoading) setLoadingState(true);
        for (PermissionByRiskFragment fragment : fragments) {
            if (fragment.adapter != null) new AppFilter(fragment.adapter).filter(fragment.adapter.query);
        }
    }

    @Override
    public final void notifyDataChanged() {
        setLoadingState(false);
    }

    @Override
    public final void openAppDetails(String pkgName) {
        startActivityWithTransition(new Intent(this, PermissionAppDetail.class)
                .putExtra("pkgName", pkgName));
    }
}
