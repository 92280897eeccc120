/*
 * Runs once on the first layout of the search area. It records the area's width and height on the
 * activity, and uses that width as the base for scaling. It then hands off to a width listener on
 * circleOut, which reads that base.
 */
package com.cyvizo.pet.activity.check;

import android.view.ViewTreeObserver;

public final class ToothCameraSizeListener implements ViewTreeObserver.OnGlobalLayoutListener {
  public final ToothCameraLayoutRunnable listener;
  public ToothCameraSizeListener(ToothCameraLayoutRunnable listener) {
    this.listener = listener;
  }

  @Override
  public final void onGlobalLayout() {
    // Layout callbacks arrive on the UI thread, so this block runs at once, before circleOut's
    // listener is added below.
    listener.activity.runOnUiThread(() -> {
      // getting width and height
      listener.activity.searchParentWidth = listener.activity.searchParentView.getWidth();
      listener.activity.searchParentHeight = listener.activity.searchParentView.getHeight();
      listener.activity.scaleBaseWidth = listener.activity.searchParentWidth;
    });

    // Removing itself here limits the measurement to one run, even though layout passes repeat.
    listener.activity.searchParentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    // The next listener reaches the activity through this object, through its listener field.
    listener.activity.circleOut.getViewTreeObserver().addOnGlobalLayoutListener(new ToothCameraWidthListener(this));
  }
}
