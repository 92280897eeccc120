/*
 * Collapses the tooth camera guide bottom sheet when the view is clicked.
 */
package com.cyvizo.pet.activity.check;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class ToothCameraCollapseClickListener implements View.OnClickListener {
  public final ToothCameraActivity activity;
  public ToothCameraCollapseClickListener(ToothCameraActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    // Collapsing also hides bgView through ToothCameraSheetCallback if that callback is registered
    // on this sheet.
    activity.guideBottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
  }
}
