/*
 * Turns pinch gestures into camera zoom: each scale event multiplies the camera's current zoom
 * ratio by the gesture's scale factor.
 */
package com.cyvizo.pet.activity.check;

import android.view.ScaleGestureDetector;

public final class ToothZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    public final ToothCameraActivity activity;

    public ToothZoomListener(final ToothCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {

        activity.zoomRatio *= detector.getScaleFactor();
        // zoomRatio is kept between 0.1 and 5.0; for example, 4.8 × 1.2 = 5.76 is stored as 5.0.
        // The camera request below uses the camera's own ratio instead.
        activity.zoomRatio = Math.max(0.1F, Math.min(activity.zoomRatio, 5.0F));

        float ratio = 0.0F;

        // If there is no zoom state yet, ratio stays 0 and the request is 0.
        if(activity.camera.getCameraInfo().getZoomState().getValue() != null) {
            ratio = activity.camera.getCameraInfo().getZoomState().getValue().getZoomRatio();
        }

        float delta = detector.getScaleFactor();
        activity.camera.getCameraControl().setZoomRatio(ratio * delta);

        return true;

    }

}
