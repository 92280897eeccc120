package com.cyvizo.pet.activity.check;

import android.view.ViewTreeObserver;

import app.util.AnimationActivity;

/**
 * One-shot listener that scales pppChildView once circleOut has a measured width.
 */
public final class LayoutWidthListener2 implements ViewTreeObserver.OnGlobalLayoutListener {
	public final ToothCameraLayoutListener holder;

	public LayoutWidthListener2(ToothCameraLayoutListener holder) {
		this.holder = holder;
	}

	@Override
	public final void onGlobalLayout() {
		holder.activity.runOnUiThread(() -> {
			holder.activity.circleOutWidth = holder.activity.circleOut.getWidth();
			// Scale is 70% of scaleBaseWidth relative to the circle width, e.g. 700 * 0.7 / 490 =
			// 1.0; a width of zero gives an infinite float rather than an exception.
			AnimationActivity.scaleLayout(holder.activity.pppChildView, ((holder.activity.scaleBaseWidth * 0.7f) / holder.activity.circleOutWidth));
		});
		// Removed right after the first layout so the scale is worked out only once.
		holder.activity.circleOut.getViewTreeObserver().removeOnGlobalLayoutListener(this);
	}
}
