/*
 * Animates a PinchZoomImageView's imageMatrix from one matrix to another over 200 ms by blending
 * their nine values with the animated fraction, then updating and redrawing the view on each
 * frame.
 */
package app.zoom;

import android.animation.ValueAnimator;
import android.graphics.Matrix;

public final class MatrixAnimator extends ValueAnimator implements ValueAnimator.AnimatorUpdateListener {

    public final PinchZoomImageView view;
    public final float[] startValues = new float[9];
    public final float[] endValues = new float[9];
    public final float[] currentValues = new float[9];

    public MatrixAnimator(PinchZoomImageView targetView, Matrix startMatrix, Matrix endMatrix) {
        this.view = targetView;
        setFloatValues(0.0F, 1.0F);
        setDuration(200L);
        addUpdateListener(this);
        // The values are copied now, so the caller may reuse or pool both matrices once the
        // constructor returns.
        startMatrix.getValues(this.startValues);
        endMatrix.getValues(this.endValues);
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        float fraction = (Float) animation.getAnimatedValue();
        // 要 0-8, 不含 9
        for (int i = 0; i < 9; i++) {
            // Example: a scale entry going from 1 to 4 is 2.5 at fraction 0.5.
            currentValues[i] = (endValues[i] - startValues[i]) * fraction + startValues[i];
        }
        view.imageMatrix.setValues(currentValues);
        view.updateMatrix();
        view.invalidate();
    }
}
