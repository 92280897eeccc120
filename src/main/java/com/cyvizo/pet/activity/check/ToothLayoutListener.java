package com.cyvizo.pet.activity.check;

import android.view.ViewTreeObserver;

/**
 * Records the size of searchParentView on its first layout. It then chains a second listener that
 * waits for circleOut's layout, because the scale factor needs both widths.
 */
public final class ToothLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final ToothCameraActivity activity;

    public ToothLayoutListener(ToothCameraActivity toothCameraActivity) {
        this.activity = toothCameraActivity;
    }

    @Override
    public final void onGlobalLayout() {
        this.activity.retryCount = this.activity.searchParentView.getWidth();
        this.activity.errorCode = this.activity.searchParentView.getHeight();
        // pendingCount carries the parent width into ToothLayoutWidthListener's 70% scale
        // calculation.
        this.activity.pendingCount = this.activity.retryCount;
        this.activity.searchParentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        this.activity.circleOut.getViewTreeObserver().addOnGlobalLayoutListener(new ToothLayoutWidthListener(this));
    }
}
