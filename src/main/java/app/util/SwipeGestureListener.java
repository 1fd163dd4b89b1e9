/*
 * Turns a fling gesture into a direction and, for a left fling only, clicks a target view. onFling
 * measures the angle from the down point to the up point, maps it to the range 0 to 360 degrees,
 * and classifies it with SwipeDirection.fromAngle. The listener casts itself to GestureHost to
 * reach targetView, so the runtime object must be a GestureHost or the cast throws.
 */
package app.util;

import android.view.GestureDetector;
import android.view.MotionEvent;

import listeners.GestureHost;

//Detects a left fling and clicks the host's target view.
public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

    public enum SwipeDirection {up, down, left, right;

        private static boolean inRange(double angle, float init, float end) {
            return (angle >= init) && (angle < end);
        }
        /**
         * Ranges are half-open: 45 to 135 is up, 225 to 315 is down, 0 to 45 and 315 to 360 are
         * right, and the remaining 135 to 225 is left.
         */
        public static SwipeDirection fromAngle(double angle) {
            SwipeDirection direction;
            if (inRange(angle, 45.0F, 135.0F)) {
                direction = SwipeDirection.up;
            } else if (!inRange(angle, 0.0F, 45.0F) && !inRange(angle, 315.0F, 360.0F)) {
                if (inRange(angle, 225.0F, 315.0F)) {
                    direction = SwipeDirection.down;
                } else {
                    direction = SwipeDirection.left;
                }
            } else {
                direction = SwipeDirection.right;
            }

            return direction;
        }
    }

    @Override
    public final boolean onFling(MotionEvent event, MotionEvent event2, float distanceX, float distanceY){
        float startX=event.getX();
        float startY=event.getY();
        float endX=event2.getX();
        float endY=event2.getY();

        // Screen y grows downward, so subtracting end from start makes an upward swipe positive.
        double radians= Math.atan2(startY-endY,endX-startX);

        boolean result=false;
        // The net effect adds 360 to the atan2 angle and takes the remainder. For a pure leftward
        // fling, radians is pi, so 360 + 180 = 540, and 540 % 360 = 180, which is left.
        double degrees= ((radians+ Math.PI)*180/ Math.PI+180) % 360.0;
        SwipeDirection direction= SwipeDirection.fromAngle(degrees);
        GestureHost gestureHost = (GestureHost)this;
        if(direction== SwipeDirection.left) {
            gestureHost.targetView.performClick();
            result=true;

        }

        // Returns true only when the click was performed, which consumes the fling.
        return result;
    }
}
