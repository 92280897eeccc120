package com.cyvizo.pet.activity.check;

import android.view.ViewTreeObserver;

/**
 * EyeCameraActivity의 searchParent 크기를 저장하고,
 * 이어서 circleOut에 배율 계산용 레이아웃 리스너를 등록하는 클래스이다.
 */
public final class NestedSizeLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final LayoutWaitRunnable parent;

    public NestedSizeLayoutListener(LayoutWaitRunnable parent) {
        this.parent = parent;
    }

    @Override
    public final void onGlobalLayout() {
        parent.activity.runOnUiThread(() -> {
            parent.activity.searchParentWidth = parent.activity.searchParent.getWidth();
            parent.activity.searchParentHeight = parent.activity.searchParent.getHeight();
            // NestedScaleLayoutListener reads scaleBaseWidth, and it is registered only after this
            // listener.
            parent.activity.scaleBaseWidth = parent.activity.searchParentWidth;
        });
        // This listener unregisters first, so the size is taken once. The scale listener is then
        // added.
        parent.activity.searchParent.getViewTreeObserver()
                .removeOnGlobalLayoutListener(this);
        parent.activity.circleOut.getViewTreeObserver()
                .addOnGlobalLayoutListener(new NestedScaleLayoutListener(this));
    }
}
