package com.cyvizo.pet.activity.check;

import android.view.ViewTreeObserver;

import app.util.AnimationActivity;

/**
 * circleOut의 너비를 기준으로 pppChild의 배율을 계산해 적용하는 레이아웃 리스너이다.
 * 한 번 실행된 뒤 스스로 등록을 해제한다.
 */
public final class NestedScaleLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final NestedSizeLayoutListener parent;

    public NestedScaleLayoutListener(NestedSizeLayoutListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onGlobalLayout() {
        parent.parent.activity.runOnUiThread(() -> {
            parent.parent.activity.circleOutWidth = parent.parent.activity.circleOut.getWidth();
            // scaleBaseWidth is the width of searchParent. 1000 × 0.7 / a circleOut width of 350
            // gives a scale of 2.0.
            float scaleRatio = parent.parent.activity.scaleBaseWidth * 0.7f / parent.parent.activity.circleOutWidth;
            AnimationActivity.scaleLayout(parent.parent.activity.pppChild, scaleRatio);
        });
        // The listener unregisters right away, so the scale is applied once per registration.
        parent.parent.activity.circleOut.getViewTreeObserver()
                .removeOnGlobalLayoutListener(this);
    }
}
