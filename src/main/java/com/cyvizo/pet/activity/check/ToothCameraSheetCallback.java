package com.cyvizo.pet.activity.check;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Fades bgView in step with the guide bottom sheet's drag and hides it once the sheet is
 * collapsed.
 */
public final class ToothCameraSheetCallback extends BottomSheetBehavior.BottomSheetCallback {
  public final ToothCameraActivity activity;
  public ToothCameraSheetCallback(ToothCameraActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onStateChanged(View bottomSheet, int newState) {
    // Other states leave the view visible at whatever alpha onSlide last set.
    if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
      activity.bgView.setVisibility(View.GONE);
    }
  }

  @Override
  public final void onSlide(View bottomSheet, float slideOffset) {
    // Each slide event makes the view visible again, so dragging up from collapsed brings it back,
    // at alpha 0.5 when the sheet is halfway open.
    activity.bgView.setVisibility(View.VISIBLE);
    activity.bgView.setAlpha(slideOffset);
  }
}
