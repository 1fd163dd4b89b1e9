package sidesheet;

import android.view.View;

import com.google.android.material.sidesheet.SideSheetBehavior;

/**
 * Settles the sheet view, if it is still present, to the given state.
 */
public final class SettleRunnable implements Runnable {
  public final SideSheetBehavior behavior;
  public final int state;

  public SettleRunnable(SideSheetBehavior behavior, int state) {
    this.behavior = behavior;
    this.state = state;
  }

  @Override
  public void run() {
    // When x yields no sheet the run does nothing.
    View sheet = (View) behavior.x.get();
    if (sheet != null) {
      behavior.z(sheet, state, false);
    }
  }
}
