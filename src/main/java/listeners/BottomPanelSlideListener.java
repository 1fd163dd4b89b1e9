package listeners;

import android.view.View;

import com.renneza.quatavo.activity.Home;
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
            home.findViewById(2131297075).setVisibility(View.VISIBLE);
            home.findViewById(2131297101).setVisibility(View.VISIBLE);
            home.findViewById(2131297114).setVisibility(View.GONE);
            home.findViewById(2131296565).setVisibility(View.GONE);
            if (home.searchController != null) home.searchController.resetSearch();
        }
    }
}
