package listeners;

import android.view.View;

import com.renneza.quatavo.activity.Home;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * The results panel: once it is closed, the status icons show the current counts again.
 */
public final class MainPanelSlideListener extends SlidingUpPanelLayout.SimplePanelSlideListener {
    public final Home home;

    public MainPanelSlideListener(Home home) {
        this.home = home;
    }

    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
        if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            home.updateMenuIcons(true);
        }
    }
}
