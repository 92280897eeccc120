/*
 * Drives the one-minute knee recording countdown on the owning KneeActivity, reading and writing
 * its fields directly. Each one-second tick advances recordProgress, shrinks the ring progress bar
 * and posts a frame pulse. When time runs out, it stops an active capture, resets the counter and
 * the recording controls, and shows the guide popup.
 */
package com.cyvizo.pet.activity.check;

import android.graphics.Color;
import android.media.MediaActionSound;
import android.os.CountDownTimer;
import android.view.View;

import java.util.ArrayList;

import org.json.JSONArray;

public final class KneeCountdownTimer extends CountDownTimer {

    public final KneeActivity activity;

    public KneeCountdownTimer(final KneeActivity activity) {
        super(60000, 1000);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {

        if (activity.recordProgress < 61) {

            ++activity.recordProgress;

            // Each step removes 6 of the 360 degrees. After 10 ticks the ring shows 360 - 60 =
            // 300, and after 60 ticks it shows 0.
            activity.runOnUiThread(() -> activity.lenzProgressbar.setPercentage(360.0F - (activity.recordProgress * 6)));
        }

        activity.runOnUiThread(new PulseAnimationRunnable(this));

    }

    @Override
    public void onFinish() {

        // captureStart is cleared right away on this thread, while the state reset and the pause
        // click run later on the UI thread.
        if (activity.captureStart) {

            activity.runOnUiThread(() -> {
                activity.keepRunning = true;
                activity.hitCount = 0;
                activity.positionHistory = new ArrayList<>();
                activity.pretestResults = new JSONArray();
                activity.pauseButton.performClick();
            });

            activity.captureStart = false;

        }

        activity.recordProgress = 0;
        activity.runOnUiThread(() -> {
            activity.frontFrameView.clearAnimation();
            // The stop sound and the recording UI reset are skipped when the capture button is
            // already showing.
            if (activity.movieCaptureButtion.getVisibility() != View.VISIBLE) {
                activity.lenzProgressbar.setPercentage(0);
                activity.pauseParentView.setVisibility(View.GONE);
                activity.movieCaptureButtion.setVisibility(View.VISIBLE);
                activity.cameraSound.play(MediaActionSound.STOP_VIDEO_RECORDING);
                activity.frontFrameView.setBackgroundColor(Color.parseColor("#33ff281b"));
            }
        });

        activity.runOnUiThread(() -> {

            activity.guidePopup.setVisibility(View.VISIBLE);
            activity.subContentView.setVisibility(View.INVISIBLE);
            activity.indicateView.setVisibility(View.INVISIBLE);

            activity.setControlsVisible(false);
        });

    }

}
