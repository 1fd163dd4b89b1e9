/*
 * Builds and shows a searchable list of installed apps that the user can mark as allowed, keeping
 * the chosen package names in the string set "screen_protector_allowed_apps". LoadAppsTask reads
 * the installed applications off the UI thread, or reuses the list cached in DeviceStatus, and
 * hands the sorted rows to a new AllowedAppsAdapter. The adapter holds the full row list, the
 * allowed set and the active system and non-system filters. AllowedAppsFilter rebuilds the visible
 * list whenever the search text, a filter toggle or a swipe refresh asks for it. Tapping a row
 * flips its allowed state; the set is saved and a ToggleEvent posted in onPause, or at once when
 * the row is this app itself.
 */
package com.renneza.quatavo.activity;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.futuremind.recyclerviewfastscroll.FastScroller;
import com.renneza.quatavo.DeviceStatus;
import com.renneza.quatavo.android.R;
import com.renneza.quatavo.service.FirebaseService;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import app.events.ToggleEvent;
import app.util.AndroidUtils;
import billing.AppPreferences;
import billing.BaseActivity;

import org.greenrobot.eventbus.EventBus;

public class ActivityAllowedApps extends BaseActivity {
    /**
     * Used both as the array index of the single progress string and as the scroll position, the
     * top, after a search changes.
     */
    public final static int DEFAULT_VALUE = 0;

    /**
     * Holds the running loader and is reset to null when it finishes, so onDestroy cancels only a
     * task still in flight.
     */
    public LoadAppsTask loadTask = null;

    public SlidingUpPanelLayout slidingLayout;
    public RecyclerView recyclerView;
    /**
     * Null until LoadAppsTask finishes, which is why the refresh, search and filter menu paths
     * check it first.
     */
    public AllowedAppsAdapter adapter;
    public LinearLayout loadingLayout;
    public TextView loadingText;
    public AppPreferences prefs;
    public SearchView searchView;

    public enum FilterType {
        NonSystem(0),
        System(1);

        private int pos;

        private FilterType(int pos) {
            this.pos = pos;
        }
    }

    /**
     * One list entry: either a section header carrying only headerTitle, or an app row carrying
     * info. isFirst and isLast mark a row's place within its section and pick its background.
     */
    public static final class ListItem {
        public enum ItemType {
            Header(0),
            Row(1);

            private final int value;

            private ItemType(int value) {
                this.value = value;
            }

            /**
             * This int is the RecyclerView view type, so getItemViewType and onCreateViewHolder
             * agree on Header as 0 and Row as 1.
             */
            public int toInt() {
                return value;
            }
        }

        public ItemType type;
        public boolean isFirst = false, isLast = false;
        public String headerTitle;
        public AppInfo info;
    }

    public static final class AppInfo {
        public final String packageName, label;
        public final Drawable icon;
        public final boolean system;
        /**
         * The only mutable field: toggleAllowed flips it, and the filter uses it to place the row
         * in the allowed or not allowed section.
         */
        public boolean allowed;

        /**
         * Runs on the loader's background thread; label and icon are fetched once here, so binding
         * a row reuses them. If this throws, the loader skips the app.
         */
        public AppInfo(ActivityAllowedApps main, ApplicationInfo application, boolean allowed, boolean system) {
            packageName = application.packageName;
            label = AndroidUtils.getAppLabel(main, packageName);
            icon = main.getPackageManager().getApplicationIcon(application);
            this.allowed = allowed;
            this.system = system;
        }
    }

    /**
     * Holds every loaded row in allItems and shows only visibleItems, which AllowedAppsFilter
     * replaces with a list of headers and rows. Toggles edit allowedPackages in memory and set
     * settingsChanged, which tells onPause to save the set.
     */
    public static final class AllowedAppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
        public final Context context;
        public final LayoutInflater inflater;
        public final ArrayList<ActivityAllowedApps.ListItem> allItems;
        public final HashSet<String> allowedPackages;
        public final AppPreferences prefs;
        /**
         * Pixel values of the 15 dp side margins and of the 55 dp bottom margin given only to the
         * last visible row.
         */
        public final int sidePadding, bottomPadding;

        /**
         * Starts as allItems itself, rows only and without headers, until the first filter pass
         * publishes its result.
         */
        public ArrayList<ActivityAllowedApps.ListItem> visibleItems;
        /**
         * Set trimmed and lower-cased by the filter's publishResults; onBindViewHolder uses it to
         * highlight matches.
         */
        public String query = "";
        public final ArrayList<ActivityAllowedApps.FilterType> activeFilters = new ArrayList<>();

        public boolean settingsChanged = false;

        public AllowedAppsAdapter(ActivityAllowedApps main, ArrayList<ActivityAllowedApps.ListItem> apps) {
            this.context = main;
            this.prefs = new AppPreferences(this.context);
            this.inflater = LayoutInflater.from(main);

            allowedPackages = prefs.getStringSet("screen_protector_allowed_apps");
            allItems = apps;
            visibleItems = allItems;
            sidePadding = AndroidUtils.dpToPx(main, 15.0);
            bottomPadding = AndroidUtils.dpToPx(main, 55.0);

            // Missing keys default to showing non-system apps only; if both stored flags are
            // false, NonSystem is added so the list starts with at least one filter.
            SharedPreferences prefs = this.prefs.preferences;
            if (prefs.getBoolean("allowed_apps_show_non_system", true))
                activeFilters.add(ActivityAllowedApps.FilterType.NonSystem);
            if (prefs.getBoolean("allowed_apps_show_system", false))
                activeFilters.add(ActivityAllowedApps.FilterType.System);
            if (activeFilters.isEmpty()) activeFilters.add(ActivityAllowedApps.FilterType.NonSystem);
            // Filter.filter runs performFiltering on a worker thread and publishResults on the UI
            // thread, so the headers appear shortly after construction rather than during it.
            new AllowedAppsFilter(this).filter(query);
        }

        // Switches an app between the allowed and not allowed lists; adding needs usage access
        public static void toggleAllowed(AllowedAppsAdapter adapter, ActivityAllowedApps.AppInfo info, AppViewHolder holder) {
            Context context = adapter.context;
            // Removing works only if the set really held the package; otherwise nothing changes.
            // Only this app's own package is saved and announced right away, while other changes
            // wait for onPause through settingsChanged.
            if (info.allowed) {
                if (adapter.allowedPackages.remove(info.packageName)) {
                    if (info.packageName.equals(context.getPackageName())) {
                        adapter.prefs.putStringSet("screen_protector_allowed_apps", adapter.allowedPackages);
                        EventBus.getDefault().post(new ToggleEvent(false));
                    }
                    info.allowed = false;
                    holder.lockIcon.setImageResource(R.mipmap.ic_whitelist_lock);
                    holder.lockIcon.setColorFilter(ContextCompat.getColor(context, R.color.accentGreen), PorterDuff.Mode.SRC_IN);
                    AndroidUtils.ToastHelper.showToast(context, String.format(context.getString(R.string.added_allowed_apps), info.label));
                    adapter.settingsChanged = true;
                }
            } else {
                // Marking an app as allowed requires the usage stats app-op for this app; Android
                // Q and later use unsafeCheckOpNoThrow, older releases checkOpNoThrow.
                AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                boolean usageAccess = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                        ? appOps.unsafeCheckOpNoThrow("android:get_usage_stats", android.os.Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED
                        : appOps.checkOpNoThrow("android:get_usage_stats", android.os.Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
                // Without that access a dialog offers the usage access settings screen and the row
                // stays unchanged, so the user has to tap again after granting.
                if (!usageAccess) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                    alertDialogBuilder.setTitle(context.getString(R.string.missing_permission));
                    alertDialogBuilder.setMessage(context.getString(R.string.permission_trusted_apps));
                    alertDialogBuilder.setPositiveButton(context.getString(R.string.permit), (dialog, which) -> context.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)));
                    alertDialogBuilder.setNegativeButton(context.getString(android.R.string.cancel), null);
                    alertDialogBuilder.show();
                } else {
                    // The contains check short-circuits, so a package already in the set is still
                    // marked allowed here; otherwise add puts it into the set.
                    if (adapter.allowedPackages.contains(info.packageName) || adapter.allowedPackages.add(info.packageName)) {
                        if (info.packageName.equals(context.getPackageName())) {
                            adapter.prefs.putStringSet("screen_protector_allowed_apps", adapter.allowedPackages);
                            EventBus.getDefault().post(new ToggleEvent(false));
                        }
                        info.allowed = true;
                        holder.lockIcon.setImageResource(R.mipmap.ic_whitelist_unlock);
                        holder.lockIcon.setColorFilter(ContextCompat.getColor(context, R.color.accentRed), PorterDuff.Mode.SRC_IN);
                        AndroidUtils.ToastHelper.showToast(context, String.format(context.getString(R.string.removed_allowed_apps), info.label));
                        adapter.settingsChanged = true;
                    }
                }
            }
        }

        public static final class HeaderViewHolder extends RecyclerView.ViewHolder {
            public final TextView titleView;

            public HeaderViewHolder(View itemView) {
                super(itemView);

                this.titleView = itemView.findViewById(R.id.title);
            }
        }

        public static final class AppViewHolder extends RecyclerView.ViewHolder {
            public final ImageView lockIcon, appIcon;
            public final TextView titleView, subtitleView;
            public final View divider;
            public final LinearLayout row;

            public AppViewHolder(View itemView) {
                super(itemView);

                this.lockIcon = itemView.findViewById(R.id.lock);
                this.appIcon = itemView.findViewById(R.id.icon);
                this.titleView = itemView.findViewById(R.id.title);
                this.subtitleView = itemView.findViewById(R.id.subtitle);
                this.divider = itemView.findViewById(R.id.divider);
                this.row = itemView.findViewById(R.id.header);
            }
        }

        @Override
        public final int getItemCount() {
            return visibleItems.size();
        }

        @Override
        public final int getItemViewType(int position) {
            return visibleItems.get(position).type.toInt();
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Headers only set their title; rows bind label, package name, lock icon, background,
            // margins and click listeners.
            final ActivityAllowedApps.ListItem item = visibleItems.get(position);

            int itemViewType = getItemViewType(position);
            if (itemViewType == ActivityAllowedApps.ListItem.ItemType.Header.toInt()) {
                HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
                headerHolder.titleView.setText(item.headerTitle);

            } else if (itemViewType == ActivityAllowedApps.ListItem.ItemType.Row.toInt()) {
                AppViewHolder rowHolder = (AppViewHolder) holder;
                ActivityAllowedApps.AppInfo info = item.info;

                // Highlights the first occurrence of the query in the label. For example, query
                // "map" in "Google Maps" is found at index 7 of "google maps", so characters 7 to
                // 10, "Map", get the accent color.
                SpannableString label = new SpannableString(info.label);

                if (!query.isEmpty()) {
                    if (info.label.toLowerCase().contains(query)) {
                        int start = info.label.toLowerCase().indexOf(query);
                        int end = start + query.length();
                        label.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorAccent)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }

                // The package name gets the same highlight, matched on its own, so a query can
                // light up the label, the package or both.
                SpannableString packageName = new SpannableString(info.packageName);
                if (!query.isEmpty()) {
                    if (info.packageName.toLowerCase().contains(query)) {
                        int start = info.packageName.toLowerCase().indexOf(query);
                        int end = start + query.length();
                        packageName.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorAccent)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }

                Drawable icon = info.icon;
                rowHolder.appIcon.setImageDrawable(icon);

                rowHolder.titleView.setText(label);
                rowHolder.subtitleView.setText(packageName);

                // Allowed apps show the unlock icon tinted red and others the lock icon tinted
                // green, the same pair that toggleAllowed sets.
                int drawable = R.mipmap.ic_whitelist_lock;
                if (info.allowed) drawable = R.mipmap.ic_whitelist_unlock;
                rowHolder.lockIcon.setImageResource(drawable);
                rowHolder.lockIcon.setColorFilter(ContextCompat.getColor(context, info.allowed ? R.color.accentRed : R.color.accentGreen), PorterDuff.Mode.SRC_IN);

                // The drawable follows the row's place in its section: a section with one row gets
                // item_top_bottom, its first row item_top, its last row item_bottom, and rows
                // between item_middle.
                int background = R.drawable.item_middle;
                if (item.isFirst && item.isLast) background = R.drawable.item_top_bottom;
                else if (item.isLast) background = R.drawable.item_bottom;
                else if (item.isFirst) background = R.drawable.item_top;

                rowHolder.itemView.setBackgroundResource(background);
                rowHolder.divider.setVisibility(item.isLast ? View.GONE : View.VISIBLE);

                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Layout params are rebuilt on every bind because holders are reused; only the
                // final visible position gets the extra bottom margin, for example position 11
                // when there are 12 items.
                rowParams.setMargins(sidePadding, 0, sidePadding, position == visibleItems.size() - 1 ? bottomPadding : 0);
                rowHolder.itemView.setLayoutParams(rowParams);

                // Both the row and the lock icon toggle the same AppInfo, and the listeners are
                // set again on each bind, so a recycled holder acts on the app it now shows.
                rowHolder.row.setOnClickListener(view -> toggleAllowed(this, info, rowHolder));

                rowHolder.lockIcon.setOnClickListener(view -> toggleAllowed(this, info, rowHolder));
            }
        }

        @NonNull
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == ActivityAllowedApps.ListItem.ItemType.Header.toInt())
                return new HeaderViewHolder(inflater.inflate(R.layout.adapter_allowed_apps_header, parent, false));
            else if (viewType == ActivityAllowedApps.ListItem.ItemType.Row.toInt())
                return new AppViewHolder(inflater.inflate(R.layout.adapter_allowed_apps_row, parent, false));
            // Reached only for a view type other than the two ItemType values.
            throw new IllegalArgumentException("Invalid ViewType");
        }

        @Override
        public final Filter getFilter() {
            // Returns a new filter on each call; every instance writes into this same adapter.
            return new AllowedAppsFilter(this);
        }
    }

    /**
     * Loads the installed apps: before the work it hides the list and shows the loading text,
     * during it reports progress, and afterwards it builds the adapter. As an inner class it reads
     * the activity's views and prefs directly.
     */
    public final class LoadAppsTask extends AsyncTask<Void, String, ArrayList<ActivityAllowedApps.ListItem>> {
        public final ArrayList<ActivityAllowedApps.ListItem> items = new ArrayList<>();

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            recyclerView.setVisibility(View.GONE);
            AndroidUtils.ScrollerFader.fadeOut(recyclerView, 0, false);
            loadingText.setText(getString(R.string.loadings_apps));
            AndroidUtils.ScrollerFader.fadeTo(loadingLayout, 0, 1f, true);
        }

        @Override
        public final void onProgressUpdate(String[] values) {
            super.onProgressUpdate(values);
            // Each publishProgress call passes exactly one string, the percentage text.
            loadingText.setText(values[DEFAULT_VALUE]);
        }

        @Override
        public final ArrayList<ActivityAllowedApps.ListItem> doInBackground(Void... params) {
            PackageManager packageManager = ActivityAllowedApps.this.getPackageManager();
            // Read once on this background thread; each row's allowed flag comes from this set.
            HashSet<String> allowlistPackages = prefs.getStringSet("screen_protector_allowed_apps");
            List<ApplicationInfo> applications = AndroidUtils.getInstalledApplications(ActivityAllowedApps.this);

            /*
             * The list may already have been built and kept in a cache variable.
             * Return the cached list instead of building a new one.
             */
            try {
                // The cache is reused only when its size equals the current number of installed
                // apps, so an install or uninstall that changes the count forces a rebuild. Any
                // error during this check falls through to a full rebuild.
                if (DeviceStatus.instance.cachedAppItems != null && DeviceStatus.instance.cachedAppItems.size() == applications.size()) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException ignored) {
                    }

                    return DeviceStatus.instance.cachedAppItems;
                }
            } catch (Throwable ignored) {
            }

            int i = 0, applicationSize = applications.size();

            for (ApplicationInfo app : applications) {
                // Stops early on cancellation; the partial list is then neither sorted nor cached.
                if (isCancelled()) break;

                // An app whose label or icon cannot be read is skipped, but the counter below
                // still advances, so progress still reaches 100%.
                try {
                    boolean allowed = allowlistPackages.contains(app.packageName);
                    boolean system = AndroidUtils.PackageHelper.isSystemApp(packageManager, app);

                    AppInfo appInfo = new AppInfo(ActivityAllowedApps.this, app, allowed, system);
                    ActivityAllowedApps.ListItem row = new ListItem();
                    row.type = ActivityAllowedApps.ListItem.ItemType.Row;
                    row.info = appInfo;
                    items.add(row);
                } catch (Exception ignored) {
                }

                i++;

                // Progress is i out of the total, rounded: 3 of 40 apps is 7.5, rounded to 8 and
                // shown as "8%". With no apps the loop body never runs, so the division never sees
                // a zero total.
                final String progressText = String.format(Locale.getDefault(), ActivityAllowedApps.this.getString(R.string.loadings_installers_percent), Math.round((((double) i / applicationSize) * 100.0)) + "%");
                publishProgress(progressText);
            }

            // Only a complete list is sorted with ListItemComparator and stored as the cache for
            // later visits.
            if (!isCancelled()) {
                Collections.sort(items, new ListItemComparator());
                DeviceStatus.instance.cachedAppItems = items;
            }

            return items;
        }

        @Override
        public final void onPostExecute(ArrayList<ActivityAllowedApps.ListItem> items) {
            super.onPostExecute(items);
            // The adapter gets a new list object, but the rows in it are the same objects as in
            // the cache, so allowed flags toggled later also show in the cached rows.
            ArrayList<ActivityAllowedApps.ListItem> back = new ArrayList<>(items);

            adapter = new AllowedAppsAdapter(ActivityAllowedApps.this, back);

            loadingText.setVisibility(View.GONE);
            recyclerView.setAdapter(adapter);
            AndroidUtils.ScrollerFader.fadeTo(recyclerView, 100, 1f, true);
            AndroidUtils.ScrollerFader.fadeOut(loadingLayout, 100, false);
            // Cleared so onDestroy does not cancel a task that has already finished.
            loadTask = null;
        }
    }

    /**
     * The up arrow is hidden while the search box or the filter panel is open and is shown again
     * when they close.
     */
    public final void setHomeButtonEnabled(boolean homeButtonEnabled) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(homeButtonEnabled);
            actionBar.setHomeButtonEnabled(homeButtonEnabled);
        }
    }

    @Override
    public final void onBackPressed() {
        // Back first closes the filter panel, then an expanded search box, and only then leaves
        // the activity.
        if (slidingLayout.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED)
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        else if (searchView != null && !searchView.isIconified()) {
            searchView.setIconified(true);
            setHomeButtonEnabled(true);
        } else super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        try {
            // Set before super.onCreate and the content view; a failure here is ignored.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        } catch (Exception ignored) {
        }
        super.onCreate(savedInstanceState);
        FirebaseService.logTimedEvent(getClass().getName());
        setContentView(R.layout.activity_allowedapps);

        AndroidUtils.ToolbarHelper.setupToolbar(this, getString(R.string.whitelisted_apps), null);

        // Uses the preferences field from BaseActivity; the adapter makes its own AppPreferences.
        prefs = preferences;

        loadingLayout = findViewById(R.id.mLoading);
        loadingText = findViewById(R.id.mLoadingText);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // No adapter is set until LoadAppsTask delivers its rows.
        recyclerView.setAdapter(null);

        final SwipeRefreshLayout swipeRefresh = findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setColorSchemeResources(R.color.colorAccent);
        swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.backgroundCardView);
        // A pull to refresh only reruns the filter with the current query; it does not reload the
        // installed apps.
        swipeRefresh.setOnRefreshListener(() -> {
            if (adapter != null) {
                adapter.getFilter().filter(adapter.query);
            }
            swipeRefresh.setRefreshing(false);
        });

        FastScroller fastScroller = findViewById(R.id.fastScroller);
        AndroidUtils.ScrollerFader.autoHideScroller(recyclerView, fastScroller);

        // The panel and filter listeners below use adapter, which stays null until this task's
        // onPostExecute runs on the UI thread.
        loadTask = new LoadAppsTask();
        loadTask.execute();

        slidingLayout = findViewById(R.id.sliding_layout);
        // Dragging is off, so the panel opens only from the filter menu action and closes through
        // blankArea, closeFilter or Back.
        slidingLayout.setTouchEnabled(false);
        slidingLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // blankArea fades with the slide offset; at offset 0 the panel is fully closed, so
                // the overlay and the filter area are both hidden.
                findViewById(R.id.blankArea).setAlpha(slideOffset);
                if (slideOffset == 0.0) {
                    findViewById(R.id.blankArea).setVisibility(View.GONE);
                    findViewById(R.id.filterArea).setVisibility(View.GONE);
                } else findViewById(R.id.blankArea).setVisibility(View.VISIBLE);
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                // The up button works only while the panel is collapsed.
                if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    setHomeButtonEnabled(true);
                    findViewById(R.id.blankArea).setVisibility(View.GONE);
                } else {
                    setHomeButtonEnabled(false);
                    findViewById(R.id.blankArea).setVisibility(View.VISIBLE);
                }
            }
        });

        findViewById(R.id.blankArea).setOnClickListener(view -> slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED));

        findViewById(R.id.closeFilter).setOnClickListener(view -> slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED));
        View nonSystemView = findViewById(R.id.nonSystem);
        // Toggles NonSystem but never removes the last active filter. With only NonSystem active,
        // a tap keeps it and its chip stays on; with both active it is removed and its chip turns
        // off; when absent it is added and turns on. The choice is saved so the next adapter
        // starts with it.
        nonSystemView.setOnClickListener(view -> {
            ArrayList<FilterType> filters = adapter.activeFilters;
            boolean result = filters.contains(FilterType.NonSystem);
            if (result) {
                if (filters.size() > 1) filters.remove(FilterType.NonSystem);
            } else filters.add(FilterType.NonSystem);

            adapter.prefs.preferences.edit().putBoolean("allowed_apps_show_non_system", filters.contains(FilterType.NonSystem)).apply();
            adapter.getFilter().filter(adapter.query);
            nonSystemView.setBackgroundResource(result && filters.size() <= 1 ? R.drawable.view_filter_on : result ? R.drawable.view_filter_off : R.drawable.view_filter_on);
        });
        View systemView = findViewById(R.id.system);
        // Same rule as the non-system toggle, applied to system apps.
        systemView.setOnClickListener(view -> {
            ArrayList<FilterType> filters = adapter.activeFilters;
            boolean result = filters.contains(FilterType.System);
            if (result) {
                if (filters.size() > 1) filters.remove(FilterType.System);
            } else filters.add(FilterType.System);

            adapter.prefs.preferences.edit().putBoolean("allowed_apps_show_system", filters.contains(FilterType.System)).apply();
            adapter.getFilter().filter(adapter.query);
            systemView.setBackgroundResource(result && filters.size() <= 1 ? R.drawable.view_filter_on : result ? R.drawable.view_filter_off : R.drawable.view_filter_on);
        });
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_allowed_apps, menu);

        // Kept in a field so onBackPressed can collapse the search box.
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        try {
            // search_src_text is the SearchView's own text field; if it is not found, only the
            // colors are skipped.
            EditText searchEditText = searchView.findViewById(R.id.search_src_text);
            searchEditText.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            searchEditText.setHintTextColor(ContextCompat.getColor(ActivityAllowedApps.this, R.color.white24));
        } catch (NullPointerException ignored) {
        }
        // Lets the expanded search box take the whole toolbar width.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setQueryHint(getString(R.string.search_hint) + "...");
        // Returning false lets SearchView close in its usual way.
        searchView.setOnCloseListener(() -> {
            recyclerView.scrollToPosition(DEFAULT_VALUE);
            setHomeButtonEnabled(true);
            return false;
        });
        searchView.setOnSearchClickListener(v -> setHomeButtonEnabled(false));
        searchView.setOnQueryTextFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) setHomeButtonEnabled(false);
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                // Each keystroke refilters and jumps to the top; text typed before the adapter
                // exists is not applied.
                if (adapter != null) adapter.getFilter().filter(text);
                recyclerView.scrollToPosition(DEFAULT_VALUE);
                return false;
            }
        });

        return true;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (loadTask != null) {
            // Passing true interrupts the worker thread, and doInBackground also checks
            // isCancelled before each app.
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.action_filter) {
            // Ignored until the apps have loaded. The chips are painted from the adapter's current
            // filters before the panel opens.
            if (adapter != null) {
                findViewById(R.id.nonSystem).setBackgroundResource(adapter.activeFilters.contains(FilterType.NonSystem) ? R.drawable.view_filter_on : R.drawable.view_filter_off);
                findViewById(R.id.system).setBackgroundResource(adapter.activeFilters.contains(FilterType.System) ? R.drawable.view_filter_on : R.drawable.view_filter_off);

                findViewById(R.id.filterArea).setVisibility(View.VISIBLE);
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPause() {
        super.onPause();

        if (adapter != null) {
            // Saves the allowed set and posts a ToggleEvent once for a whole batch of toggles,
            // then clears the flag so a later pause without changes writes nothing.
            if (adapter.settingsChanged) {
                adapter.settingsChanged = false;
                prefs.putStringSet("screen_protector_allowed_apps", adapter.allowedPackages);
                EventBus.getDefault().post(new ToggleEvent(false));
            }
        }
    }
}
