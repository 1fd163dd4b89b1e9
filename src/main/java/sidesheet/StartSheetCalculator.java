/*
 * Gives a left-aligned side sheet its offsets, drag decisions and margin updates, computed from
 * the behavior's s, t, u, v and w fields. The expanded and hidden offsets feed both
 * shouldHideOnRelease and computeSlideOffset, and every margin setter writes leftMargin.
 */
package sidesheet;

import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.sidesheet.SideSheetBehavior;

/**
 * Side position calculations for sheets that are left aligned.
 */
public final class StartSheetCalculator extends SheetPositionCalculator {
  @NonNull public final SideSheetBehavior<? extends View> behavior;

  public StartSheetCalculator(@NonNull SideSheetBehavior<? extends View> behavior) {
    this.behavior = behavior;
  }

  @Override
  public int getParentEdge(CoordinatorLayout parent) {
    return parent.getLeft();
  }

  @Override
  public int getSheetEdge() {
    return 1;
  }

  @Override
  public int getExpandedOffset() {
    // v plus w, floored at 0.
    return Math.max(0, behavior.v + behavior.w);
  }

  @Override
  public int getCollapsedOffset() {
    return -behavior.t;
  }

  @Override
  public int getHiddenOffset() {
    // Hidden lies w further left than collapsed: with t=300 and w=0 both are -300, and with w=20
    // hidden is -320.
    return -behavior.t - behavior.w;
  }

  @Override
  public int getMarginOffset() {
    return behavior.w;
  }

  @Override
  public boolean isDraggingTowardEnd(float velocity) {
    // A positive velocity counts as toward the end.
    return velocity > 0;
  }

  @Override
  public <V extends View> int getViewOffset(@NonNull V view) {
    return view.getRight() + behavior.w;
  }

  @Override
  public boolean shouldHideOnRelease(@NonNull View child) {
    // Hides when the right edge falls short of half the distance from hidden to expanded; expanded
    // 0 and hidden -300 give a threshold of 150.
    return child.getRight() < (getExpandedOffset() - getHiddenOffset()) / 2;
  }

  @Override
  public boolean isFlingDominant(float xVelocity, float yVelocity) {
    // Horizontal fling faster than the fixed velocity threshold
    return Math.abs(xVelocity) > Math.abs(yVelocity)
        && Math.abs(xVelocity) > 500;
  }

  @Override
  public boolean shouldSnapToEnd(@NonNull View child, float velocity) {
    float distToEndEdge = child.getLeft();
    float endEdgeDist = Math.abs(distToEndEdge + velocity * behavior.s);
    return endEdgeDist > 0.5F;
  }

  @Override
  public float computeSlideOffset(int newLeft) {
    // Maps newLeft from hidden (0) to expanded (1); with expanded 0 and hidden -300, newLeft -150
    // gives 0.5.
    float offsetFromHiddenToExpanded =
        getExpandedOffset() - getHiddenOffset();
    float currentOffsetFromHidden = newLeft - getHiddenOffset();
    return currentOffsetFromHidden / offsetFromHiddenToExpanded;
  }

  @Override
  public void setMargin(MarginLayoutParams params, int margin) {
    params.leftMargin = margin;
  }

  @Override
  public void setVisibleMargin(MarginLayoutParams params, int maxWidth, int viewClippedWidth) {
    if (maxWidth <= behavior.u) {
      // Sets leftMargin to the clipped width only when maxWidth fits within u, leaving params
      // unchanged otherwise.
      params.leftMargin = viewClippedWidth;
    }
  }

  @Override
  public int getExpandedMargin(MarginLayoutParams params) {
    return params.leftMargin;
  }

  @Override
  public int getCollapsedMargin(MarginLayoutParams params) {
    return params.leftMargin;
  }
}
