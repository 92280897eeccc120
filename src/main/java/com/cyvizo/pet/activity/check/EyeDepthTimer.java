/*
 * Animates the depth stage of the eye-check loading screen. Each tick posts a runnable to the UI
 * thread, and that runnable advances the activity's shared loadingValue and copies it into
 * loadingProgress, loadingPercent and loadingMent. The value keeps rising across ticks only
 * because it lives on the activity. EyeProgressTimer later adds to whatever value this timer
 * leaves there.
 */
package com.cyvizo.pet.activity.check;

import android.os.CountDownTimer;

import com.cyvizo.pet.R;

/**
 * Fills the depth-loading bar over ticks every 50 ms. The bar moves fast (200 per tick) up to
 * 7000, slows to 100 per tick up to 8000, and then holds at 9000 (90%) with the final message. The
 * shown percent is loadingValue / 100.
 */
public final class EyeDepthTimer extends CountDownTimer {
    public final EyeCameraActivity activity;

    public EyeDepthTimer(EyeCameraActivity eyeCameraActivity) {
        // 30000 ms at 50 ms gives about 600 ticks. Starting from 0, the ramp takes 35 + 10 = 45
        // ticks, and every later tick only sets 9000 again.
        super(30000, 50);
        this.activity = eyeCameraActivity;
    }

    public final void onTick(long j) {
        this.activity.runOnUiThread(()-> {
            if (this.activity.loadingValue < 7000) {
                this.activity.loadingValue += 200;
                this.activity.loadingProgress.setProgress(this.activity.loadingValue);
                // Integer division drops the remainder, so 7200 shows as 72.
                this.activity.loadingPercent.setText(String.valueOf(this.activity.loadingValue / 100));
                this.activity.loadingMent.setText(this.activity.getResources().getString(R.string.loading_ment_eye_depth3));
            } else if (this.activity.loadingValue < 8000) {
                this.activity.loadingValue += 100;
                this.activity.loadingProgress.setProgress(this.activity.loadingValue);
                this.activity.loadingPercent.setText(String.valueOf(this.activity.loadingValue / 100));
                this.activity.loadingMent.setText(this.activity.getResources().getString(R.string.loading_ment_eye_depth3));
            } else {
                // Any value from 8000 up is set to 9000 here, including one already above 9000,
                // and it stays there on every later tick.
                this.activity.loadingValue = 9000;
                this.activity.loadingProgress.setProgress(9000);
                this.activity.loadingPercent.setText(String.valueOf(this.activity.loadingValue / 100));
                this.activity.loadingMent.setText(this.activity.getResources().getString(R.string.loading_ment_eye_depth4));
            }
        });
    }

    /**
     * Does nothing, so after 30 s the bar stays at the 9000 state shown by the last tick.
     */
    public final void onFinish() {
    }
}
