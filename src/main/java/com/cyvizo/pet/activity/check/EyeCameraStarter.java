/*
 * Hides the loading screen, then queues the detectors' set-up on the inference thread. It shows
 * the edit bubble for three seconds and wires the controls. One millisecond later it shows bgView
 * and clears both eye selections.
 */
package com.cyvizo.pet.activity.check;

import android.view.View;

/**
 * Posted when the last model download is done: does what EyeConfigCallback does when nothing
 * needs downloading, after the loading screen is closed.
 */
public final class EyeCameraStarter implements Runnable {
    public final QueueAdvanceListener listener;

    public EyeCameraStarter(QueueAdvanceListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        EyeCameraActivity activity = listener.activity;
        activity.loadingParent.setVisibility(View.GONE);
        EyeConfigCallback config = new EyeConfigCallback(activity);
        // The null check and the post run while holding the activity's monitor; with no inference
        // handler, the detectors are not set up here.
        synchronized (activity) {
            if (activity.inferenceHandler != null) {
                activity.inferenceHandler.post(config::initDetectors);
            }
        }
        activity.bubbleEdit.setVisibility(View.VISIBLE);
        activity.handler.postDelayed(() -> activity.bubbleEdit.setVisibility(View.INVISIBLE), 3000);
        activity.setupListeners();
        activity.handler.postDelayed(() -> {
            activity.bgView.setVisibility(View.VISIBLE);
            activity.rightEyeSelected = false;
            activity.leftEyeSelected = false;
        }, 1);
    }
}
