/*
 * Shows a searchable list of installed apps that either can install packages or are already
 * trusted, and lets the user add each one to or remove it from the trusted-installer whitelist.
 * onCreate loads the whitelist and starts LoadAppsTask. The task scans apps off the main thread,
 * builds header and row items, and hands a new AppAdapter to the RecyclerView in onPostExecute.
 * Search text goes through AppFilter, which swaps the adapter's visible list and stores the
 * lowercased query that binding uses for highlighting. Toggling a row edits the shared whitelist
 * and sets changed, and onPause writes the list to preferences only when that flag is set.
 */
package com.renneza.quatavo.activity;

import app.util.AndroidUtils;
import app.util.StatisticsWriter;
import billing.BaseActivity;
import app.color.ColorCompat;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renneza.quatavo.R;
import com.renneza.quatavo.activity.settings.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ActivityTrustedInstaller extends BaseActivity {

    public Menu menu;

    /**
     * Non-null only while a scan runs; onPostExecute and finish reset it, and the refresh listener
     * checks it so a second scan is not started on top of the first.
     */
    public LoadAppsTask loadTask;
    /**
     * Assigned in onPostExecute, and only there is the search item made visible, so search
     * callbacks that call its filter run after a scan has produced it.
     */
    public AppAdapter adapter;

    /**
     * Package names of trusted installers, read by the scan to preselect rows and edited in place
     * by toggleSelection.
     */
    public ArrayList<String> whitelist;
    /**
     * Raw ApplicationInfo list that stays empty until the first scan fills it; after that,
     * refreshes re-scan only these apps instead of querying all installed ones.
     */
    public ArrayList cachedApps = new ArrayList();

    /**
     * Set by toggleSelection; onPause saves the whitelist and clears the flag.
     */
    public boolean changed = false;

    public LinearLayout loadingLayout;
    public TextView statusText;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefresh;

    public SearchView searchView;
    /**
     * Current search text; AppFilter replaces it with the trimmed, lowercased form, which
     * onBindViewHolder matches against lowercased labels and package names.
     */
    public String query = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applist);
        AndroidUtils.ToolbarHelper.setupToolbar(this, getString(R.string.settings_trustedinstaller), null);

        this.loadingLayout = findViewById(R.id.loadingLayout);
        this.statusText = findViewById(R.id.statusText);
        this.recyclerView = findViewById(R.id.rv);
        // Without an item animator, the notifyDataSetChanged after each filter redraws rows with
        // no animation.
        this.recyclerView.setItemAnimator(null);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.whitelist = Settings.getInstallerWhitelist(this);

        swipeRefresh = findViewById(R.id.swipeRefresh);
        // Pull-to-refresh stays off until LoadAppsTask.onPostExecute enables it.
        swipeRefresh.setEnabled(false);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                // A pull during a running scan does nothing; otherwise an open search is collapsed
                // before the rescan starts.
                if (loadTask == null) {
                    if (!searchView.isIconified()) {
                        searchView.onActionViewCollapsed();
                        setActionBarEnabled(true);
                    }

                    loadTask = new LoadAppsTask();
                    loadTask.execute(new Void[0]);
                }
            }
        });

        // Initial scan; onPostExecute clears loadTask when it completes.
        this.loadTask = new LoadAppsTask();
        this.loadTask.execute(new Void[0]);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.apolist, menu);

        // A NullPointerException while wiring the search view is swallowed, so the menu is still
        // stored and the search item still hidden.
        try {
            setupSearchView(menu);
        } catch (NullPointerException ignore) {
        }

        this.menu = menu;
        // Search stays hidden until a scan has produced an adapter to filter.
        if (this.menu != null)
            this.menu.findItem(R.id.action_search).setVisible(false);
        return true;
    }

    public final void setupSearchView(Menu menu) {
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // The search view's inner text field is looked up by id so its text and hint colors can be
        // changed.
        EditText searchPlate = searchView.findViewById(R.id.search_src_text);
        searchPlate.setTextColor(ColorCompat.getColor(ActivityTrustedInstaller.this, android.R.color.white));
        searchPlate.setHintTextColor(ColorCompat.getColor(ActivityTrustedInstaller.this, R.color.light_blue));
        // With an unlimited max width, the expanded search can fill the toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setQueryHint(getString(R.string.search) + "...");

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public final boolean onClose() {
                // Returning false leaves SearchView's default close handling in place.
                setActionBarEnabled(true);
                return false;
            }
        });

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Toolbar actions are disabled while search is expanded and re-enabled on every
                // collapse path: close, focus loss, back, refresh.
                setActionBarEnabled(false);
            }
        });

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View v, boolean hasFocus) {
                // Losing focus with an empty query collapses the search, so an unused search box
                // does not stay open.
                if (!hasFocus && searchView.getQuery().toString().isEmpty()) {
                    searchView.onActionViewCollapsed();
                    setActionBarEnabled(true);
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public final boolean onQueryTextChange(String query) {
                ActivityTrustedInstaller.this.query = query;
                // Filtering runs asynchronously; the raw query stored here holds only until
                // AppFilter.publishResults overwrites it with the normalized form.
                adapter.getFilter().filter(query);
                return true;
            }

            @Override
            public final boolean onQueryTextSubmit(String query) {
                // Submitting text that is already applied skips the refilter; clearing focus ends
                // the editing.
                if (!ActivityTrustedInstaller.this.query.equals(query)) {
                    ActivityTrustedInstaller.this.query = query;
                    adapter.getFilter().filter(query);
                }
                searchView.clearFocus();
                return true;
            }
        });
    }

    @Override
    public final void finish() {
        super.finish();

        // Cancelling makes the scan loop stop at its next isCancelled check, and AsyncTask then
        // skips onPostExecute, so no adapter is attached to a finishing activity.
        if (loadTask != null)
            loadTask.cancel(true);
        loadTask = null;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Writes only if a toggle happened since the last save.
        if (changed) {
            changed = false;
            preferences.putStringList("deepdetective_whitelist_installer_packages2", whitelist);
        }
    }

    @Override
    public final void onBackPressed() {
        // Back first collapses an open search; only a further press leaves the screen.
        if (searchView != null && !searchView.isIconified()) {
            searchView.onActionViewCollapsed();
            setActionBarEnabled(true);
        } else
            super.onBackPressed();
    }

    /**
     * Data for one app row; selected mirrors whether packageName is in the whitelist and is kept
     * in step by toggleSelection.
     */
    public static final class AppEntry {
        public final Drawable icon;
        public final String label;
        public final String packageName;
        public boolean selected;

        /**
         * Label and icon are loaded once here, on the loading thread, so binding never queries
         * PackageManager. selected is the initial selected state.
         */
        public AppEntry(Context context, ApplicationInfo applicationInfo, boolean selected) {
            this.packageName = applicationInfo.packageName;
            this.label = AndroidUtils.getAppLabel(context, this.packageName);
            this.icon = context.getPackageManager().getApplicationIcon(applicationInfo);
            this.selected = selected;
        }
    }

    /**
     * One list element: a Header uses only headerTitle and a Row uses only app. isFirst and isLast
     * mark the first and last row of a section, for the rounded backgrounds.
     */
    public static final class ListItem {
        public ItemType type;
        public AppEntry app;
        public String headerTitle;

        public enum ItemType {
            /**
             * These ints are the RecyclerView view types, so onCreateViewHolder picks the header
             * layout for 0 and the app row for 1.
             */
            Header(0), Row(1);

            private final int value;

            ItemType(int value) {
                this.value = value;
            }

            public int toInt() {
                return value;
            }
        }

        public boolean isFirst = false;
        public boolean isLast = false;
    }

    /**
     * Binds header and app rows; items is the full list from the scan, while visibleItems is
     * either that same list or the filtered list published by AppFilter.
     */
    public final class AppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
        public final ArrayList<ListItem> items;
        public ArrayList<ListItem> visibleItems;
        public final LayoutInflater inflater;

        /**
         * Row margins and elevation, converted from dp once in the constructor.
         */
        public final int sidePadding;
        public final int bottomPadding;
        public final float elevation;

        public final class HeaderViewHolder extends RecyclerView.ViewHolder {
            public TextView headerText;

            public HeaderViewHolder(View itemView) {
                super(itemView);
            }
        }

        public final class AppViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout rowLayout;
            public ImageView icon;
            public TextView labelView;
            public TextView packageView;
            public Switch toggle;
            public View divider;

            public AppViewHolder(View itemView) {
                super(itemView);
            }
        }

        public AppAdapter(Context context, ArrayList<ListItem> items) {
            this.items = items;
            // Starts unfiltered by sharing the full list rather than copying it.
            this.visibleItems = this.items;
            this.inflater = LayoutInflater.from(context);

            this.sidePadding = AndroidUtils.dpToPx(context, 13.0);
            this.bottomPadding = AndroidUtils.dpToPx(context, 50.0);
            this.elevation = AndroidUtils.dpToPx(context, 3.0);
        }

        // Gives the filter access to the activity.
        ActivityTrustedInstaller getOuter() {
            return ActivityTrustedInstaller.this;
        }

        // Adds the app to or removes it from the trusted installers and tells the user.
        public static void toggleSelection(AppAdapter adapter, AppEntry entry, AppViewHolder holder) {
            boolean wasSelected = entry.selected;
            ActivityTrustedInstaller installer = adapter.getOuter();
            String packageName = entry.packageName;
            String label = entry.label;
            // Removal only counts if the package was listed; otherwise the row, the entry and the
            // changed flag are left as they were.
            if (wasSelected) {
                if (installer.whitelist.remove(packageName)) {
                    entry.selected = false;
                    holder.toggle.setChecked(false);
                    AndroidUtils.ToastHelper.showToast(installer, String.format(Locale.getDefault(), installer.getString(R.string.trusted_installer_removed), label));
                    StatisticsWriter.recordStatistics(installer, String.format(Locale.getDefault(), installer.getString(R.string.trusted_installer_removed), label));
                    // changed makes onPause persist the edited whitelist.
                    installer.changed = true;
                }
            } else if (installer.whitelist.contains(packageName) || installer.whitelist.add(packageName)) {
                entry.selected = true;
                holder.toggle.setChecked(true);
                AndroidUtils.ToastHelper.showToast(installer, String.format(Locale.getDefault(), installer.getString(R.string.trusted_installer_added), label));
                StatisticsWriter.recordStatistics(installer, String.format(Locale.getDefault(), installer.getString(R.string.trusted_installer_added), label));
                installer.changed = true;
            }
        }

        @Override
        public final int getItemViewType(int position) {
            // A Header returns 0 and a Row returns 1, matching the cases in onCreateViewHolder.
            return visibleItems.get(position).type.toInt();
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case 0:
                    View headerView = inflater.inflate(R.layout.recycler_item_header, parent, false);

                    HeaderViewHolder headerViewHolder = new HeaderViewHolder(headerView);
                    headerViewHolder.headerText = headerView.findViewById(R.id.first_line);

                    return headerViewHolder;
                case 1:
                    AppViewHolder appViewHolder;
                    View appView = inflater.inflate(R.layout.recycler_item_applist, parent, false);
                    appViewHolder = new AppViewHolder(appView);
                    appViewHolder.icon = appView.findViewById(R.id.icon);
                    appViewHolder.labelView = appView.findViewById(R.id.first_line);
                    appViewHolder.packageView = appView.findViewById(R.id.second_line);
                    appViewHolder.divider = appView.findViewById(R.id.divider);
                    appViewHolder.rowLayout = appView.findViewById(R.id.row_layout);
                    appViewHolder.toggle = appView.findViewById(R.id.toggle);

                    return appViewHolder;
                default:
                    // Only the two ItemType values are valid view types.
                    throw new IllegalArgumentException("Invalid ViewType");
            }
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ListItem listItem = visibleItems.get(position);
            int viewType = getItemViewType(position);
            switch (viewType) {
                case 0:
                    HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                    headerViewHolder.headerText.setText(listItem.headerTitle);
                    break;
                case 1:
                    AppViewHolder appViewHolder = (AppViewHolder) holder;
                    AppEntry appEntry = listItem.app;
                    int startIndex;

                    final SpannableString label = new SpannableString(appEntry.label);
                    // Highlights the first occurrence of the query, found in the lowercased label
                    // and applied to the original text; e.g. label "Files" with query "il" gives
                    // index 1 and colors the span [1, 3).
                    if (!query.isEmpty() && appEntry.label.toLowerCase().contains(query)) {
                        startIndex = appEntry.label.toLowerCase().indexOf(query);
                        label.setSpan(
                                new ForegroundColorSpan(ColorCompat.getColor(ActivityTrustedInstaller.this, R.color.deepdetective_blue)),
                                startIndex, startIndex + query.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    final SpannableString packageName = new SpannableString(appEntry.packageName);
                    // The same highlighting for the package name, independent of whether the label
                    // matched.
                    if (!query.isEmpty() && appEntry.packageName.toLowerCase().contains(query)) {
                        startIndex = appEntry.packageName.toLowerCase().indexOf(query);
                        packageName.setSpan(
                                new ForegroundColorSpan(ColorCompat.getColor(ActivityTrustedInstaller.this, R.color.deepdetective_blue)),
                                startIndex, startIndex + query.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    appViewHolder.icon.setImageDrawable(appEntry.icon);
                    appViewHolder.labelView.setText(label);
                    appViewHolder.packageView.setText(packageName);
                    // The switch is set from the entry's stored state, so a recycled view shows
                    // this app's state and not the previous one's.
                    appViewHolder.toggle.setChecked(appEntry.selected);

                    // Unfiltered, the section shape comes from the isFirst and isLast flags set
                    // during loading.
                    if (query.isEmpty()) {
                        appViewHolder.itemView.setBackgroundResource(listItem.isFirst ? R.drawable.layout_top_bg : listItem.isLast ? R.drawable.layout_bottom_bg : R.drawable.layout_middle_bg);
                        appViewHolder.divider.setVisibility(listItem.isLast ? View.INVISIBLE : View.VISIBLE);
                    } else if (visibleItems.size() == 2) {
                        appViewHolder.itemView.setBackgroundResource(R.drawable.layout_all_bg);
                        appViewHolder.divider.setVisibility(position == visibleItems.size() - 1 ? View.INVISIBLE : View.VISIBLE);
                    } else {
                        // Otherwise position 1 is the first row and the last position the final
                        // one; e.g. with 4 visible items, positions 1, 2 and 3 get the top, middle
                        // and bottom backgrounds.
                        appViewHolder.itemView.setBackgroundResource(position == 1 ? R.drawable.layout_top_bg : position == visibleItems.size() - 1 ? R.drawable.layout_bottom_bg : R.drawable.layout_middle_bg);
                        appViewHolder.divider.setVisibility(position == visibleItems.size() - 1 ? View.INVISIBLE : View.VISIBLE);
                    }
                    appViewHolder.itemView.setElevation(elevation);

                    // only the last row gets extra space below it
                    int marginBottom = position < visibleItems.size() - 1 ? 0 : this.bottomPadding;
                    // New layout params on each bind, so a recycled view does not keep the bottom
                    // margin from a previous last-row position.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(this.sidePadding, 0, this.sidePadding, marginBottom);
                    appViewHolder.itemView.setLayoutParams(layoutParams);

                    // Listeners are recreated on each bind so they capture this position's entry
                    // and holder; tapping the row runs toggleSelection through AppToggleListener.
                    appViewHolder.rowLayout.setOnClickListener(new AppToggleListener(this, appEntry, appViewHolder));
                    appViewHolder.toggle.setOnClickListener(new TrustedInstallerClickListener(this, appEntry, appViewHolder));
                    break;
            }
        }

        @Override
        public final int getItemCount() {
            return visibleItems.size();
        }

        @Override
        public final Filter getFilter() {
            // Returns a new AppFilter on each call; it reads items and replaces visibleItems on
            // this adapter.
            return new AppFilter(this);
        }
    }

    /**
     * Builds the list off the main thread; its three lists belong to the task instance, so each
     * scan starts them empty.
     */
    public final class LoadAppsTask extends AsyncTask {
        /**
         * Trusted apps, preselected; later a header is put in front of them and the permission
         * section is appended.
         */
        public final ArrayList<ListItem> whitelistedItems = new ArrayList<>();
        /**
         * Apps not yet trusted that request an install permission.
         */
        public final ArrayList<ListItem> permissionItems = new ArrayList<>();
        /**
         * ApplicationInfo of every app that made either list; becomes cachedApps after the first
         * scan.
         */
        public final ArrayList detectedApps = new ArrayList();

        @Override
        public final void onPreExecute() {
            super.onPreExecute();

            // Refresh is disabled so a pull cannot start another scan mid-load, then the list is
            // swapped for the loading view.
            swipeRefresh.setEnabled(false);

            recyclerView.setVisibility(View.GONE);
            AndroidUtils.ScrollerFader.fadeOut(recyclerView, 0, false);
            statusText.setText(getString(R.string.scanner_statusload_title));
            AndroidUtils.ScrollerFader.fadeTo(loadingLayout, 0, 1, true);
        }

        @Override
        public final Object doInBackground(Object[] args) {
            PackageManager packageManager = ActivityTrustedInstaller.this.getPackageManager();
            AppAdapter adapter = null;
            int counter = 0;

            // Iterates a copy of the cache; if the cache is empty, all installed apps are queried
            // instead.
            List installedApps = new ArrayList(cachedApps);
            if (cachedApps.isEmpty())
                installedApps = AndroidUtils.getInstalledApplications(ActivityTrustedInstaller.this);

            for (Object o : installedApps) {
                ApplicationInfo info = (ApplicationInfo) o;
                // Checking for cancellation once per app lets finish() stop the scan early.
                if (isCancelled())
                    break;

                // The app itself is never listed.
                if (info.packageName.equals(getPackageName()))
                    continue;

                // Any exception for one app, such as getPackageInfo failing for a package removed
                // mid-scan, skips that app but still counts it toward progress.
                try {
                    // Whitelisted apps are listed as selected without any permission check.
                    if (whitelist.contains(info.packageName)) {
                        ListItem item = new ListItem();
                        item.type = ListItem.ItemType.Row;
                        item.app = new AppEntry(ActivityTrustedInstaller.this, info, true);
                        whitelistedItems.add(item);

                        detectedApps.add(info);
                    } else {
                        // Other apps qualify only by requesting one of the two install permissions
                        // or by being the "android" system package.
                        PackageInfo packageInfo = packageManager.getPackageInfo(info.packageName, PackageManager.GET_PERMISSIONS);
                        String[] requestedPermissions = packageInfo.requestedPermissions;

                        if (requestedPermissions != null && (Arrays.asList(requestedPermissions).contains("android.permission.REQUEST_INSTALL_PACKAGES") || Arrays.asList(requestedPermissions).contains("android.permission.INSTALL_PACKAGES"))
                                || info.packageName.equals("android")) {
                            ListItem item = new ListItem();
                            item.type = ListItem.ItemType.Row;
                            item.app = new AppEntry(ActivityTrustedInstaller.this, info, false);
                            permissionItems.add(item);

                            detectedApps.add(info);
                        }
                    }
                } catch (Exception ignore) {
                }

                ++counter;
                // Share of the loop finished, rounded; e.g. the 50th of 200 apps gives 25%.
                long percent = Math.round(((double) counter / (double) installedApps.size()) * 100);
                publishProgress(new String[]{String.format(Locale.getDefault(), getString(R.string.scanner_statusload_content), percent + "%")});
            }

            // Only apps that qualified are cached, so later refreshes re-check just these.
            if (cachedApps.isEmpty())
                cachedApps = new ArrayList(detectedApps);

            if (isCancelled())
                return null;
            else
                Collections.sort(whitelistedItems, new ItemNameComparator());

            if (isCancelled())
                return null;
            else
                Collections.sort(permissionItems, new ItemLabelComparator());

            if (isCancelled())
                return null;
            else if (!whitelistedItems.isEmpty()) {
                // isFirst is set before the header is inserted, so it lands on the first app row
                // and not on the header.
                whitelistedItems.get(0).isFirst = true;
                String title = getString(R.string.app_list_trust);

                ListItem headerItem = new ListItem();
                headerItem.type = ListItem.ItemType.Header;
                headerItem.headerTitle = title;
                whitelistedItems.add(0, headerItem);

                // After the insert, the last element is still an app row.
                whitelistedItems.get(whitelistedItems.size() - 1).isLast = true;
            }

            if (isCancelled())
                return null;
            else if (!permissionItems.isEmpty()) {
                permissionItems.get(0).isFirst = true;
                String title = getString(R.string.app_list_permission);

                ListItem headerItem = new ListItem();
                headerItem.type = ListItem.ItemType.Header;
                headerItem.headerTitle = title;
                permissionItems.add(0, headerItem);

                permissionItems.get(permissionItems.size() - 1).isLast = true;
            }

            if (isCancelled())
                return null;
            else {
                // One list: the trusted section first, then the permission section.
                whitelistedItems.addAll(permissionItems);
                adapter = new AppAdapter(ActivityTrustedInstaller.this, whitelistedItems);
            }

            return adapter;
        }

        @Override
        public final void onProgressUpdate(Object[] update) {
            super.onProgressUpdate(update);
            // Shows the latest percentage string from publishProgress.
            statusText.setText((String) update[0]);
        }

        @Override
        public final void onPostExecute(Object result) {
            AppAdapter appAdapter = (AppAdapter) result;
            super.onPostExecute(appAdapter);

            // Assigning the field makes filtering usable, and only now is the search item shown.
            adapter = appAdapter;
            swipeRefresh.setEnabled(true);
            swipeRefresh.setRefreshing(false);

            if (menu != null)
                menu.findItem(R.id.action_search).setVisible(true);

            recyclerView.setAdapter(appAdapter);
            AndroidUtils.ScrollerFader.fadeTo(recyclerView, 100, 1, true);
            AndroidUtils.ScrollerFader.fadeOut(loadingLayout, 100, false);

            // Clearing loadTask lets the refresh listener start a new scan.
            loadTask = null;
        }
    }
}
