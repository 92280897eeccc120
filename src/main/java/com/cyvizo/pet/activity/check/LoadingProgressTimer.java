/*
 * Moves activity.loadingValue, on a 0–10000 scale, toward 9000 while a result is awaited, and
 * mirrors it into the bar, percent text and message. Updates always run on the UI thread.
 */
package com.cyvizo.pet.activity.check;

import android.os.CountDownTimer;

import com.cyvizo.pet.R;

/**
 * 30초 동안 50ms마다 로딩 진행률을 올리는 타이머이다.
 * 7000까지는 200씩, 8000까지는 100씩 올리고, 그 이후에는 9000으로 고정하며
 * 진행률에 맞춰 로딩 퍼센트와 안내멘트를 갱신한다.
 */
public final class LoadingProgressTimer extends CountDownTimer {

    public final ToothCameraActivity activity;

    public LoadingProgressTimer(ToothCameraActivity activity) {
        super(30000, 50);
        this.activity = activity;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        activity.runOnUiThread(() -> {
            // Trace from 0: 35 ticks of 200 reach 7000, 10 ticks of 100 reach 8000, and the next
            // tick sets 9000. That is about 46 ticks, or 2.3 s, after which each tick rewrites
            // 9000 (90%).
            if (activity.loadingValue < 7000) {
                activity.loadingValue += 200;
                activity.loadingProgress.setProgress(activity.loadingValue);
                // The percent shown is loadingValue / 100, so 7000 shows 70.
                activity.loadingPercent.setText(String.valueOf(activity.loadingValue / 100));
                activity.loadingMent.setText(activity.getResources().getString(R.string.loading_ment_tooth_depth3));
            } else if (activity.loadingValue < 8000) {
                activity.loadingValue += 100;
                activity.loadingProgress.setProgress(activity.loadingValue);
                activity.loadingPercent.setText(String.valueOf(activity.loadingValue / 100));
                activity.loadingMent.setText(activity.getResources().getString(R.string.loading_ment_tooth_depth3));
            } else {
                activity.loadingValue = 9000;
                activity.loadingProgress.setProgress(activity.loadingValue);
                activity.loadingPercent.setText(String.valueOf(activity.loadingValue / 100));
                activity.loadingMent.setText(activity.getResources().getString(R.string.loading_ment_tooth_depth4));
            }
        });
    }

    /**
     * Nothing happens at the end, so the display stays wherever the last tick left it.
     */
    @Override
    public final void onFinish() {

    }
}
