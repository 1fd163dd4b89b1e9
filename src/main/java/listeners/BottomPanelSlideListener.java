package listeners;

import android.view.View;

import com.renneza.quatavo.activity.Home;
import com.renneza.quatavo.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * The scan panel: once it is closed, it returns to its first level (the scan choices) and the
 * folder picker's search is reset.
 */
public final class BottomPanelSlideListener extends SlidingUpPanelLayout.SimplePanelSlideListener {
    public final Home home;

    public BottomPanelSlideListener(Home home) {
        this.home = home;
    }

    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
        if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            home.findViewById(R.id.scan_types).setVisibility(View.VISIBLE);
            home.findViewById(R.id.scan_type_custom).setVisibility(View.VISIBLE);
            home.findViewById(R.id.bottom_panel_expanded).setVisibility(View.GONE);
            home.findViewById(R.id.picker_toolbar).setVisibility(View.GONE);
            if (home.searchController != null) home.searchController.resetSearch();
        }
    }
}
