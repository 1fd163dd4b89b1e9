/*
 * Applies each ValueAnimator frame to a target chosen by the kind fixed at construction. Kinds 0
 * and 1 set the end icon alpha of the clear-text or dropdown delegate from a Float value, kind 2
 * invalidates the parent of a ViewDelegate content view so it redraws, and any other kind sets a
 * TextView's text color from an Integer value. The animator's value type must match the kind, or
 * the cast fails on the first frame.
 */
package app.textfield;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.TextView;

import compat.ViewDelegate;

public final class AnimatorUpdateHandler implements ValueAnimator.AnimatorUpdateListener {
    public final int $$id;
    public final Object $$self;

    public AnimatorUpdateHandler(int id, Object self) {
        this.$$id = id;
        this.$$self = self;
    }

    /**
     * The view is not kept; this constructor fixes kind 2.
     */
    public AnimatorUpdateHandler(ViewDelegate.AnimationCallback callback, View view) {
        this.$$id = 2;
        this.$$self = callback;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        switch (this.$$id) {
            case 0:
                ClearTextEndIconDelegate clearTextDelegate = (ClearTextEndIconDelegate) this.$$self;
                clearTextDelegate.getClass();
                clearTextDelegate.endIconView.setAlpha((float) ((Float) valueAnimator.getAnimatedValue()).floatValue());
                return;
            case 1:
                DropdownEndIconDelegate dropdownEndIconDelegate = (DropdownEndIconDelegate) this.$$self;
                dropdownEndIconDelegate.getClass();
                dropdownEndIconDelegate.endIconView.setAlpha((float) ((Float) valueAnimator.getAnimatedValue()).floatValue());
                return;
            case 2:
                ((View) ((ViewDelegate.AnimationCallback) this.$$self).outer.contentView.getParent()).invalidate();
                return;
            default:
                ((TextView) this.$$self).setTextColor(((Integer) valueAnimator.getAnimatedValue()).intValue());
                return;
        }
    }
}
