/*
 * Spins an ImageView endlessly at constant speed with an ObjectAnimator on its rotation property.
 * The constructor builds and configures the animator but does not start it; callers start it
 * through the public animator field. A new duration takes effect only when the caller sets
 * duration and restartPending, and the repeat listener applies it at the next turn boundary.
 * Cancelling the animation fades the view out over one second.
 */
package app.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

//Takes an imageview and spins it.
public final class SpinAnimator {
    public enum SpinDirection{
        CLOCKWISE,
        ANTICLOCKWISE
    }
    public ImageView imageView;
    public ObjectAnimator animator;
    public boolean restartPending = false;
    public int duration = 5000;
    public SpinAnimator(ImageView imageView, SpinDirection direction){
        this.imageView=imageView;

        // Clockwise runs from 0 to 360 degrees and anticlockwise from 360 to 0, so each repeat is
        // one full turn.
        animator = ObjectAnimator.ofFloat(imageView, View.ROTATION,
                direction==SpinDirection.CLOCKWISE ? 0 : 360,
                direction==SpinDirection.CLOCKWISE ? 360 : 0);
        // The duration is read once here from its 5000 ms default; later changes to the field need
        // restartPending to be applied.
        animator.setDuration(duration);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            //Applies a changed duration at the start of the next turn
            @Override
            public final void onAnimationRepeat(Animator animation) {
                if(restartPending){
                    restartPending=false;
                    if(animator!=null){
                        animator.setDuration(duration);
                    }
                }
                super.onAnimationRepeat(animation);
            }
            @Override
            public final void onAnimationCancel(Animator animation) {
                if(SpinAnimator.this.imageView!=null) {
                    SpinAnimator.this.imageView.animate().alpha(0f).setDuration(1000);
                }
            }
        });
    }
    public final void setVisibility(int visibility){
        if (this.imageView!=null) {
            this.imageView.setVisibility(visibility);
        }
    }

}
