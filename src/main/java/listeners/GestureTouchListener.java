/*
 * Forwards every touch event of the view it is set on to one GestureDetector, and returns the
 * detector's result as the consumed flag.
 */
package listeners;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Hands a view's touches to a gesture detector.
 */
public final class GestureTouchListener implements View.OnTouchListener {
    public final GestureDetector detector;

    public GestureTouchListener(GestureDetector detector) {
        this.detector = detector;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // When the detector returns false, the event is not consumed.
        return detector.onTouchEvent(event);
    }
}
