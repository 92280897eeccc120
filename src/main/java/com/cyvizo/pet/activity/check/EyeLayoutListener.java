package com.cyvizo.pet.activity.check;

import android.view.ViewTreeObserver;

/**
 * Records the size of searchParent after its first layout, then waits for circleOut's layout.
 */
public final class EyeLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final EyeCameraActivity activity;

    public EyeLayoutListener(EyeCameraActivity cameraActivity) {
        activity = cameraActivity;
    }

    @Override
    public final void onGlobalLayout() {
        activity.searchParentWidth = activity.searchParent.getWidth();
        activity.searchParentHeight = activity.searchParent.getHeight();
        activity.scaleBaseWidth = activity.searchParentWidth;
        // It is removed first so the size is captured only once. The chained listener needs
        // scaleBaseWidth to be set before it runs.
        activity.searchParent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        activity.circleOut.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutWidthListener(this));
    }
}
