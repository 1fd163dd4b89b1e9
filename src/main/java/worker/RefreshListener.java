/*
 * Handles a pull-to-refresh gesture: the spinner is stopped at once, then for kind 5 the owner
 * gets an "event_update_camera_access_list" message through onMessageEvent; other kinds only stop
 * the spinner.
 */
package worker;

import app.util.StringHolder;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renneza.quatavo.activity.security.ActivityCameraAccess;

/**
 * Pull-to-refresh: kind 5 reloads the camera-use history of ActivityCameraAccess.
 */
public final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final Object owner;
    public final int kind;
    public final SwipeRefreshLayout layout;

    public RefreshListener(Object owner, int kind, SwipeRefreshLayout layout) {
        this.owner = owner;
        this.kind = kind;
        this.layout = layout;
    }

    @Override
    public void onRefresh() {
        layout.setRefreshing(false);
        // owner has to be an ActivityCameraAccess when kind is 5, or the cast throws
        // ClassCastException.
        if (kind == 5) ((ActivityCameraAccess) owner).onMessageEvent(new StringHolder("event_update_camera_access_list"));
    }
}
