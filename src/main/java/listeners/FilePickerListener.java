package listeners;

import android.view.View;

import com.renneza.quatavo.activity.Home;
import com.renneza.quatavo.modules.scanner.scanner.ScanService;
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
        home.startScanService(ScanService.ScanType.custom, path);
        home.bottomPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    @Override
    public void onClose() {
        home.findViewById(2131297075).setVisibility(View.VISIBLE);
        home.findViewById(2131297101).setVisibility(View.VISIBLE);
        home.findViewById(2131297114).setVisibility(View.GONE);
        home.findViewById(2131296565).setVisibility(View.GONE);
        home.panelText.setText(2131887099);
    }

    @Override
    public void onListChanged(String path, int pathCount, int childCount, boolean resetSearch) {
    }
}
