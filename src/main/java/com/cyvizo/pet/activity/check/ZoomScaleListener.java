/*
 * Turns pinch gestures into camera zoom. Each scale event multiplies the camera's current zoom
 * ratio by the gesture's scale factor and sends the result to the camera control.
 */
package com.cyvizo.pet.activity.check;

import android.view.ScaleGestureDetector;

public final class ZoomScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    public final SkinCameraActivity activity;

    public ZoomScaleListener(SkinCameraActivity cameraActivity) {
        activity = cameraActivity;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        // zoomRatio accumulates the gesture and is clamped to the range 0.1 to 5.0. For example,
        // 4.0 times 1.5 gives 6.0, which is stored as 5.0.
        activity.zoomRatio *= detector.getScaleFactor();
        activity.zoomRatio = Math.max(0.1f, Math.min(activity.zoomRatio, 5.0f));
        // If the zoom state is not available yet, the base is the unzoomed ratio 1.
        float initialZoomValue = 1.0f;
        if (activity.camera.getCameraInfo().getZoomState().getValue() != null)
            initialZoomValue = activity.camera.getCameraInfo().getZoomState().getValue().getZoomRatio();
        // Example: a current ratio of 2.0 and a scale factor of 1.1 request 2.2.
        float finalZoomValue = initialZoomValue * detector.getScaleFactor();
        activity.camera.getCameraControl().setZoomRatio(finalZoomValue);
        // Returning true marks the event as handled, so the detector measures the next scale
        // factor from this event.
        return true;
    }
}
