package com.cyvizo.pet.activity.check;

/**
 * EyeCameraActivity의 searchParent에 레이아웃 리스너를 등록해
 * 화면 크기 측정과 그에 따른 배율 계산을 시작하는 Runnable이다.
 */
public final class LayoutWaitRunnable implements Runnable {

    public final EyeCameraActivity activity;

    public LayoutWaitRunnable(EyeCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Measurement starts only at the next layout pass. The nested listeners then run size
        // first and scale second.
        activity.searchParent.getViewTreeObserver().addOnGlobalLayoutListener(new NestedSizeLayoutListener(this));
    }
}
