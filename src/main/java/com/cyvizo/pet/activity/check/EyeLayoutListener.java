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
        activity.retryCount = activity.searchParent.getWidth();
        activity.errorCode = activity.searchParent.getHeight();
        activity.pendingCount = activity.retryCount;
        // It is removed first so the size is captured only once. The chained listener needs
        // pendingCount to be set before it runs.
        activity.searchParent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        activity.circleOut.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutWidthListener(this));
    }
}
