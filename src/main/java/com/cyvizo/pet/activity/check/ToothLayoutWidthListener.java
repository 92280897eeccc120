package com.cyvizo.pet.activity.check;

import android.view.ViewTreeObserver;

import app.util.AnimationActivity;

/**
 * Runs once, after circleOut is laid out. It scales pppChildView so that circleOut spans 70% of
 * the parent width stored in scaleBaseWidth. For example, with a parent of 1000 and a circle of
 * 350, the scale factor is 2.0.
 */
public final class ToothLayoutWidthListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final ToothLayoutListener listener;

    public ToothLayoutWidthListener(ToothLayoutListener toothLayoutListener) {
        this.listener = toothLayoutListener;
    }

    public final void onGlobalLayout() {
        this.listener.activity.runOnUiThread(()-> {
            this.listener.activity.circleOutWidth = this.listener.activity.circleOut.getWidth();
            float f = (this.listener.activity.scaleBaseWidth * 0.7f) / ((float) this.listener.activity.circleOutWidth);
            AnimationActivity.scaleLayout(this.listener.activity.pppChildView, f);
        });
        // The listener is removed right after the first layout, so the scaling is applied only
        // once.
        this.listener.activity.circleOut.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
