/*
 * Turns pinch gestures into camera zoom: each scale step multiplies the camera's current zoom
 * ratio by the gesture's scale factor and sends the result to the CameraX camera control.
 */
package com.cyvizo.pet.activity.check;

import android.view.ScaleGestureDetector;

public final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    public final EyeCameraActivity activity;

    public ScaleListener(EyeCameraActivity act) {
        super();
        this.activity = act;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        activity.zoomRatio *= detector.getScaleFactor();
        // zoomRatio is kept within 0.1 to 5.0, but the value sent to the camera below is derived
        // from the camera's own zoom state, not from this field.
        activity.zoomRatio = Math.max(0.1f, Math.min(activity.zoomRatio, 5.0f));
        // Stays 0 when the camera has not yet published a zoom state, so the product below is 0
        // too.
        float cameraCurrentZoomRatio = 0.0f;
        if (activity.camera.getCameraInfo().getZoomState().getValue() != null)
        {
            cameraCurrentZoomRatio = activity.camera.getCameraInfo().getZoomState().getValue().getZoomRatio();
        }
        float delta = detector.getScaleFactor();
        cameraCurrentZoomRatio *= delta;
        activity.camera.getCameraControl().setZoomRatio(cameraCurrentZoomRatio);
        return true;
    }
}
