/*
 * Drives the final second of the skin loading display. Every 100 ms for 1000 ms it adds 100 to the
 * activity's shared loadingValue and shows it on the progress bar and percent text, capping the
 * display at 10000, shown as 100. On finish it shows 100 and resets loadingValue to 0.
 */
package com.cyvizo.pet.activity.check;

import android.os.CountDownTimer;

import com.cyvizo.pet.R;

public final class SkinLoadingTimer extends CountDownTimer {
    public final SkinCameraActivity activity;

    public SkinLoadingTimer(SkinCameraActivity cameraActivity) {
        super(1000, 100);
        activity = cameraActivity;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // loadingValue is raised in the tick itself but displayed in the posted block. Starting
        // from 9000, up to ten ticks reach 10000, which the else branch shows as 100. The percent
        // uses integer division, so 9050 shows 90.
        activity.loadingValue += 100;
        activity.runOnUiThread(() -> {
            if (activity.loadingValue < 10000) {
                activity.loadingProgressBar.setProgress(activity.loadingValue);
                activity.loadingPercentText.setText(String.valueOf(activity.loadingValue / 100));
                activity.loadingMentText.setText(activity.getResources().getString(R.string.loading_ment_skin_depth4));
            } else {
                activity.loadingProgressBar.setProgress(10000);
                activity.loadingPercentText.setText(String.valueOf(100));
                activity.loadingMentText.setText(activity.getResources().getString(R.string.loading_ment_skin_depth4));
            }
        });
    }

    @Override
    public final void onFinish() {
        activity.runOnUiThread(() -> {
            // The reset to 0 happens on the UI thread after the last display, so the next loading
            // run starts from zero.
            activity.loadingValue = 0;
            activity.loadingProgressBar.setProgress(10000);
            activity.loadingPercentText.setText(String.valueOf(100));
            activity.loadingMentText.setText(activity.getResources().getString(R.string.loading_ment_skin_depth4));
        });
    }
}
