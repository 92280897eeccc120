/*
 * Runs once after circleOut is laid out. It computes a scale factor that maps circleOut's width to
 * 70% of the scaleBaseWidth recorded by EyeLayoutListener, applies it to pppChild, and then
 * unregisters itself.
 */
package com.cyvizo.pet.activity.check;

import android.view.ViewTreeObserver;

import app.util.AnimationActivity;

public final class LayoutWidthListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final EyeLayoutListener owner;

    public LayoutWidthListener(EyeLayoutListener eyeLayoutListener) {
        owner = eyeLayoutListener;
    }

    @Override
    public final void onGlobalLayout() {
        owner.activity.runOnUiThread(() -> {
            owner.activity.circleOutWidth = owner.activity.circleOut.getWidth();
            // Example: scaleBaseWidth 1000 and circleOutWidth 500 give 1000 * 0.7 / 500 = 1.4. A
            // circleOutWidth of 0 gives an infinite float instead of an exception.
            final float targetScale = ((float) owner.activity.scaleBaseWidth * 0.7f / (float) owner.activity.circleOutWidth);
            AnimationActivity.scaleLayout(owner.activity.pppChild, targetScale);
        });
        owner.activity.circleOut.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
