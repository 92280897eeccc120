/*
 * Moves the tooth camera guide from step 3 to step 4, stopping step 3's animation and showing the
 * check-again button.
 */
package com.cyvizo.pet.activity.check;

import android.view.View;

public final class ToothCameraShowResultRunnable implements Runnable {
  public final ToothCameraActivity activity;
  public ToothCameraShowResultRunnable(ToothCameraActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    activity.guideTooth4Layout.setVisibility(View.VISIBLE);
    if(activity.handLoading3.isAnimating()) {
      activity.handLoading3.clearAnimation();
    }

    activity.guideTooth3Layout.setVisibility(View.GONE);
    // The check-again button appears only at this final step.
    activity.checkAgainButton.setVisibility(View.VISIBLE);
  }
}
