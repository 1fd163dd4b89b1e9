/*
 * When the clear-text show set starts, tells the end layout h(true); the hide animator's end
 * listener passes false instead.
 */
package app.textfield;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class StartAnimationListener extends AnimatorListenerAdapter {
    public final ClearTextEndIconDelegate owner;

    public StartAnimationListener(ClearTextEndIconDelegate owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        owner.endLayout.h(true);
    }
}
