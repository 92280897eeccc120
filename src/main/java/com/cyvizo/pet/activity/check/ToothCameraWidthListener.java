/*
 * On circleOut's first layout, scales pppChildView so that circleOut spans 70 percent of the
 * search area's width, and then unregisters itself.
 */
package com.cyvizo.pet.activity.check;

import android.view.ViewTreeObserver;

import app.util.AnimationActivity;

public final class ToothCameraWidthListener implements ViewTreeObserver.OnGlobalLayoutListener {
  public final ToothCameraSizeListener listener;
  public ToothCameraWidthListener(ToothCameraSizeListener listener) {
    this.listener = listener;
  }

  @Override
  public final void onGlobalLayout() {
    listener.listener.activity.runOnUiThread(() -> {
      listener.listener.activity.circleOutWidth = listener.listener.activity.circleOut.getWidth();

      // The scale is 0.7 times the base width divided by the circle's width. For a 1000 px base
      // and a 500 px circle, that gives 0.7 × 1000 / 500 = 1.4.
      float scale = 0.7F * listener.listener.activity.scaleBaseWidth/listener.listener.activity.circleOutWidth;
      AnimationActivity.scaleLayout(listener.listener.activity.pppChildView, scale);
    });
    // Remove listener after layout is done
    listener.listener.activity.circleOut.getViewTreeObserver().removeOnGlobalLayoutListener(this);
  }
}
