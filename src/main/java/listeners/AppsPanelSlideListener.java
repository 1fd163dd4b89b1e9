/*
 * Reacts only when the sliding panel of ActivityFilteredApps settles into the collapsed state, by
 * hiding the soft keyboard and clearing and hiding the search field; every other state change is
 * ignored.
 */
package listeners;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.renneza.quatavo.R;
import com.renneza.quatavo.activity.ActivityFilteredApps;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * The installed-apps panel of the whitelist manager: once closed, the keyboard goes away and the
 * panel's search is cleared.
 */
public final class AppsPanelSlideListener extends SlidingUpPanelLayout.SimplePanelSlideListener {
    public final ActivityFilteredApps activity;

    public AppsPanelSlideListener(ActivityFilteredApps activity) {
        this.activity = activity;
    }

    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
        if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            // The field is looked up again on each collapse rather than cached, so the activity's
            // layout must contain search_field.
            EditText search = activity.findViewById(R.id.search_field);
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(panel.getWindowToken(), 0);
            // The text is cleared before the field is hidden, so the search starts empty the next
            // time it is shown.
            search.setText("");
            search.setVisibility(View.GONE);
        }
    }
}
