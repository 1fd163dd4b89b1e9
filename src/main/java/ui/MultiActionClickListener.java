/*
 * Dispatches a click by action: 0 toggles a source filter on the screen protector's allowed-apps
 * list, 1 responds to the screen protector switch, 2 and 3 toggle a source filter on the two
 * permission screens, and any other value opens the breach list for one address. The toggle cases
 * share one pattern: a source that is already selected is removed and its chip drawn off,
 * otherwise it is added and drawn on. The choice is then written to the
 * allowed_apps_show_non_system or allowed_apps_show_system preference, so the filter state
 * persists.
 */
package ui;

import app.util.AndroidUtils;
import app.util.EventSource;
import app.util.StatisticsWriter;
import app.util.StringHolder;
import app.dialog.CustomDialogBuilder;
import app.breach.BreachListAdapter;
import screenprotector.AllowedAppsAdapter;
import org.greenrobot.eventbus.EventBus;
import permission.apps.AppFilter;
import permission.apps.PermissionAppAdapter;
import permissionlist.PermissionCategoryAdapter;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renneza.quatavo.R;
import com.renneza.quatavo.activity.security.ActivityBreaches;
import com.renneza.quatavo.activity.security.ActivityBreachesList;
import com.renneza.quatavo.activity.security.ActivityScreenProtector;
import com.renneza.quatavo.activity.security.permission.PermissionByCategory;
import com.renneza.quatavo.activity.security.permission.PermissionCategoryDetail;
import com.renneza.quatavo.activity.settings.SettingsInApp;

/**
 * Shared click handler whose Object fields get a different cast in each case.
 */
public final class MultiActionClickListener implements View.OnClickListener {
    /**
     * Selects the branch: values 0 to 3 each have their own case, and every other value takes the
     * breach-list case.
     */
    public final int action;
    /**
     * The owning activity or, in the default case, the BreachListAdapter.
     */
    public final Object target;
    /**
     * The EventSource in cases 0, 2 and 3, the RecyclerView in case 1 and the address String in
     * the default case.
     */
    public final Object view;
    /**
     * The chip View whose background is toggled in cases 0, 2 and 3, the SwipeRefreshLayout in
     * case 1 and the address list in the default case.
     */
    public final Object item;

    public MultiActionClickListener(Object target, Object view, Object item, int action) {
        this.action = action;
        this.target = target;
        this.view = view;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        Object item = this.item;
        Object value = this.view;
        Object owner = this.target;

        switch (action) {
            case 0: {
                ActivityScreenProtector protector = (ActivityScreenProtector) owner;
                AllowedAppsAdapter appsEventsAdapter = protector.adapter;
                // Before the adapter exists the tap does nothing: no list change, no background
                // change and no preference write.
                if (appsEventsAdapter != null) {
                    EventSource eventSource = (EventSource) value;
                    if (appsEventsAdapter.sources.contains(eventSource)) {
                        // The list is refiltered with its current query only when remove actually
                        // took the source out.
                        if (appsEventsAdapter.sources.remove(eventSource))
                            appsEventsAdapter.filter(appsEventsAdapter.query, true);

                        ((View) item).setBackgroundResource(R.drawable.bg_toggle_ripple);
                        // Sources other than NonSystem and System change the filter but write no
                        // preference.
                        if (eventSource == EventSource.NonSystem)
                            protector.prefs.putBoolean("allowed_apps_show_non_system", false);
                        if (eventSource == EventSource.System)
                            protector.prefs.putBoolean("allowed_apps_show_system", false);
                    } else {
                        if (!appsEventsAdapter.sources.contains(eventSource)) {
                            appsEventsAdapter.sources.add(eventSource);
                            appsEventsAdapter.filter(appsEventsAdapter.query, true);
                        }

                        ((View) item).setBackgroundResource(R.drawable.bg_toggle_ripple_on);
                        if (eventSource == EventSource.NonSystem)
                            protector.prefs.putBoolean("allowed_apps_show_non_system", true);
                        if (eventSource == EventSource.System)
                            protector.prefs.putBoolean("allowed_apps_show_system", true);
                    }
                }
                return;
            }
            case 1: {
                ActivityScreenProtector protector = (ActivityScreenProtector) owner;
                // Without premium, the switch is turned back off and the in-app settings screen
                // opens, so the protector stays disabled.
                if (!protector.premium) {
                    protector.protectorSwitch.setChecked(false);
                    protector.startActivityWithTransition(
                        new Intent(protector, SettingsInApp.class)
                    );
                } else if (!AndroidUtils.canDrawOverlays(protector)) {
                    protector.protectorSwitch.setChecked(false);
                    CustomDialogBuilder dialog = new CustomDialogBuilder(protector);
                    dialog.showTitleText(protector.getString(R.string.permission_required));
                    dialog.showMessageText(protector.getString(R.string.screen_protector_overlay_message));
                    dialog.addNegativeButtonText(protector.getString(R.string.permission_grant),
                            new ActivityScreenProtector.OverlayPermissionListener(protector));
                    dialog.addPositiveButton(protector.getString(android.R.string.cancel), null);
                    dialog.showDialog();
                } else {
                    // The list and the refresh layout are shown only while the switch is on and
                    // loading has finished.
                    int visible = protector.protectorSwitch.isChecked() && !protector.loading ?
                            View.VISIBLE
                            : View.GONE;
                    ((RecyclerView) value).setVisibility(visible);

                    int visible2 = protector.protectorSwitch.isChecked() && !protector.loading ?
                            View.VISIBLE
                            : View.GONE;
                    ((SwipeRefreshLayout) item).setVisibility(visible2);

                    // root_view_rate is shown only when the switch is on and still loading. For
                    // example, on and loading gives list GONE, refresh GONE, root_view_rate
                    // VISIBLE and protector_off GONE.
                    int visible3 = !protector.protectorSwitch.isChecked() || !protector.loading ?
                            View.GONE
                            : View.VISIBLE;
                    protector.findViewById(R.id.root_view_rate).setVisibility(visible3);
                    // protector_off is shown whenever the switch is off, whatever the loading
                    // state.
                    int visible4 = protector.protectorSwitch.isChecked()
                            ?
                            View.GONE
                            : View.VISIBLE;
                    protector.findViewById(R.id.protector_off).setVisibility(visible4);
                    // After the views are updated, the new state is saved, an event named
                    // event_update_screen_protection is posted on the default EventBus, and an
                    // enabled or disabled statistic is recorded.
                    protector.prefs.putBoolean("screen_protector", protector.protectorSwitch.isChecked());
                    EventBus.getDefault().post(new StringHolder("event_update_screen_protection"));
                    StatisticsWriter.recordStatistics(
                        protector,
                        protector.getString(protector.protectorSwitch.isChecked() ? R.string.statistic_screen_protector_enabled : R.string.statistic_screen_protector_disabled)
                    );
                }
                return;
            }
            case 2: {
                // Same toggle as case 0, but the selection lives on PermissionByCategory, and a
                // change redraws its category adapter instead of refiltering.
                PermissionByCategory activityCategory = (PermissionByCategory) owner;
                EventSource eventSource = (EventSource) value;
                if (activityCategory.selectedSources.contains(eventSource)) {
                    // Every group row from 0 to the group count is rebound, so each group row
                    // redraws with the new source set.
                    if (activityCategory.selectedSources.remove(eventSource)) {
                        PermissionCategoryAdapter categoryAdapter = activityCategory.adapter;
                        if (categoryAdapter != null) {
                            categoryAdapter.notifyItemRangeChanged(0, categoryAdapter.groups.size());
                        }
                    }
                    ((View) item).setBackgroundResource(R.drawable.bg_toggle_ripple);
                    if (eventSource == EventSource.NonSystem)
                        activityCategory.prefs.putBoolean("allowed_apps_show_non_system", false);
                    if (eventSource == EventSource.System)
                        activityCategory.prefs.putBoolean("allowed_apps_show_system", false);
                } else {
                    if (eventSource == EventSource.NonSystem)
                        activityCategory.prefs.putBoolean("allowed_apps_show_non_system", true);

                    if (eventSource == EventSource.System) {
                        // The first time, only show a warning instead of enabling system apps
                        if (!activityCategory.prefs.preferences.getBoolean("warn_apps_show_system", false)) {
                            // The warn_apps_show_system flag is set before the dialog, so the next
                            // tap on System skips the warning and enables the source. This first
                            // tap returns early: the source is not added, the chip stays off and
                            // allowed_apps_show_system is not written.
                            activityCategory.prefs.putBoolean("warn_apps_show_system", true);
                            CustomDialogBuilder dialog = new CustomDialogBuilder(activityCategory);
                            dialog.showTitleText(activityCategory.getString(R.string.warning));
                            dialog.showMessageText(activityCategory.getString(R.string.system_vulnerability_warning));
                            dialog.addNegativeButtonText(activityCategory.getString(R.string.okay), null);
                            dialog.showDialog();
                            return;
                        } else
                            activityCategory.prefs.putBoolean("allowed_apps_show_system", true);
                    }

                    // The contains check keeps the source from being added twice and skips the
                    // redraw when nothing changed.
                    if (!activityCategory.selectedSources.contains(eventSource)) {
                        activityCategory.selectedSources.add(eventSource);
                        PermissionCategoryAdapter categoryAdapter = activityCategory.adapter;
                        if (categoryAdapter != null) {
                            categoryAdapter.notifyItemRangeChanged(0, categoryAdapter.groups.size());
                        }
                    }
                    ((View) item).setBackgroundResource(R.drawable.bg_toggle_ripple_on);
                }
                return;
            }
            case 3: {
                // Like case 2, but the selection lives on PermissionCategoryDetail, and a change
                // rebuilds its lists.
                PermissionCategoryDetail activityCategoryDetail = (PermissionCategoryDetail) owner;
                EventSource eventSource = (EventSource) value;
                if (activityCategoryDetail.selectedSources.contains(eventSource)) {
                    if (activityCategoryDetail.selectedSources.remove(eventSource)) {
                        // updateList runs first; then each of the three app adapters that exists
                        // is refiltered with its own current query, and null adapters are skipped.
                        activityCategoryDetail.updateList(true);
                        Object[] adapters = new Object[3];
                        adapters[0] = activityCategoryDetail.firstAdapter;
                        adapters[1] = activityCategoryDetail.secondAdapter;
                        adapters[2] = activityCategoryDetail.thirdAdapter;
                        for (int i = 0; i < 3; i++) {
                            Object obj = adapters[i];
                            if (obj != null) {
                                PermissionAppAdapter permissionAppAdapter = (PermissionAppAdapter) obj;
                                new AppFilter(permissionAppAdapter).filter(permissionAppAdapter.query);
                            }
                        }
                    }
                    ((View) item).setBackgroundResource(R.drawable.bg_toggle_ripple);
                    if (eventSource == EventSource.NonSystem)
                        activityCategoryDetail.prefs.putBoolean("allowed_apps_show_non_system", false);
                    if (eventSource == EventSource.System)
                        activityCategoryDetail.prefs.putBoolean("allowed_apps_show_system", false);
                } else {
                    if (eventSource == EventSource.NonSystem)
                        activityCategoryDetail.prefs.putBoolean("allowed_apps_show_non_system", true);

                    if (eventSource == EventSource.System) {
                        // The first time, only show a warning instead of enabling system apps
                        if (!activityCategoryDetail.prefs.preferences.getBoolean("warn_apps_show_system", false)) {
                            // Same first-time rule as in case 2: the flag is stored, the warning
                            // is shown, and the source stays unselected until the next tap.
                            activityCategoryDetail.prefs.putBoolean("warn_apps_show_system", true);
                            CustomDialogBuilder dialog = new CustomDialogBuilder(activityCategoryDetail);
                            dialog.showTitleText(activityCategoryDetail.getString(R.string.warning));
                            dialog.showMessageText(activityCategoryDetail.getString(R.string.system_vulnerability_warning));
                            dialog.addNegativeButtonText(activityCategoryDetail.getString(R.string.okay), null);
                            dialog.showDialog();
                            return;
                        } else
                            activityCategoryDetail.prefs.putBoolean("allowed_apps_show_system", true);
                    }

                    if (!activityCategoryDetail.selectedSources.contains(eventSource)) {
                        activityCategoryDetail.selectedSources.add(eventSource);
                        // Adding a source refreshes the lists the same way as removing one.
                        activityCategoryDetail.updateList(true);
                        Object[] adapters = new Object[3];
                        adapters[0] = activityCategoryDetail.firstAdapter;
                        adapters[1] = activityCategoryDetail.secondAdapter;
                        adapters[2] = activityCategoryDetail.thirdAdapter;
                        for (int i = 0; i < 3; i++) {
                            Object obj = adapters[i];
                            if (obj != null) {
                                PermissionAppAdapter permissionAppAdapter = (PermissionAppAdapter) obj;
                                new AppFilter(permissionAppAdapter).filter(permissionAppAdapter.query);
                            }
                        }
                    }
                    ((View) item).setBackgroundResource(R.drawable.bg_toggle_ripple_on);
                }
                return;
            }
            default: {
                // Here value must be the address String and item the list whose size goes out as
                // "amount".
                BreachListAdapter adapter = (BreachListAdapter) owner;
                // The address goes out as the mail extra and the list size as the amount extra.
                // The screen is started through the activity's breachListLauncher, and then
                // push_in and push_out replace the default transition.
                Intent intent = new Intent(adapter.context, ActivityBreachesList.class);
                intent.putExtra("mail", (String) value);
                intent.putExtra("amount", ((java.util.ArrayList) item).size());
                ActivityBreaches listener = adapter.listener;
                listener.breachListLauncher.launch(intent);
                listener.overridePendingTransition(R.anim.push_in, R.anim.push_out);
                return;
            }
        }
    }
}
