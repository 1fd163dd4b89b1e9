package sidesheet;

import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.sidesheet.SideSheetBehavior;

import action.ActionClickListener;

/**
 * Listener that moves the side sheet to the given state when invoked.
 */
public final class SheetStateClickListener implements ActionClickListener {
  public final SideSheetBehavior behavior;
  public final int state;

  public SheetStateClickListener(SideSheetBehavior behavior, int state) {
    this.behavior = behavior;
    this.state = state;
  }

  /**
   * Always reports the click as handled, whatever state was stored.
   */
  @Override
  public boolean onActionClick(@NonNull View sheet) {
    // The same stored state is passed on every click.
    behavior.w(state);
    return true;
  }
}
