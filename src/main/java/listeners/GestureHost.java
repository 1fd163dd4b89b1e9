package listeners;

import android.view.View;

import app.util.SwipeGestureListener;

/**
 * A swipe listener that clicks targetView on a left fling (Home: the settings icon).
 */
public final class GestureHost extends SwipeGestureListener {
    public final View targetView;

    public GestureHost(View targetView) {
        this.targetView = targetView;
    }
}
