package com.cyvizo.pet.activity.check;

import android.view.ViewTreeObserver;

/**
 * EyeCameraActivity의 searchParent 크기를 저장하고,
 * 이어서 circleOut에 배율 계산용 레이아웃 리스너를 등록하는 클래스이다.
 */
public final class SizeLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final EyeCameraActivity activity;

    public SizeLayoutListener(EyeCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onGlobalLayout() {
        activity.runOnUiThread(() -> {
            activity.searchParentWidth = activity.searchParent.getWidth();
            activity.searchParentHeight = activity.searchParent.getHeight();
            // scaleBaseWidth is what ScaleLayoutListener reads, so that listener is registered only
            // after this one.
            activity.scaleBaseWidth = activity.searchParentWidth;
        });
        // This listener removes itself so the size is taken once. The follow-up listener is added
        // after that.
        activity.searchParent.getViewTreeObserver()
                .removeOnGlobalLayoutListener(this);
        activity.circleOut.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ScaleLayoutListener(this));
    }
}
