/*
 * When run, attaches a one-shot layout listener that measures the search area and then sizes the
 * circle guide.
 */
package com.cyvizo.pet.activity.check;

public final class ToothCameraLayoutRunnable implements Runnable {
  public final ToothCameraActivity activity;
  public ToothCameraLayoutRunnable(ToothCameraActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    // Registration waits for the next layout pass, so sizes are read only after the view has been
    // measured.
    activity.searchParentView.getViewTreeObserver().addOnGlobalLayoutListener(new ToothCameraSizeListener(this));
  }
}
