/*
 * Shows the saved whitelist entries in one list, app entries first and then file entries, where
 * each can be toggled or removed, and fills a sliding panel with installed apps that can be added.
 * onCreate copies the whitelist apps and files from DeviceStatus, sorts each group and puts them
 * in items. items is the same list object that FilterListAdapter displays and that
 * InstalledAppsAdapter checks to grey out apps already listed. LoadTask builds the installed-apps
 * adapter away from onCreate and attaches it in onPostExecute. Toggles and removals reach the
 * whitelist through the ItemActions callbacks.
 */
package com.renneza.quatavo.activity;

import app.util.AndroidUtils;
import app.util.AppListCallback;
import app.async.ExecutorUtils;
import app.async.ProgressTask;
import app.permission.ui.ActionClickListener;
import app.permission.ui.ItemClickListener;
import app.permission.ui.ViewClickListener;
import app.scan2.AppMatch;
import app.scan2.Match;
import app.textfield.SearchClickListener;
import app.watchlist.MatchRecord;
import billing.BaseActivity;
import listeners.OptionClickListener;
import listeners.AppsPanelSlideListener;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renneza.quatavo.DeviceStatus;
import com.renneza.quatavo.R;
import com.renneza.module.myps.activity.ClickHandler;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The activity passes itself as the AppListCallback host of InstalledAppsAdapter, which casts it
 * back to this class to read items.
 */
public class ActivityFilteredApps extends BaseActivity implements AppListCallback {
    public RecyclerView selectedList;
    public FilterListAdapter selectedAdapter;
    /**
     * FilterListAdapter keeps this exact list, not a copy, so anything removed here also leaves
     * the list it shows. It is final and refilled in place for the same reason.
     */
    public final ArrayList<MatchRecord> items = new ArrayList<>();

    public RecyclerView installedList;
    public InstalledAppsAdapter installedAdapter;
    public SlidingUpPanelLayout slidingPanel;
    /**
     * One task instance per activity; onDestroy sets its cancelled flag.
     */
    public final LoadTask loadTask = new LoadTask();

    @Override
    public final void onBackPressed() {
        // Back first collapses the panel if it is in any state other than COLLAPSED, and it leaves
        // the activity only when the panel is already collapsed.
        if (slidingPanel != null) {
            if (slidingPanel.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED) {
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_filtered_apps);

        AndroidUtils.ToolbarHelper.setupToolbar(this, getString(R.string.whitelist_manager), null);

        // Copies the values of both whitelist maps into new lists, so the sorts below reorder the
        // copies and not the maps' own collections.
        ArrayList<MatchRecord> incomingItems = new ArrayList<>(DeviceStatus.instance.getWhitelist().apps.values());
        ArrayList<MatchRecord> incomingFiles = new ArrayList<>(DeviceStatus.instance.getWhitelist().files.values());

        // App entries are ordered by the label the PackageManager reports for each package,
        // ignoring case, and each comparison looks the labels up again.
        Collections.sort(incomingItems, new Comparator() {
            final PackageManager packageManager = getPackageManager();

            @Override
            public int compare(Object label1, Object label2) {
                try {
                    MatchRecord l1 = (MatchRecord) label1;
                    MatchRecord l2 = (MatchRecord) label2;
                    // getApplicationInfo throws for a package that is not installed, and that ends
                    // this comparison in the catch.
                    PackageItemInfo info1 = packageManager.getApplicationInfo(l1.getMatch().getAppMatch().getPackageName(), 0);
                    PackageItemInfo info2 = packageManager.getApplicationInfo(l2.getMatch().getAppMatch().getPackageName(), 0);

                    return info1.loadLabel(packageManager).toString().compareToIgnoreCase(info2.loadLabel(packageManager).toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Fallback when either lookup failed: both entries are compared by match key. For
                // example, if one package is no longer installed, any comparison that involves it
                // uses the match keys of both entries instead of their labels.
                return ((MatchRecord) label1).getMatch().getMatchKey().compareToIgnoreCase(((MatchRecord) label2).getMatch().getMatchKey());
            }
        });

        // File entries are ordered by file name alone, ignoring case.
        Collections.sort(incomingFiles, new TitleComparator());

        // Apps come before files in the combined list. Clearing and refilling keeps the list
        // object that the adapter receives below.
        items.clear();
        items.addAll(incomingItems);
        items.addAll(incomingFiles);

        // The adapter keeps these callbacks as its listener for changes and removals of single
        // entries.
        selectedAdapter = new FilterListAdapter(this, items, new FilterListAdapter.ItemActions() {
            @Override
            public void onItemChanged(MatchRecord item) {
                // The message depends on the state the entry has when the callback runs: monitored
                // gives the removed message, whitelisted gives the added message, and neither
                // gives no toast. The name shown is the file name for a file match and the package
                // name for an app match.
                if (item.isMonitored()) {
                    String packageName = item.getMatch().hasFileMatch() ? item.getMatch().getFileMatch().getFileName() : item.getMatch().getAppMatch().getPackageName();
                    AndroidUtils.ToastHelper.showToast(ActivityFilteredApps.this, String.format(getString(R.string.removed_process_from_monitor_list), AndroidUtils.getAppLabel(ActivityFilteredApps.this, packageName)));
                } else if (item.isWhitelisted()) {
                    String packageName = item.getMatch().hasFileMatch() ? item.getMatch().getFileMatch().getFileName() : item.getMatch().getAppMatch().getPackageName();
                    AndroidUtils.ToastHelper.showToast(ActivityFilteredApps.this, String.format(getString(R.string.added_process_to_monitor_list), AndroidUtils.getAppLabel(ActivityFilteredApps.this, packageName)));
                }

                // The entry is saved in every case, whether or not a toast was shown.
                DeviceStatus.instance.getWhitelist().save(item);
            }

            @Override
            public void onItemRemoved(MatchRecord item) {
                // The entry leaves the shared list first and then the whitelist, where it is
                // removed by display name, not by the record itself.
                items.remove(item);
                DeviceStatus.instance.getWhitelist().remove(item.getDisplayName());

                // The empty-state view is updated after each removal, so it appears once the last
                // entry is gone.
                findViewById(R.id.no_wapps).setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });

        selectedList = findViewById(R.id.filtered_apps_list);
        selectedList.setLayoutManager(new LinearLayoutManager(this));
        selectedList.setAdapter(selectedAdapter);

        // The placeholder is visible only when there is no app or file entry at all.
        findViewById(R.id.no_wapps).setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);

        slidingPanel = findViewById(R.id.sliding_layout);
        // Dragging is turned off. In this code the panel is expanded from the options menu and
        // collapsed by back.
        slidingPanel.setTouchEnabled(false);
        slidingPanel.addPanelSlideListener(new AppsPanelSlideListener(this));

        findViewById(R.id.add).setOnClickListener(new ClickHandler(2, this));
        findViewById(R.id.search).setOnClickListener(new SearchClickListener(6, this));

        installedList = findViewById(R.id.installed_apps_list);
        // With no item animator, the full rebinds that follow notifyDataSetChanged and filtering
        // show no change animation.
        installedList.setItemAnimator(null);
        installedList.setLayoutManager(new LinearLayoutManager(this));

        // The loader view is faded here with zero duration and faded again over 200 ms in
        // onPostExecute.
        AndroidUtils.ScrollerFader.fadeOut(findViewById(R.id.loader), 0, false);
        // The installed-app list is loaded and sorted on the executor, not inside onCreate.
        // installedAdapter stays null until that finishes.
        new ExecutorUtils.FixedPoolExecutor().execute(loadTask);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_filtered_apps, menu);
        return true;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Marks the load task cancelled when the activity is destroyed.
        if (loadTask != null) {
            loadTask.cancelled = true;
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button closes the activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        if (item.getItemId() == R.id.action_button) {
            // installedAdapter is null until LoadTask finishes, so a tap before then only opens
            // the panel. Once it exists, rebinding every row refreshes which apps are greyed out
            // because they are already in items.
            if (installedAdapter != null) {
                installedAdapter.notifyDataSetChanged();
            }
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        }

        // For action_button the superclass handler still runs after the panel opens; only home
        // returns early.
        return super.onOptionsItemSelected(item);
    }

    /*
     * ADAPTERS
     * */
    public static final class FilterListAdapter extends RecyclerView.Adapter<FilterListAdapter.ViewHolder> {
        /**
         * The activity's items list, shared with it by reference.
         */
        public final ArrayList<MatchRecord> items;
        public final ItemActions listener;
        public final PackageManager packageManager;
        public final LayoutInflater inflater;
        public final ActivityFilteredApps activity;

        public FilterListAdapter(ActivityFilteredApps activity, ArrayList<MatchRecord> items, ItemActions listener) {
            this.activity = activity;
            this.listener = listener;
            this.items = items;
            inflater = LayoutInflater.from(activity);
            packageManager = activity.getPackageManager();
        }

        @NonNull
        @Override
        public final ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.layout_item_plain, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public final void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            MatchRecord item = items.get(position);

            // App entries use the display name as a package name. A package that is installed gets
            // its real icon and label with the package as subtitle. One that is missing gets the
            // default icon, its raw name as title and no subtitle. File entries get a white-tinted
            // file icon, the file name and the file path.
            if (item.getMatch().hasAppMatch()) {
                String packageName = item.getDisplayName();
                // Drops any colour filter or tint a recycled holder may still carry.
                holder.icon.clearColorFilter();
                ImageViewCompat.setImageTintList(holder.icon, null);
                try {
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
                    holder.icon.setImageDrawable(packageManager.getApplicationIcon(packageName));
                    holder.titleView.setText(packageManager.getApplicationLabel(applicationInfo));
                    holder.subtitleView.setText(packageName);
                    holder.subtitleView.setVisibility(View.VISIBLE);
                } catch (PackageManager.NameNotFoundException e) {
                    holder.icon.setImageResource(android.R.drawable.sym_def_app_icon);
                    holder.titleView.setText(packageName);
                    holder.subtitleView.setVisibility(View.GONE);
                }
            } else {
                holder.icon.setImageResource(R.drawable.ic_round_file_outline_24);
                ImageViewCompat.setImageTintList(holder.icon, ColorStateList.valueOf(ContextCompat.getColor(activity, android.R.color.white)));
                holder.titleView.setText(item.getMatch().getFileMatch().getFileName());
                holder.subtitleView.setText(item.getMatch().getFileMatch().getFilePath());
                holder.subtitleView.setVisibility(View.VISIBLE);
            }

            // The primary toggle is fully opaque and in the secure colour when the entry is
            // whitelisted, otherwise at 40% opacity and white. Its ripple, however, depends on the
            // monitored state.
            holder.primaryToggle.setAlpha(item.isWhitelisted() ? 1.0f : 0.4f);
            holder.primaryToggle.setColorFilter(ContextCompat.getColor(activity, item.isWhitelisted() ? R.color.status_secure : android.R.color.white), PorterDuff.Mode.SRC_IN);
            applyRipple(holder.primaryToggle, item.isMonitored());
            // The listener gets this adapter, the item and its bound position.
            holder.primaryToggle.setOnClickListener(new ItemClickListener(this, item, position, 2));

            // The secondary toggle mirrors this: its look follows the monitored state and its
            // ripple follows the whitelisted state.
            holder.secondaryToggle.setAlpha(item.isMonitored() ? 1.0f : 0.4f);
            holder.secondaryToggle.setColorFilter(ContextCompat.getColor(activity, item.isMonitored() ? R.color.status_secure : android.R.color.white), PorterDuff.Mode.SRC_IN);
            applyRipple(holder.secondaryToggle, item.isWhitelisted());
            holder.secondaryToggle.setOnClickListener(new ViewClickListener(this, item, position, 1));

            holder.removeButton.setOnClickListener(new ActionClickListener(this, 7, item));

            // Padding is added only at the list's ends: 10 dp above the first row and 40 dp below
            // the last. A list with one entry gives that row both, and middle rows get none. Every
            // row is reset, so a recycled holder never keeps an old edge's padding.
            int paddingTop = position == 0 ? AndroidUtils.dpToPx(activity, 10.0) : 0;
            int paddingBottom = position == items.size() - 1 ? AndroidUtils.dpToPx(activity, 40.0) : 0;
            holder.itemView.setPadding(0, paddingTop, 0, paddingBottom);
        }

        @Override
        public final int getItemCount() {
            return items.size();
        }

        /**
         * True sets the theme's borderless selectable background, resolved to a resource id. False
         * clears the background with resource 0.
         */
        public final void applyRipple(AppCompatImageView appCompatImageView, boolean applyRipple) {
            if (applyRipple) {
                TypedValue outValue = new TypedValue();
                activity.getTheme().resolveAttribute(R.attr.selectableItemBackgroundBorderless, outValue, true);
                appCompatImageView.setBackgroundResource(outValue.resourceId);
            } else {
                appCompatImageView.setBackgroundResource(0);
            }
        }

        /**
         * Callbacks the activity supplies for handling a changed entry and a removed entry.
         */
        public interface ItemActions {
            void onItemChanged(MatchRecord item);

            void onItemRemoved(MatchRecord item);
        }

        /**
         * Looks up the row's views once per inflated row so binding does not search the layout
         * again.
         */
        public static final class ViewHolder extends RecyclerView.ViewHolder {
            public final ImageView icon;
            public final TextView titleView, subtitleView;
            public final AppCompatImageView primaryToggle, secondaryToggle, removeButton;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);

                icon = itemView.findViewById(R.id.icon);
                titleView = itemView.findViewById(R.id.title);
                subtitleView = itemView.findViewById(R.id.subtitle);
                primaryToggle = itemView.findViewById(R.id.whitelist_toggle);
                secondaryToggle = itemView.findViewById(R.id.hay_toggle);
                removeButton = itemView.findViewById(R.id.remove);
            }
        }
    }

    /**
     * apps holds every installed app in sorted order. filteredApps is what the list shows, and the
     * filter replaces it.
     */
    public static final class InstalledAppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
        public final List<ApplicationInfo> apps;
        /**
         * Starts as a copy of all apps, so every app shows before any search.
         */
        public ArrayList<ApplicationInfo> filteredApps;

        public final LayoutInflater inflater;
        public final PackageManager packageManager;

        public final Context context;
        public final AppListCallback host;
        /**
         * The last trimmed, lower-cased search pattern, written during filtering.
         */
        public String query = "";

        public InstalledAppsAdapter(Context context, List<ApplicationInfo> apps, AppListCallback host) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.packageManager = context.getPackageManager();
            this.apps = apps;
            this.filteredApps = new ArrayList<>(apps);
            this.host = host;
        }

        @NonNull
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new AppViewHolder(inflater.inflate(R.layout.layout_item_installed_apps, parent, false));
        }

        @Override
        public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ApplicationInfo app = filteredApps.get(position);
            AppViewHolder appHolder = (AppViewHolder) holder;

            try {
                appHolder.icon.setImageDrawable(packageManager.getApplicationIcon(app.packageName));
                appHolder.titleView.setText(packageManager.getApplicationLabel(app));
                appHolder.packageView.setText(app.packageName);
                appHolder.packageView.setVisibility(View.VISIBLE);
            } catch (PackageManager.NameNotFoundException e) {
                appHolder.icon.setImageResource(android.R.drawable.sym_def_app_icon);
                appHolder.titleView.setText(app.packageName);
                appHolder.packageView.setVisibility(View.GONE);
            }

            // A row is enabled only when items does not already hold an app match for this package
            // and the package is not this application's own. The check builds a temporary record
            // and relies on MatchRecord's equality. The cast means the host must be
            // ActivityFilteredApps.
            boolean enabled = !((ActivityFilteredApps) host).items.contains(new MatchRecord(new Match(new AppMatch(app.packageName)))) && !app.packageName.equals(context.getPackageName());

            appHolder.itemView.setAlpha(enabled ? 1.0f : 0.4f);
            // Any exception from resolving or setting the background is ignored, so binding goes
            // on.
            try {
                if (enabled) {
                    TypedValue outValue = new TypedValue();
                    context.getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true);
                    appHolder.actionButton.setBackgroundResource(outValue.resourceId);
                } else {
                    appHolder.actionButton.setBackgroundResource(0);
                }
            } catch (Exception e) {
            }
            // This application's own row shows an info icon; every other row shows an add icon.
            appHolder.actionButton.setImageResource(app.packageName.equals(context.getPackageName()) ? R.drawable.ic_outline_info_24 : R.drawable.ic_outline_add_24);

            // The listener receives the app and whether the row is enabled.
            appHolder.actionButton.setOnClickListener(new OptionClickListener(0, this, app, enabled));
        }

        @Override
        public final int getItemCount() {
            return filteredApps.size();
        }

        @Override
        public final Filter getFilter() {
            return new Filter() {
                @Override
                public final FilterResults performFiltering(CharSequence charSequence) {
                    // The pattern is trimmed and lower-cased, and each label is lower-cased before
                    // the substring test. For example, "  Ma " becomes "ma" and matches a label
                    // "Maps". An empty pattern restores a copy of the full list. Android runs this
                    // method on the filter's worker thread.
                    String filterPattern = charSequence.toString().trim().toLowerCase();
                    query = filterPattern;

                    ArrayList<ApplicationInfo> filteredList;
                    if (query.isEmpty()) {
                        filteredList = new ArrayList<>(apps);
                    } else {
                        filteredList = new ArrayList<>();
                        for (ApplicationInfo app : apps) {
                            String label = app.loadLabel(packageManager).toString();
                            if (label.toLowerCase().contains(query)) {
                                filteredList.add(app);
                            }
                        }
                    }

                    FilterResults filterResults = new FilterResults();
                    filterResults.values = filteredList;
                    return filterResults;
                }

                @Override
                public final void publishResults(CharSequence charSequence, FilterResults filterResults) {
                    // Android delivers results on the main thread. Replacing the list and calling
                    // notifyDataSetChanged rebinds every row.
                    filteredApps = (ArrayList<ApplicationInfo>) filterResults.values;
                    notifyDataSetChanged();
                }
            };
        }

        public static final class AppViewHolder extends RecyclerView.ViewHolder {
            public final ImageView icon;
            public final TextView titleView, packageView;
            public final AppCompatImageView actionButton;

            public AppViewHolder(@NonNull View itemView) {
                super(itemView);

                // The action button, icon, title and package views are looked up once for each
                // inflated row.
                actionButton = itemView.findViewById(R.id.action_button);
                icon = itemView.findViewById(R.id.icon);
                titleView = itemView.findViewById(R.id.title);
                packageView = itemView.findViewById(R.id.subtitle);
            }
        }
    }

    // Loads and sorts the installed apps off the main thread, then shows them in the sliding panel.
    final class LoadTask extends ProgressTask {
        @Override
        public final Object doInBackground() {
            PackageManager packageManager = getPackageManager();

            List<ApplicationInfo> availableApps = AndroidUtils.getInstalledApplications(ActivityFilteredApps.this);

            Collections.sort(availableApps, new AppLabelComparator(packageManager));
            return new InstalledAppsAdapter(ActivityFilteredApps.this, availableApps, ActivityFilteredApps.this);
        }

        @Override
        public final void onPostExecute(Object result) {
            // The result is always the adapter built in doInBackground; assigning it also lets the
            // options menu refresh it later.
            installedAdapter = (InstalledAppsAdapter) result;
            installedList.setAdapter(installedAdapter);

            AndroidUtils.ScrollerFader.fadeTo(findViewById(R.id.loader), 200, 1f, true);
        }
    }
}
