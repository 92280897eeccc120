/*
 * Drives a fling by scrolling a PinchZoomImageView by a step on each animation frame and shrinking
 * that step by 10% each time. The huge duration only keeps frames coming; the animator cancels
 * itself once scrollBy returns false or the step's length falls below 1.
 */
package app.zoom;

import android.animation.ValueAnimator;

public final class FlingAnimator extends ValueAnimator implements ValueAnimator.AnimatorUpdateListener {

    public final PinchZoomImageView view;
    public final float[] velocity;

    public FlingAnimator(PinchZoomImageView pinchZoomImageView, float velocityX, float velocityY) {
        this.view = pinchZoomImageView;
        setFloatValues(0.0F, 1.0F);
        setDuration(1000000L);
        addUpdateListener(this);
        this.velocity = (new float[]{velocityX, velocityY});
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        boolean scrolled = view.scrollBy(velocity[0], velocity[1]);
        // Example: a step of (3, 4) has length 5, and after n frames 5 times 0.9 to the n, which
        // first drops below 1 at frame 16.
        velocity[0] = velocity[0] * 0.9F;
        velocity[1] = velocity[1] * 0.9F;
        float dx = 0.0F - velocity[0];
        float dy = 0.0F - velocity[1];
        // 无法继续滚动或速度衰减到 1 以下时停止
        if (!scrolled || (float) Math.sqrt(dy * dy + dx * dx) < 1.0F)
            animation.cancel();
    }
}
