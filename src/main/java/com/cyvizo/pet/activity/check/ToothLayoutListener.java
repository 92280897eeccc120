/*
 * Measures searchParentView once its layout is done and stores the width and height on the
 * activity. Only after that does it hook ToothLayoutWidthListener to circleOut, so the scaling
 * step has the parent width it needs.
 */
package com.cyvizo.pet.activity.check;

import android.view.ViewTreeObserver;

public final class ToothLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final ToothCameraActivity activity;

    public ToothLayoutListener(ToothCameraActivity toothCameraActivity) {
        this.activity = toothCameraActivity;
    }

    @Override
    public final void onGlobalLayout() {
        this.activity.searchParentWidth = this.activity.searchParentView.getWidth();
        this.activity.searchParentHeight = this.activity.searchParentView.getHeight();
        // scaleBaseWidth carries the parent width into ToothLayoutWidthListener's 70% scale
        // calculation.
        this.activity.scaleBaseWidth = this.activity.searchParentWidth;
        // The listener removes itself on its first call, so later layout passes do not register
        // another width listener.
        this.activity.searchParentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        this.activity.circleOut.getViewTreeObserver().addOnGlobalLayoutListener(new ToothLayoutWidthListener(this));
    }
}
