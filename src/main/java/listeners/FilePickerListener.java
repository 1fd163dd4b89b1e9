/*
 * Links Home's folder picker to the scan flow. Picking a path starts a custom scan of that path
 * and collapses the bottom panel. Closing the picker restores the scan-choice views and the panel
 * title. List changes are ignored.
 */
package listeners;

import android.view.View;

import com.renneza.quatavo.activity.Home;
import com.renneza.quatavo.modules.scanner.scanner.ScanService;
import com.renneza.quatavo.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import storage.picker.PickerListener;

/**
 * Home's folder picker: a chosen folder starts a custom scan, closing returns to the scan choices.
 */
public final class FilePickerListener implements PickerListener {
    public final Home home;

    public FilePickerListener(Home home) {
        this.home = home;
    }

    @Override
    public void onPathSelected(String path) {
        // The scan is started before the panel is collapsed.
        home.startScanService(ScanService.ScanType.custom, path);
        home.bottomPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    @Override
    public void onClose() {
        // These are the same four visibility changes as in BottomPanelSlideListener's collapsed
        // branch, but this path also resets the panel title and does not reset the search.
        home.findViewById(R.id.scan_types).setVisibility(View.VISIBLE);
        home.findViewById(R.id.scan_type_custom).setVisibility(View.VISIBLE);
        home.findViewById(R.id.bottom_panel_expanded).setVisibility(View.GONE);
        home.findViewById(R.id.picker_toolbar).setVisibility(View.GONE);
        home.panelText.setText(R.string.panel_scan_types_title);
    }

    /**
     * Empty: path and count updates from the picker have no effect on Home.
     */
    @Override
    public void onListChanged(String path, int pathCount, int childCount, boolean resetSearch) {
    }
}
