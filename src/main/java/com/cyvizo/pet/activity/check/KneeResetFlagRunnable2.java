/*
 * Sets the activity's cameraChanged flag back to false when run.
 */
package com.cyvizo.pet.activity.check;

public final class KneeResetFlagRunnable2 implements Runnable {
  public final KneeActivity activity;
  public KneeResetFlagRunnable2(KneeActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    activity.cameraChanged = false;
  }
}
