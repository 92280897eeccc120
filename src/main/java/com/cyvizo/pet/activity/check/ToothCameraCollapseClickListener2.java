/*
 * Collapses the tooth camera guide bottom sheet when the view is clicked; the behaviour is the
 * same as ToothCameraCollapseClickListener.
 */
package com.cyvizo.pet.activity.check;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class ToothCameraCollapseClickListener2 implements View.OnClickListener {
  public final ToothCameraActivity activity;
  public ToothCameraCollapseClickListener2(ToothCameraActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    // The same guideBottomSheet is collapsed here, and not a second sheet.
    activity.guideBottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
  }
}
