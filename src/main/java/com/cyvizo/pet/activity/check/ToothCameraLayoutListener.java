package com.cyvizo.pet.activity.check;

import android.view.ViewTreeObserver;

/**
 * Reads the search view size after layout, then chains a listener on circleOut that scales the
 * view from this width.
 */
public final class ToothCameraLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
  public final ToothCameraActivity activity;
  public ToothCameraLayoutListener(ToothCameraActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onGlobalLayout() {
        activity.runOnUiThread(() -> {
            // get width and height to get Scale

            activity.searchParentWidth = activity.searchParentView.getWidth();
            activity.searchParentHeight = activity.searchParentView.getHeight();
            // scaleBaseWidth must hold the parent width before the circleOut listener computes its
            // scale from it.
            activity.scaleBaseWidth = activity.searchParentWidth;

        });

        // Removed right away so the sizes are read only once, and not again on every later layout
        // pass.
        activity.searchParentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        activity.circleOut.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutWidthListener2(this));

  }
}
