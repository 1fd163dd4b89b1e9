/*
 * Handles clicks for four unrelated screens in one View.OnClickListener, chosen by the int action
 * passed at construction. target, data and holder are untyped and are cast differently in each
 * branch, so the caller must pass objects that match the action code or onClick throws a
 * ClassCastException. Action 0 removes a details item and refreshes the home panel. Action 1 opens
 * a bottom sheet listing one group's results. Action 2 toggles a system or non-system app filter
 * on the permission screen, and any other value toggles an app in the camera usage ignore list.
 */
package com.renneza.quatavo.utility.adapter;

import com.renneza.module.myps.activity.ResultFilter;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.renneza.quatavo.R;
import com.renneza.quatavo.activity.Home;
import com.renneza.quatavo.activity.security.permission.PermissionByRisk;
import com.renneza.quatavo.activity.security.permission.PermissionByRiskFragment;
import com.renneza.module.myps.activity.AppGroupAdapter;
import com.renneza.module.myps.activity.CheckedChangeListener;
import com.renneza.module.myps.activity.MYPSMain;
import com.renneza.module.myps.activity.ResultAdapter;

import java.util.ArrayList;

import app.history.CameraUsage;
import camera.CameraAccessAdapter;
import app.dialog.CustomDialogBuilder;
import org.greenrobot.eventbus.EventBus;
import permission.apps.AppFilter;
import permission.apps.PermissionAppAdapter;
import app.scan2.Match;
import app.util.AndroidUtils;
import app.util.EventSource;
import app.util.StringHolder;

public final class DetailsClickListener implements View.OnClickListener {
    /**
     * Values other than 0, 1 and 2 all reach the default branch, which expects camera objects in
     * target, data and holder.
     */
    public final int action;
    public final Object target;
    public final Object data;
    public final Object holder;

    public DetailsClickListener(Object target, Object data, Object holder, int action) {
        this.action = action;
        this.target = target;
        this.data = data;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0: {
                DetailsAdapter.Item item = (DetailsAdapter.Item) data;
                DetailsAdapter adapter = (DetailsAdapter) target;
                adapter.removeItem(item, true);
                // The panel refresh runs only when the adapter has a Home attached; otherwise the
                // item is removed and nothing else is redrawn.
                if (adapter.home != null) {
                    Home home = adapter.home;
                    Match match = (Match) holder;

                    match.getMatchKey();
                    home.refreshPanel();
                }
                break;
            }
            case 1: {
                AppGroupAdapter adapter = (AppGroupAdapter) target;
                ArrayList data = (ArrayList) this.data;
                AppGroupAdapter.AppGroupHolder vh = (AppGroupAdapter.AppGroupHolder) holder;

                MYPSMain activity = adapter.activity;
                // The bottom sheet needs the activity as its context, so without one the click
                // does nothing.
                if (activity == null) break;

                // The sheet title is read from the row's own label, so it always matches the text
                // the user tapped.
                String groupName = vh.nameText.getText().toString();
                BottomSheetDialog dialog = new BottomSheetDialog(activity, R.style.BottomSheetDialogTheme);
                dialog.setContentView(R.layout.dialog_group);

                ((TextView) dialog.findViewById(R.id.title)).setText(groupName);

                ResultAdapter innerAdapter = new ResultAdapter(activity, data);
                int expiredCount = innerAdapter.expiredCount;
                MaterialCheckBox showExpired = dialog.findViewById(R.id.showExpired);
                // The checkbox shows only when there are expired results, for example expiredCount
                // 3 gives a visible box whose text is formatted with 3, while 0 hides it.
                showExpired.setVisibility(expiredCount > 0 ? View.VISIBLE : View.GONE);
                showExpired.setText(String.format(activity.getString(R.string.show_expired), expiredCount));
                showExpired.setOnCheckedChangeListener(new CheckedChangeListener(0, innerAdapter));
                // The listener only fires on later changes, so a box that is already checked is
                // synced here by hand; the contains check keeps EXPIRED from being added twice.
                if (showExpired.isChecked() && !innerAdapter.excludedStates.contains(ResultAdapter.ExpiryFilter.EXPIRED)) {
                    innerAdapter.excludedStates.add(ResultAdapter.ExpiryFilter.EXPIRED);
                }

                RecyclerView recyclerView = dialog.findViewById(R.id.recycler_view);
                recyclerView.setLayoutManager(new LinearLayoutManager(dialog.getContext()));
                recyclerView.setItemAnimator(null);
                recyclerView.setAdapter(innerAdapter);

                // One filter pass with an empty query runs after the adapter is attached and
                // before the sheet is shown.
                new ResultFilter(innerAdapter).filter("");

                dialog.show();
                break;
            }
            case 2: {
                PermissionByRisk activity = (PermissionByRisk) target;
                EventSource source = (EventSource) data;
                View sortingButton = (View) holder;
                // Membership in selectedFilters is the toggle state: a present source takes the
                // deselect path, an absent one the select path.
                if (activity.selectedFilters.contains(source)) {
                    // Refiltering happens only if remove really removed the source. Each
                    // fragment's AppFilter reruns with that adapter's current query after the
                    // loading state is set, and null fragments or adapters are skipped.
                    if (activity.selectedFilters.remove(source)) {
                        activity.setLoadingState(true);
                        for (PermissionByRiskFragment fragment : activity.fragments) {
                            if (fragment == null) continue;
                            PermissionAppAdapter adapter = fragment.adapter;
                            if (adapter == null) continue;
                            new AppFilter(adapter).filter(adapter.query);
                        }
                    }
                    sortingButton.setBackgroundResource(R.drawable.button_translucent);
                    // Only NonSystem and System have stored preferences; any other source changes
                    // the button and filters but no preference.
                    if (source == EventSource.NonSystem)
                        activity.preferences.putBoolean("allowed_apps_show_non_system", false);
                    if (source == EventSource.System)
                        activity.preferences.putBoolean("allowed_apps_show_system", false);
                } else {
                    if (source == EventSource.NonSystem)
                        activity.preferences.putBoolean("allowed_apps_show_non_system", true);
                    if (source == EventSource.System) {
                        // The first attempt to show system apps only shows a warning
                        if (!activity.preferences.preferences.getBoolean("warn_apps_show_system", false)) {
                            // The flag is written before the dialog is shown, so the warning
                            // appears once. The return leaves the filter unselected and the button
                            // unhighlighted: the first click shows only the warning, and a second
                            // click sets allowed_apps_show_system and adds the filter.
                            activity.preferences.putBoolean("warn_apps_show_system", true);
                            CustomDialogBuilder dialog = new CustomDialogBuilder(activity);
                            dialog.showTitleText(activity.getString(R.string.warning));
                            dialog.showMessageText(activity.getString(R.string.system_vulnerability_warning));
                            dialog.addNegativeButtonText(activity.getString(R.string.okay), null);
                            dialog.showDialog();
                            return;
                        } else
                            activity.preferences.putBoolean("allowed_apps_show_system", true);
                    }
                    // The guard stops a duplicate entry and a needless refilter of every fragment.
                    if (!activity.selectedFilters.contains(source)) {
                        activity.selectedFilters.add(source);

                        activity.setLoadingState(true);
                        for (PermissionByRiskFragment fragment : activity.fragments) {
                            if (fragment == null) continue;
                            PermissionAppAdapter adapter = fragment.adapter;
                            if (adapter == null) continue;
                            new AppFilter(adapter).filter(adapter.query);
                        }
                    }
                    sortingButton.setBackgroundResource(R.drawable.button_translucent_selected);
                }
                break;
            }
            default: {
                CameraAccessAdapter adapter = (CameraAccessAdapter) target;
                CameraUsage item = (CameraUsage) data;
                CameraAccessAdapter.AppHolder vh = (CameraAccessAdapter.AppHolder) holder;

                // Earlier toasts are cancelled so that quick repeated clicks show only the latest
                // message.
                AndroidUtils.ToastHelper.cancelToasts();
                // The ignore list is keyed by package name, while the toast uses the name shown in
                // the row.
                if (adapter.ignoredApps.contains(item.packageName)) {
                    adapter.ignoredApps.remove(item.packageName);
                    AndroidUtils.ToastHelper.showToast(adapter.context, String.format(adapter.context.getString(R.string.format_unignore_app), vh.nameText.getText().toString()));
                } else {
                    adapter.ignoredApps.add(item.packageName);
                    AndroidUtils.ToastHelper.showToast(adapter.context, String.format(adapter.context.getString(R.string.format_ignore_app), vh.nameText.getText().toString()));
                }

                // The whole set is written back after every toggle, and the event tells
                // subscribers listening for that string to reload the ignore list.
                adapter.settings.putStringSet("camera_usage_ignored_apps", adapter.ignoredApps);
                EventBus.getDefault().post(new StringHolder("event_update_camera_ignore_list"));

                // Every row is rebound, not only the clicked one, so any row whose look depends on
                // the ignore set is redrawn.
                adapter.notifyItemRangeChanged(0, adapter.getItemCount());
                break;
            }
        }
    }
}
