/*
 * Gives a right-aligned side sheet its offsets, drag decisions and margin updates, computed from
 * the behavior's s, t, u and w fields. The expanded offset feeds both shouldHideOnRelease and
 * computeSlideOffset, and every margin setter writes rightMargin.
 */
package sidesheet;

import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.sidesheet.SideSheetBehavior;

/**
 * Side position calculations for sheets that are right aligned.
 */
public final class EndSheetCalculator extends SheetPositionCalculator {
  @NonNull public final SideSheetBehavior<? extends View> behavior;

  public EndSheetCalculator(@NonNull SideSheetBehavior<? extends View> behavior) {
    this.behavior = behavior;
  }

  @Override
  public int getParentEdge(CoordinatorLayout parent) {
    return parent.getRight();
  }

  @Override
  public int getSheetEdge() {
    return 0;
  }

  @Override
  public int getExpandedOffset() {
    // u minus t minus w, floored at 0; for example u=1080, t=300, w=0 gives 780.
    return Math.max(0, behavior.u - behavior.t - behavior.w);
  }

  @Override
  public int getCollapsedOffset() {
    return getExpandedOffset();
  }

  @Override
  public int getHiddenOffset() {
    return behavior.u;
  }

  @Override
  public int getMarginOffset() {
    return behavior.u;
  }

  @Override
  public boolean isDraggingTowardEnd(float velocity) {
    // A negative velocity counts as toward the end, the reverse sign of StartSheetCalculator.
    return velocity < 0;
  }

  @Override
  public <V extends View> int getViewOffset(@NonNull V view) {
    return view.getLeft() - behavior.w;
  }

  @Override
  public boolean shouldHideOnRelease(@NonNull View child) {
    // Hides when the left edge is past the midpoint of u and the expanded offset; with 1080 and
    // 780 that threshold is 930.
    return child.getLeft() > (behavior.u + getExpandedOffset()) / 2;
  }

  @Override
  public boolean isFlingDominant(float xVelocity, float yVelocity) {
    // Horizontal fling faster than the fixed velocity threshold
    return Math.abs(xVelocity) > Math.abs(yVelocity)
        && Math.abs(xVelocity) > 500;
  }

  @Override
  public boolean shouldSnapToEnd(@NonNull View child, float velocity) {
    float distToEndEdge = child.getRight();
    float endEdgeDist = Math.abs(distToEndEdge + velocity * behavior.s);
    return endEdgeDist > 0.5F;
  }

  @Override
  public float computeSlideOffset(int newLeft) {
    float width = behavior.u;
    // Left at the expanded offset gives 1 and left at u gives 0; with u=1080 and expanded 780,
    // newLeft 930 gives 0.5.
    return (width - newLeft) / (width - getExpandedOffset());
  }

  @Override
  public void setMargin(MarginLayoutParams params, int margin) {
    params.rightMargin = margin;
  }

  @Override
  public void setVisibleMargin(MarginLayoutParams params, int maxWidth, int viewClippedWidth) {
    // Writes rightMargin only when maxWidth fits within u, leaving params unchanged otherwise;
    // maxWidth 800 with u=1080 gives 280.
    if (maxWidth <= behavior.u) {
      params.rightMargin = behavior.u - maxWidth;
    }
  }

  @Override
  public int getExpandedMargin(MarginLayoutParams params) {
    return params.rightMargin;
  }

  @Override
  public int getCollapsedMargin(MarginLayoutParams params) {
    return params.rightMargin;
  }
}
