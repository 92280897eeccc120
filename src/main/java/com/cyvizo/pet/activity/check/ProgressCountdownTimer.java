/*
 * Closes the loading display. ScanResponseCallback.handleResponse sets loadingValue to 9000 before
 * it starts this timer, so each 100 ms tick adds 100 toward 10000.
 */
package com.cyvizo.pet.activity.check;

import android.os.CountDownTimer;

import com.cyvizo.pet.R;

/**
 * 1초 동안 100ms마다 로딩 진행률을 100씩 올리고, 10000에 도달하면 100%로 고정하는
 * 마무리 타이머이다. 종료 시 진행값을 초기화하고 로딩 화면을 100%로 표시한다.
 */
public final class ProgressCountdownTimer extends CountDownTimer {

    public final ToothCameraActivity activity;

    public ProgressCountdownTimer(ToothCameraActivity activity) {
        super(1000, 100);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Trace: 9000 becomes 9100, then 9200, and so on. At 10000 or above, the bar is pinned at
        // 10000 and the text at 100, so overshoot never shows past 100%.
        activity.loadingValue += 100;
        activity.runOnUiThread(() -> {
            if (activity.loadingValue >= 10000) {
                activity.loadingProgress.setProgress(10000);
                activity.loadingPercent.setText(String.valueOf(100));
                activity.loadingMent.setText(activity.getResources().getString(R.string.loading_ment_tooth_depth4));
            } else {
                activity.loadingProgress.setProgress(activity.loadingValue);
                activity.loadingPercent.setText(String.valueOf(activity.loadingValue / 100));
                activity.loadingMent.setText(activity.getResources().getString(R.string.loading_ment_tooth_depth4));
            }
        });
    }

    @Override
    public void onFinish() {
        activity.runOnUiThread(() -> {
            // loadingValue is reset so the next loading run starts from 0, yet the screen is still
            // left at 100%.
            activity.loadingValue = 0;
            activity.loadingProgress.setProgress(10000);
            activity.loadingPercent.setText(String.valueOf(100));
            activity.loadingMent.setText(activity.getResources().getString(R.string.loading_ment_tooth_depth4));
        });
    }
}
