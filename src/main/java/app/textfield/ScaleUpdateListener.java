/*
 * Writes each frame's Float value from the clear-text show animation to both scale axes of the end
 * icon view, so it grows evenly from 0.8 to 1.0 as ClearTextEndIconDelegate.setUp configures it.
 */
package app.textfield;

import android.animation.ValueAnimator;
import android.view.View;

public final class ScaleUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final ClearTextEndIconDelegate owner;

    public ScaleUpdateListener(ClearTextEndIconDelegate owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        final ClearTextEndIconDelegate endIconDelegate = owner;

        endIconDelegate.getClass();
        float animatedValue = (Float) valueAnimator.getAnimatedValue();
        View view = endIconDelegate.endIconView;
        view.setScaleX(animatedValue);
        view.setScaleY(animatedValue);
    }
}
