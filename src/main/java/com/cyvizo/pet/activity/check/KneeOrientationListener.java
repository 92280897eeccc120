/*
 * Watches device tilt on the knee screen, and the first time the device reaches landscape it locks
 * the screen to landscape and plays the success animation. It also marks serverDone two seconds
 * later through the activity's handler.
 */
package com.cyvizo.pet.activity.check;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

public final class KneeOrientationListener extends OrientationEventListener {
  public final KneeActivity activity;
  public KneeOrientationListener(KneeActivity activity, Context context) {
    super(context, SensorManager.SENSOR_DELAY_NORMAL);
    this.activity = activity;
  }

  @Override
  public final void onOrientationChanged(int orientation) {
    // This range accepts sensor angles from 225 up to but not including 315 degrees. A reading of
    // 270 matches, while 315 or 200 does not.
    if (orientation >= 225 && orientation < 315) {
      // The listener is disabled first, so later sensor events do not repeat the lock, the
      // animation or the delayed flag.
      activity.orientationListener.disable();
      activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
      activity.runOnUiThread(() -> {
        activity.jointIcon.clearAnimation();
        activity.showSuccessAnimation();
      });

      // serverDone becomes true 2000 ms after the trigger, on the activity's handler.
      activity.handler.postDelayed(() -> {
        activity.serverDone = true;
      },2000L);
    }
  }
}
