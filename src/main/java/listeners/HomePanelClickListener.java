/*
 * Handles taps on the home screen's bottom panel, choosing the action by a type fixed at
 * construction. Type 4 checks storage access and then switches the panel to the file picker. Type
 * 2 reloads the picker's storages, and type 0 shows scan results when there are matches. Type 1
 * either asks to stop a running scan or opens the scan-type chooser. Type 3 queues a UI task and
 * offers the offline dialog, and any other type collapses the panel. Several branches hand
 * follow-up work to HomeDialogClickListener with different kinds.
 */
package listeners;

import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import app.dialog.CustomDialogBuilder;
import app.util.StatisticsWriter;
import app.scan.ThreatScanner;
import com.renneza.quatavo.DeviceStatus;
import com.renneza.quatavo.activity.Home;
import com.renneza.module.myps.LicenseManager;
import com.renneza.quatavo.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import scan.FileUtils;
import storage.picker.FilePickerView;
import storage.picker.FileListAdapter;
import tasks.HomeUiTask;

public final class HomePanelClickListener implements View.OnClickListener {
    public final int type;
    public final Home home;

    public HomePanelClickListener(Home home, int type) {
        this.type = type;
        this.home = home;
    }

    @Override
    public void onClick(View view) {
        switch (type) {
            case 4: {
                Home home = this.home;
                // On API 30 (Android 11) and later the check is for all-files access, and on older
                // versions for the storage permission. Both branches return before any view
                // changes, so the picker is never shown without access.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (!FileUtils.hasAllFilesAccess()) {
                        CustomDialogBuilder dialog = new CustomDialogBuilder(home);
                        dialog.showTitleText(home.getString(R.string.permission_required));
                        dialog.showMessageText(home.getString(R.string.permission_all_files_text));
                        // The confirm button's kind differs by path: 1 (all-files settings) here,
                        // 3 (storage permission) on older versions.
                        dialog.addNegativeButtonText(home.getString(R.string.permission_grant), new HomeDialogClickListener(home, 1));
                        dialog.addDismissButton(android.R.string.cancel);
                        dialog.showDialog();
                        return;
                    }
                } else {
                    if (!FileUtils.hasStoragePermission(home)) {
                        CustomDialogBuilder dialog = new CustomDialogBuilder(home);
                        dialog.showTitleText(home.getString(R.string.permission_required));
                        dialog.showMessageText(home.getString(R.string.permission_storage_text));
                        dialog.addNegativeButtonText(home.getString(R.string.permission_grant), new HomeDialogClickListener(home, 3));
                        dialog.addDismissButton(android.R.string.cancel);
                        dialog.showDialog();
                        return;
                    }
                }
                // The picker layout is shown by hiding both scan-type sections and revealing the
                // expanded area and picker toolbar. Case 1 reverses part of this when it opens the
                // scan types.
                home.panelText.setText(R.string.panel_picker_title);
                home.findViewById(R.id.scan_types).setVisibility(View.GONE);
                home.findViewById(R.id.scan_type_custom).setVisibility(View.GONE);
                home.findViewById(R.id.bottom_panel_expanded).setVisibility(View.VISIBLE);
                home.findViewById(R.id.picker_toolbar).setVisibility(View.VISIBLE);
                break;
            }
            case 2: {
                // Both the picker view and its adapter may still be null, for example before the
                // picker has been set up, and then the tap is ignored.
                FilePickerView searchController = home.searchController;
                if (searchController != null) {
                    FileListAdapter adapter = searchController.adapter;
                    if (adapter != null)
                        adapter.loadStorages(false, true);
                }
                break;
            }
            // Reached for every type other than 0 to 4, since each case ends in break.
            default: {
                home.collapsePanel();
                break;
            }
            case 0: {
                // Results open only if the tapped view is currently clickable and the threat
                // scanner holds at least one match across both scopes. An empty match list leaves
                // the screen unchanged.
                if (view.isClickable()) {
                    if (!DeviceStatus.instance.getThreatScanner().getMatches(ThreatScanner.ScanScope.Both).isEmpty())
                        home.showResults(false);
                }
                break;
            }
            case 1: {
                Home home = this.home;
                // While a scan runs, the tap asks before stopping. Only the yes button carries a
                // listener (kind 4), and no just closes the dialog.
                if (home.scanInProgress) {
                    try {
                        CustomDialogBuilder dialog = new CustomDialogBuilder(home);
                        dialog.showTitleText(home.getString(R.string.scan_stop_title));
                        dialog.showMessageText(home.getString(R.string.scan_stop_text));
                        dialog.addPositiveButton(home.getString(android.R.string.no), null);
                        dialog.addNegativeButtonText(home.getString(android.R.string.yes), new HomeDialogClickListener(home, 4));
                        // BadTokenException, which the window manager throws when the activity's
                        // window can no longer host a dialog, is ignored, so the tap is dropped.
                        dialog.showDialog();
                    } catch (WindowManager.BadTokenException ignore) {
                    }
                } else {
                    // With no scan running, the scan-type chooser is shown and the panel is
                    // expanded after its contents are set.
                    home.findViewById(R.id.scan_types).setVisibility(View.VISIBLE);
                    home.findViewById(R.id.bottom_panel_expanded).setVisibility(View.GONE);
                    home.panelText.setText(R.string.panel_scan_types_title);
                    home.bottomPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                }
                break;
            }
            case 3: {
                final Home home = this.home;
                try {
                    // A failure while queuing UI task 14 is only
                    // printed. The offline dialog below is still attempted.
                    home.runOnUiThread(new HomeUiTask(14, home));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // The statistic is recorded only when showOfflineDialog returns true. Its confirm
                // action goes to HomeDialogClickListener kind 2.
                if (LicenseManager.showOfflineDialog(home, false, new HomeDialogClickListener(home, 2), null))
                    StatisticsWriter.recordStatistics(home, home.getString(R.string.statistic_offline_dialog));
                break;
            }
        }
    }
}
