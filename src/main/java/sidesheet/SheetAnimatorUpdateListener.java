/*
 * Moves a sheet's margin from startMargin toward 0 as a ValueAnimator runs, interpolating by the
 * animated fraction on each update.
 */
package sidesheet;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;

import com.google.android.material.sidesheet.SideSheetBehavior;

import animation.SheetAnimationUtils;

/**
 * Listener for value animators that updates the sheet margin from the animated fraction.
 */
public final class SheetAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
  public final SideSheetBehavior behavior;
  public final MarginLayoutParams params;
  public final int startMargin;
  public final View targetView;

  public SheetAnimatorUpdateListener(
      SideSheetBehavior behavior,
      MarginLayoutParams params,
      int startMargin,
      View targetView) {
    this.behavior = behavior;
    this.params = params;
    this.startMargin = startMargin;
    this.targetView = targetView;
  }

  @Override
  public void onAnimationUpdate(ValueAnimator animation) {
    // The calculator is read from behavior.i on every update and picks which side's margin
    // changes; requestLayout then makes the new margin take effect.
    SheetPositionCalculator calculator = behavior.i;
    int newMargin = SheetAnimationUtils.interpolate(animation.getAnimatedFraction(), startMargin, 0);
    calculator.setMargin(params, newMargin);
    targetView.requestLayout();
  }
}
