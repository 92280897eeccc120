package com.cyvizo.pet.activity.check;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * 36초 동안 500ms마다 원형 프로그레스를 줄여 나가는 CountDownTimer이다.
 * 종료 시 촬영 상태를 초기화하고, 선택 카드가 아직 보이지 않으면
 * 안내 화면과 재촬영 버튼을 표시한 뒤 촬영 버튼을 다시 활성화한다.
 */
public final class CircleProgressTimer extends CountDownTimer {

    public final ToothCameraActivity activity;

    public CircleProgressTimer(ToothCameraActivity activity) {
        // 36000 ms with 500 ms ticks gives about 72 ticks, which matches the cap of 72 below.
        super(36000, 500);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // 틱마다 원형 프로그레스를 5도씩 줄인다
        if (activity.captureState < 72) {
            activity.captureState++;
            activity.lensProgressBar.setPercentage(360 - (activity.captureState * 5.0f));
        }
    }

    @Override
    public void onFinish() {
        // The count resets before the UI work, so the next run starts again from 360.
        activity.captureState = 0;
        activity.isCaptureRunning = false;
        activity.runOnUiThread(() -> {
            activity.showAllControls();
            // If pickCardView is already visible, showAllControls is the only step that runs.
            if (activity.pickCardView.getVisibility() != View.VISIBLE) {
                activity.lensProgressBar.setPercentage(0);
                activity.pauseCardView.setVisibility(View.GONE);
                activity.pickCardView.setVisibility(View.VISIBLE);
                if (activity.pickCompleteView.getVisibility() != View.VISIBLE) {
                    activity.autoGuideView.setVisibility(View.VISIBLE);
                } else {
                    activity.autoGuideView.setVisibility(View.GONE);
                }
                if (!activity.isPaused) {
                    activity.progressAnimator.setState(3);
                }
                activity.checkAgainButton.setVisibility(View.VISIBLE);

                Handler handler1 = new Handler(Looper.getMainLooper());
                handler1.postDelayed(() -> {
                    activity.slideAndFadeIn(activity.pppView, activity.alphaView, activity.circleIn, activity.circleOut);
                    activity.alphaView.setVisibility(View.INVISIBLE);
                    activity.showAutoToothHint();
                }, 300); // 딜레이 설정 (300ms)

                // The capture button turns back on 1000 ms later, after the 300 ms slide-in has
                // started.
                activity.delayHandler.postDelayed(() -> activity.runOnUiThread(() -> activity.captureButton.setEnabled(true)), 1000);
            }
        });
    }
}
