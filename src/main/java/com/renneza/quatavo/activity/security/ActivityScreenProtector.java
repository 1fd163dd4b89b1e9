/*
 * Controls the screen-protector switch and the list of apps allowed past the overlay. onCreate
 * builds the premium banner, the two source toggles, the list and the switch, then calls
 * refreshList. That runs an AppLoaderTask on an executor, and the task's onPostExecute hands the
 * entries to the adapter and calls updateViews. The switch state and the loading flag together
 * decide which of the list, the loading view or the "off" hint is visible. onPause writes the
 * adapter's allowed packages back to preferences and posts a ToggleEvent, but only when the
 * adapter reports a change.
 */
package com.renneza.quatavo.activity.security;

import app.async.CallbackTask;
import app.async.ExecutorUtils;
import app.textfield.FocusHandler;
import app.util.AndroidUtils;
import app.util.EventSource;
import billing.AppPreferences;
import billing.BaseActivity;
import billing.BillingActivity;
import screenprotector.AllowedAppEntry;
import screenprotector.AllowedAppsAdapter;
import ui.AppLabelComparator;
import ui.MultiActionClickListener;
import ui.ScreenProtectorClickListener;
import ui.SearchQueryListener;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renneza.quatavo.R;
import com.renneza.quatavo.activity.ActivityAllowedApps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The screen protector: its switch (premium and the overlay permission are required), and the
 * installed apps that may be shown without the protector's overlay. The choice is stored in
 * "screen_protector_allowed_apps"; BackgroundService adds ALWAYS_ALLOWED_APPS to it.
 */
public class ActivityScreenProtector extends BaseActivity {
    public static final Companion Companion = new Companion();

    /** Apps the overlay never covers, so the user can always reach the switch and the permission screens. */
    public static final Collection<String> ALWAYS_ALLOWED_APPS = Collections.unmodifiableList(Arrays.asList(
            "com.renneza.quatavo", "com.android.systemui", "com.android.settings",
            "com.android.packageinstaller", "com.google.android.packageinstaller", "com.google.android.permissioncontroller"));

    /**
     * Set in onCreate to the inherited preferences; the rest of the class uses preferences
     * directly.
     */
    public AppPreferences prefs;
    public AllowedAppsAdapter adapter;
    public SwitchCompat protectorSwitch;
    public SearchView searchView;
    /**
     * Read only in onCreate, so a purchase made while the screen is open shows only after it is
     * created again.
     */
    public boolean premium;
    /**
     * True from refreshList(true) until the load finishes. refreshList(false) leaves it false, so
     * the current list stays on screen during the reload.
     */
    public boolean loading;
    /**
     * Label cache, checked before a label is loaded from the PackageManager.
     */
    public final HashMap<String, String> appLabels = new HashMap<>();
    /**
     * The latest load; a new load marks the previous one cancelled.
     */
    public AppLoaderTask loaderTask;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout refreshLayout;

    /** Holder of the screen's static members, as its callers name it. */
    public static final class Companion {
    }

    /** Opens the system screen that grants this app the overlay permission. */
    public static final class OverlayPermissionListener implements DialogInterface.OnClickListener {
        public final ActivityScreenProtector protector;

        public OverlayPermissionListener(ActivityScreenProtector protector) {
            this.protector = protector;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {
                // The "package:" URI opens this app's own entry. Any exception is swallowed, so a
                // device without that screen only leaves the dialog closed.
                protector.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + protector.getPackageName())));
            } catch (Exception ignored) {
            }
        }
    }

    /** Loads the installed apps sorted by label. */
    public static final class AppLoaderTask extends CallbackTask<List<AllowedAppEntry>> {
        public final ActivityScreenProtector protector;

        public AppLoaderTask(ActivityScreenProtector protector) {
            this.protector = protector;
        }

        @Override
        public List<AllowedAppEntry> doInBackground() {
            PackageManager pm = protector.getPackageManager();
            // Copied into a list this task owns, so the sort does not depend on the list the
            // PackageManager returned.
            List<PackageInfo> apps = new ArrayList<>(pm.getInstalledPackages(0));
            Collections.sort(apps, new AppLabelComparator(this, pm));
            ArrayList<AllowedAppEntry> entries = new ArrayList<>();
            for (PackageInfo app : apps) {
                // Checked once per app, so a cancelled load stops at the next app and returns the
                // entries built so far.
                if (cancelled) return entries;
                String label = protector.appLabels.get(app.packageName);
                // Only a label missing from the cache is loaded, which is the slow step for each
                // app.
                if (label == null) label = app.applicationInfo.loadLabel(pm).toString();
                // Each entry also records whether it is a system app.
                entries.add(new AllowedAppEntry(app, label, AndroidUtils.PackageHelper.isSystemApp(pm, app.applicationInfo)));
            }
            return entries;
        }

        @Override
        public void onPostExecute(List<AllowedAppEntry> entries) {
            // Cleared before updateViews, so the list replaces the loading view.
            protector.loading = false;
            protector.adapter.update(entries, true);
            protector.updateViews();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_protector);
        prefs = preferences;
        AndroidUtils.ToolbarHelper.setupToolbar(this, getString(R.string.screen_protector_title), null);
        // A paid install hides the premium banner; otherwise the banner stays visible and
        // tappable.
        premium = BillingActivity.isPaid(this);

        findViewById(R.id.premium).setVisibility(premium ? View.GONE : View.VISIBLE);
        findViewById(R.id.premium).setOnClickListener(new ScreenProtectorClickListener(this, 1));

        recyclerView = findViewById(R.id.list);
        refreshLayout = findViewById(R.id.refresh_layout);
        adapter = new AllowedAppsAdapter(this, preferences);
        // By default non-system apps are shown and system apps are not, until the stored toggle
        // values say otherwise.
        if (preferences.preferences.getBoolean("allowed_apps_show_non_system", true)) adapter.sources.add(EventSource.NonSystem);
        if (preferences.preferences.getBoolean("allowed_apps_show_system", false)) adapter.sources.add(EventSource.System);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(() -> {
            // The swipe spinner is stopped at once, the list is redrawn with its current items,
            // and the reload then shows the loading view.
            refreshLayout.setRefreshing(false);
            adapter.update(adapter.items, false);
            refreshList(true);
        });

        View nonSystem = findViewById(R.id.nonSystem);
        // Each toggle's background shows whether its source is selected, matching the sources set
        // just above.
        nonSystem.setBackgroundResource(adapter.sources.contains(EventSource.NonSystem) ? R.drawable.bg_toggle_ripple_on : R.drawable.bg_toggle_ripple);
        nonSystem.setOnClickListener(new MultiActionClickListener(this, EventSource.NonSystem, nonSystem, 0));
        View system = findViewById(R.id.system);
        system.setBackgroundResource(adapter.sources.contains(EventSource.System) ? R.drawable.bg_toggle_ripple_on : R.drawable.bg_toggle_ripple);
        system.setOnClickListener(new MultiActionClickListener(this, EventSource.System, system, 0));

        protectorSwitch = findViewById(R.id.protector_switch);
        protectorSwitch.setChecked(com.renneza.quatavo.activity.settings.Settings.isScreenProtectorEnabled(this));
        protectorSwitch.setOnTouchListener(this);
        // The switch and the row around it get separate click handlers. The switch's handler is
        // given the list and refresh views.
        protectorSwitch.setOnClickListener(new MultiActionClickListener(this, recyclerView, refreshLayout, 1));
        findViewById(R.id.switch_row).setOnClickListener(new ScreenProtectorClickListener(this, 2));

        // The first load shows the loading view until the apps arrive.
        refreshList(true);
    }

    /** Shows the list while the protector is on, the loading view while it loads, the hint while it is off. */
    public final void updateViews() {
        // Example: switch on and loading shows only the loading view; switch on and loaded shows
        // the list; switch off shows only the "off" hint.
        boolean on = protectorSwitch.isChecked();
        recyclerView.setVisibility(on && !loading ? View.VISIBLE : View.GONE);
        refreshLayout.setVisibility(on && !loading ? View.VISIBLE : View.GONE);
        findViewById(R.id.root_view_rate).setVisibility(on && loading ? View.VISIBLE : View.GONE);
        findViewById(R.id.protector_off).setVisibility(on ? View.GONE : View.VISIBLE);
    }

    /** Loads the installed apps again; showLoading shows the loading view meanwhile. */
    public final void refreshList(boolean showLoading) {
        // Without this, an older load would keep running alongside the new one.
        if (loaderTask != null) loaderTask.cancelled = true;
        loading = showLoading;
        updateViews();
        loaderTask = new AppLoaderTask(this);
        // A new executor for each load, tagged with a fixed key.
        ExecutorUtils.FixedPoolExecutor runner = new ExecutorUtils.FixedPoolExecutor();
        runner.mKeyID = "load-protector-apps";
        runner.execute(loaderTask);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The overlay permission may have been granted or withdrawn meanwhile.
        protectorSwitch.setChecked(com.renneza.quatavo.activity.settings.Settings.isScreenProtectorEnabled(this));
        // Needed because the switch may have changed just above, and the visibility follows it.
        updateViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_screen_protector, menu);
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // Lets the expanded search field take the full toolbar width.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnSearchClickListener(new ScreenProtectorClickListener(this, 0));
        searchView.setOnCloseListener(() -> {
            setActionBarEnabled(true);
            // Returning false keeps the SearchView's own collapse behaviour after the action bar
            // is enabled again.
            return false;
        });
        searchView.setOnQueryTextFocusChangeListener(new FocusHandler(1, this));
        searchView.setOnQueryTextListener(new SearchQueryListener(this));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.action_allowed_apps) {
            // Opens the separate list of allowed apps.
            startActivityWithTransition(new Intent(this, ActivityAllowedApps.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Changes of other apps than this one are saved and announced once, when leaving.
        if (adapter != null && adapter.changed) {
            // Reset before saving, so a later pause with no new changes does not write again.
            adapter.changed = false;
            preferences.putStringSet("screen_protector_allowed_apps", adapter.allowedPackages);
            // Tells other components through the event bus that the allowed set has changed.
            org.greenrobot.eventbus.EventBus.getDefault().post(new app.events.ToggleEvent(false));
        }
    }

    @Override
    public void onDestroy() {
        // Stops the background load early; otherwise it would go on scanning apps for a destroyed
        // screen.
        if (loaderTask != null) loaderTask.cancelled = true;
        super.onDestroy();
    }
}
