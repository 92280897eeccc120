package com.cyvizo.pet.activity.check;

/**
 * Clears cameraChanged so that a camera switch can happen again.
 */
public final class KneeResetFlagRunnable implements Runnable {
  public final KneeActivity activity;
  public KneeResetFlagRunnable(KneeActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    activity.cameraChanged = false;
  }
}
