/*
 * Drives a clear-text end icon that fades and scales in while its field has focus and text, and
 * fades out otherwise. setUp builds the show set (scale 0.8 to 1.0 and alpha 0 to 1, played
 * together) and the hide animator (alpha 1 to 0), so it must run before animateEndIcon, which
 * starts and cancels them. Text edits and focus changes lead to animateEndIcon, while the listener
 * classes in this package write each frame's alpha and scale to endIconView and report start and
 * end to the end layout through h(true) and h(false).
 */
package app.textfield;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.EditText;

import animation.SheetAnimationUtils;
import motion.MotionAttrs;
import tasks.PostedRunnable;

public final class ClearTextEndIconDelegate extends EndIconDelegate {
    public AnimatorSet animatorSet;
    public final ClickHandler clickListener = new ClickHandler(0, this);
    public EditText editText;
    public final int longDuration;
    public final TimeInterpolator alphaInterpolator;
    public final FocusHandler focusListener = new FocusHandler(0, this);
    public ValueAnimator hideAnimator;
    public final int shortDuration;
    public final TimeInterpolator scaleInterpolator;

    public ClearTextEndIconDelegate(com.google.android.material.textfield.a_2 endLayout) {
        super(endLayout);
        // Both durations pass the same attribute and differ only in their fallback values, 100 for
        // the two alpha animators and 150 for the scale animator.
        this.shortDuration = MotionAttrs.resolveDuration(endLayout.getContext(), 2130903886, 100);
        this.longDuration = MotionAttrs.resolveDuration(endLayout.getContext(), 2130903886, 150);
        this.alphaInterpolator = MotionAttrs.resolveInterpolator(endLayout.getContext(), 2130903895, SheetAnimationUtils.ALPHA_INTERPOLATOR);
        this.scaleInterpolator = MotionAttrs.resolveInterpolator(endLayout.getContext(), 2130903893, SheetAnimationUtils.SCALE_INTERPOLATOR);
    }

    @Override
    public final void afterEditTextChanged() {
        // Text changes animate only while x on the end layout is null, the opposite of
        // onEditTextFocusChanged, so for any state of x just one of the two paths animates.
        if (this.endLayout.x != null) {
            return;
        }
        this.animateEndIcon(this.hasFocusAndText());
    }

    @Override
    public final int getContentDescriptionResId() {
        return 2131886214;
    }

    @Override
    public final int getIconResId() {
        return 2131165441;
    }

    @Override
    public final View.OnFocusChangeListener getFocusChangeListener() {
        return this.focusListener;
    }

    @Override
    public final View.OnClickListener getClickListener() {
        return this.clickListener;
    }

    @Override
    public final View.OnFocusChangeListener getEditFocusChangeListener() {
        return this.focusListener;
    }

    @Override
    public final void setEditText(final EditText editText) {
        this.editText = editText;
        // The icon's visibility is set directly, without animation, from hasFocusAndText at the
        // moment the edit text is attached.
        this.textInputLayout.setEndIconVisible(this.hasFocusAndText());
    }

    @Override
    public final void onEditTextFocusChanged(final boolean b) {
        if (this.endLayout.x == null) {
            return;
        }
        this.animateEndIcon(b);
    }

    @Override
    public final void setUp() {
        final ValueAnimator ofFloat = ValueAnimator.ofFloat(new float[]{0.8f, 1.0f});
        ofFloat.setInterpolator(this.scaleInterpolator);
        ofFloat.setDuration((long)this.longDuration);
        ofFloat.addUpdateListener(new ScaleUpdateListener(this));
        final ValueAnimator ofFloat2 = ValueAnimator.ofFloat(new float[]{0.0f, 1.0f});
        ofFloat2.setInterpolator(this.alphaInterpolator);
        ofFloat2.setDuration((long)this.shortDuration);
        ofFloat2.addUpdateListener(new AnimatorUpdateHandler(0, this));
        final AnimatorSet animatorSet = this.animatorSet = new AnimatorSet();
        animatorSet.playTogether(new Animator[] { ofFloat, ofFloat2 });
        // The start listener reports h(true) when the show set begins; the hide animator's end
        // listener below reports h(false).
        this.animatorSet.addListener(new StartAnimationListener(this));
        final ValueAnimator ofFloat3 = ValueAnimator.ofFloat(new float[]{1.0f, 0.0f});
        ofFloat3.setInterpolator(this.alphaInterpolator);
        ofFloat3.setDuration((long)this.shortDuration);
        ofFloat3.addUpdateListener(new AnimatorUpdateHandler(0, this));
        (this.hideAnimator = ofFloat3).addListener(new AnimatorStateHandler(0, this));
    }

    @Override
    public final void scheduleVisibilityUpdate() {
        final EditText editText = this.editText;
        if (editText != null) {
            // Posting defers the work to the edit text's message queue instead of running it now;
            // with no edit text attached nothing is scheduled.
            editText.post(new PostedRunnable(2, this));
        }
    }

    /**
     * When d() already equals the requested state, b2 stays true and the started animator is ended
     * at once, jumping to its final values with no visible transition; for example b true with d()
     * false gives a real fade-in. A show request is ignored while the show set is running, so
     * repeated calls do not restart it, whereas a hide request always cancels the show set and
     * restarts the hide animator.
     */
    public final void animateEndIcon(final boolean b) {
        final boolean d = this.endLayout.d();
        boolean b2 = true;
        if (d != b) {
            b2 = false;
        }
        if (b && !this.animatorSet.isRunning()) {
            this.hideAnimator.cancel();
            this.animatorSet.start();
            if (b2) {
                this.animatorSet.end();
            }
        }
        else if (!b) {
            this.animatorSet.cancel();
            this.hideAnimator.start();
            if (b2) {
                this.hideAnimator.end();
            }
        }
    }

    public final boolean hasFocusAndText() {
        final EditText editText = this.editText;
        // Focus on the end icon itself counts as well as focus on the field; empty text gives
        // false whatever the focus.
        return editText != null && (editText.hasFocus() || this.endIconView.hasFocus()) && this.editText.getText().length() > 0;
    }
}
