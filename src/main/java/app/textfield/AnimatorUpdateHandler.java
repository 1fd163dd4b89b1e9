package app.textfield;

import android.animation.ValueAnimator;
import android.widget.TextView;

/**
 * Update listener that dispatches on $$id; each branch expects a particular animated value type.
 */
public final class AnimatorUpdateHandler implements ValueAnimator.AnimatorUpdateListener {
    public final int $$id;
    public final Object $$self;

    public AnimatorUpdateHandler(int id, Object self) {
        this.$$id = id;
        this.$$self = self;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        switch (this.$$id) {
            default:
                ((TextView) this.$$self).setTextColor(((Integer) valueAnimator.getAnimatedValue()).intValue());
                return;
        }
    }
}
