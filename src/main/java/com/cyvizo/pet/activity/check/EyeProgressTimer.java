/*
 * Finishes the loading bar after the depth stage by raising the activity's shared loadingValue on
 * each tick and mirroring it on the UI thread, with the display capped at 10000 and 100. onFinish
 * then keeps the bar at 100% but resets loadingValue to 0, so a later ramp starts from empty.
 */
package com.cyvizo.pet.activity.check;

import android.os.CountDownTimer;

import com.cyvizo.pet.R;

/**
 * Adds 10 ticks of 100 each, bringing the shared loadingValue up by 1000. Starting from
 * EyeDepthTimer's 9000, that reaches 10000, which is 100%.
 */
public final class EyeProgressTimer extends CountDownTimer {
    public final EyeCameraActivity activity;

    public EyeProgressTimer(EyeCameraActivity eyeCameraActivity) {
        super(1000, 100);
        this.activity = eyeCameraActivity;
    }

    public final void onTick(long j) {
        // The increment happens before the post, so the runnable reads the value as it stands when
        // it runs, not as it was at this tick.
        this.activity.loadingValue += 100;
        this.activity.runOnUiThread(()-> {
            // The clamp keeps the bar and text at 100 even if the value passes 10000, for example
            // 10100 when the count started above 9000.
            if (this.activity.loadingValue >= 10000) {
                this.activity.loadingProgress.setProgress(10000);
                this.activity.loadingPercent.setText(String.valueOf(100));
                this.activity.loadingMent.setText(this.activity.getResources().getString(R.string.loading_ment_eye_depth4));
            } else {
                this.activity.loadingProgress.setProgress(this.activity.loadingValue);
                this.activity.loadingPercent.setText(String.valueOf(this.activity.loadingValue / 100));
                this.activity.loadingMent.setText(this.activity.getResources().getString(R.string.loading_ment_eye_depth4));
            }
        });
    }

    public final void onFinish() {
        this.activity.runOnUiThread(()-> {
            this.activity.loadingValue = 0;
            this.activity.loadingProgress.setProgress(10000);
            this.activity.loadingPercent.setText(String.valueOf(100));
            this.activity.loadingMent.setText(this.activity.getResources().getString(R.string.loading_ment_eye_depth4));
        });
    }
}
