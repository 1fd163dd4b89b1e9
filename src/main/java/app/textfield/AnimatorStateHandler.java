/*
 * Routes Animator lifecycle callbacks to one of several owners, chosen by the integer kind fixed
 * at construction, with the stored object cast to that kind's owner type each time a callback
 * fires. Kind 0 calls h(false) on the clear-text delegate's end layout, kind 1 refreshes the
 * dropdown delegate and starts its pending animator, kind 2 forwards start, end and cancel to an
 * AnimatorCallback, kind 3 clears a field on a HideBottomViewOnScrollBehavior, and AnimatedObject
 * callbacks hear about start for kind 4 and about end for any kind above 3. A kind paired with the
 * wrong object fails only when a callback fires, as a ClassCastException.
 */
package app.textfield;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.google.android.material.behavior.HideBottomViewOnScrollBehavior;

import java.util.ArrayList;

import anim.AnimatedObject;
import anim.AnimatedObjectCallback;
import viewanim.AnimatorCallback;

public final class AnimatorStateHandler extends AnimatorListenerAdapter {
    public final int $$id;
    public final Object $$self;

    public AnimatorStateHandler(int id, Object self) {
        this.$$id = id;
        this.$$self = self;
    }

    /**
     * The view argument is not stored; this constructor always sets kind 2.
     */
    public AnimatorStateHandler(AnimatorCallback callback, View view) {
        this.$$id = 2;
        this.$$self = callback;
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        switch(this.$$id) {
            case 2:
                ((AnimatorCallback) this.$$self).onCancel();
                return;
            default:
                super.onAnimationCancel(animator);
        }
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        switch (this.$$id) {
            case 0:
                ClearTextEndIconDelegate clearTextDelegate = (ClearTextEndIconDelegate) this.$$self;
                // Counterpart of StartAnimationListener's h(true): the hide animator reports false
                // here once it finishes.
                clearTextDelegate.endLayout.h(false);
                return;
            case 1:
                DropdownEndIconDelegate dropdownEndIconDelegate = (DropdownEndIconDelegate) this.$$self;
                dropdownEndIconDelegate.refreshIconState();
                // The icon state is refreshed first, and only then is the delegate's pending
                // animator started, so it runs after this animation has ended.
                dropdownEndIconDelegate.pendingAnimator.start();
                return;
            case 2:
                ((AnimatorCallback) this.$$self).onEnd();
                return;
            case 3:
                ((HideBottomViewOnScrollBehavior) this.$$self).p = null;
                return;

            default:
                AnimatedObject state = (AnimatedObject) this.$$self;
                // The callback list is copied before the loop, so a callback that adds or removes
                // callbacks on the AnimatedObject does not disturb this dispatch; callbacks added
                // during it are not notified this time.
                ArrayList<AnimatedObjectCallback> onPreDrawListener2 = new ArrayList<>(state.callbacks);
                int k = onPreDrawListener2.size();

                for (int i = 0; i < k; i++) {
                    onPreDrawListener2.get(i).onAnimationEnd(state);
                }
        }
    }

    @Override
    public void onAnimationStart(Animator animator) {
        switch(this.$$id) {
            case 2:
                ((AnimatorCallback) this.$$self).onStart();
                return;
            case 4:
                // Same snapshot approach as the end dispatch, but only kind 4 receives start
                // notifications, while end notifications reach every kind above 3.
                ArrayList<AnimatedObjectCallback> onPreDrawListener1 = new ArrayList<>(((AnimatedObject) this.$$self).callbacks);
                int j = onPreDrawListener1.size();

                for (int i = 0; i < j; i++) {
                    onPreDrawListener1.get(i).onAnimationStart((AnimatedObject) this.$$self);
                }
                return;
            default:
                super.onAnimationStart(animator);
        }
    }
}
