/*
 * Fades bg2View in step with its bottom sheet's drag and hides it once the sheet is collapsed.
 */
package com.cyvizo.pet.activity.check;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class ToothCameraSecondSheetCallback extends BottomSheetBehavior.BottomSheetCallback {
  public final ToothCameraActivity activity;
  public ToothCameraSecondSheetCallback(ToothCameraActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onStateChanged(View bottomSheet, int newState) {
    // Only the collapsed state hides the view; other states leave it as onSlide set it.
    if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
      activity.bg2View.setVisibility(View.GONE);
    }
  }

  @Override
  public final void onSlide(View bottomSheet, float slideOffset) {
    // The alpha follows slideOffset, so a sheet dragged halfway gives 0.5. A negative offset,
    // which occurs below collapsed, is clamped to 0 by setAlpha.
    activity.bg2View.setVisibility(View.VISIBLE);
    activity.bg2View.setAlpha(slideOffset);
  }
}
