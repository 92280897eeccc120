/*
 * Animates the skin analysis progress while the result is awaited. It ticks every 50 ms for up to
 * 30 seconds and writes into the activity's shared loadingValue, progress bar, percent text and
 * loading message. onFinish does nothing, so the last value simply stays when the time runs out.
 */
package com.cyvizo.pet.activity.check;

import android.os.CountDownTimer;

import com.cyvizo.pet.R;

public final class SkinProgressTimer extends CountDownTimer {
    public final SkinCameraActivity activity;

    public SkinProgressTimer(SkinCameraActivity cameraActivity) {
        super(30000, 50);
        activity = cameraActivity;
    }

    // Advances quickly up to 70%, slower up to 80%, then holds at 90%.
    @Override
    public final void onTick(long l) {
        activity.runOnUiThread(() -> {
            // From 0, steps of 200 reach 7000 after 35 ticks (about 1.75 s), and steps of 100 then
            // reach 8000 after 10 more. The next tick jumps to 9000 and switches the message to
            // depth4.
            if (activity.loadingValue < 7000) {
                activity.loadingValue += 200;

                activity.loadingProgressBar.setProgress(activity.loadingValue);
                activity.loadingPercentText.setText(String.valueOf(activity.loadingValue / 100));
                activity.loadingMentText.setText(activity.getResources().getString(R.string.loading_ment_skin_depth3));
            } else if (activity.loadingValue < 8000) {
                activity.loadingValue += 100;

                activity.loadingProgressBar.setProgress(activity.loadingValue);
                activity.loadingPercentText.setText(String.valueOf(activity.loadingValue / 100));
                activity.loadingMentText.setText(activity.getResources().getString(R.string.loading_ment_skin_depth3));
            } else {
                // Any value of 8000 or more, including values above 9000, is set back to 9000 on
                // every tick for as long as the timer runs.
                activity.loadingValue = 9000;

                activity.loadingProgressBar.setProgress(activity.loadingValue);
                activity.loadingPercentText.setText(String.valueOf(activity.loadingValue / 100));
                activity.loadingMentText.setText(activity.getResources().getString(R.string.loading_ment_skin_depth4));
            }
        });
    }

    @Override
    public final void onFinish() {

    }
}
