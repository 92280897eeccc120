package com.cyvizo.pet.activity.check;

import android.view.ViewTreeObserver;

import app.util.AnimationActivity;

/**
 * circleOut의 너비를 기준으로 pppChild의 배율을 계산해 적용하는 레이아웃 리스너이다.
 * 한 번 실행된 뒤 스스로 등록을 해제한다.
 */
public final class ScaleLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final SizeLayoutListener listener;

    public ScaleLayoutListener(SizeLayoutListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onGlobalLayout() {
        listener.activity.runOnUiThread(() -> {
            listener.activity.circleOutWidth = listener.activity.circleOut.getWidth();
            // scaleBaseWidth holds the width of searchParent. A width of 1000 with circleOut at 350
            // gives 1000 × 0.7 / 350 = 2.0.
            float scaleRatio = listener.activity.scaleBaseWidth * 0.7f / listener.activity.circleOutWidth;
            AnimationActivity.scaleLayout(listener.activity.pppChild, scaleRatio);
        });
        // Unregistering right away makes the scale apply once, even though the lambda above runs
        // later.
        listener.activity.circleOut.getViewTreeObserver()
                .removeOnGlobalLayoutListener(this);
    }
}
