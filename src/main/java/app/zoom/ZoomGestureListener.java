/*
 * Turns gestures on a PinchZoomImageView into actions: single tap and long press go to the view's
 * listeners, a double tap in mode 1 animates a zoom around the tapped point, and a fling in mode 0
 * starts a FlingAnimator. Both animated paths run only while view.animator is not running and the
 * view is ready, and they cancel the view's animators before storing the new one on the view.
 * Matrices and rects come from the shared pools in MatrixUtils and go back after use.
 */
package app.zoom;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;

public final class ZoomGestureListener extends GestureDetector.SimpleOnGestureListener {

    public final PinchZoomImageView view;

    public ZoomGestureListener(PinchZoomImageView pinchZoomImageView) {
        this.view = pinchZoomImageView;
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent event) {
        if (view.clickListener != null) {
            view.clickListener.onClick(view);
        }
        return true;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent e) {
        // A double tap is ignored while view.animator is running, so a zoom in progress is not
        // restarted.
        if (view.mode == 1 && (view.animator == null || !view.animator.isRunning())) {
            float x = e.getX();
            float y = e.getY();
            if (view.isReady()) {
                Matrix innerMatrix = (Matrix) MatrixUtils.matrixPool.acquire();
                view.getInnerMatrix(innerMatrix);
                float innerScale = MatrixUtils.getScale(innerMatrix)[0];
                // The on-screen scale is the scale getInnerMatrix writes times the scale of
                // imageMatrix.
                float currentScale = innerScale * MatrixUtils.getScale(view.imageMatrix)[0];
                float width = view.getWidth();
                float height = view.getHeight();
                float maxScale = view.getMaxScale();
                // 小于 4 倍时放大到 4 倍, 否则回到初始缩放, 并限制在 [innerScale, maxScale] 内
                float nextScale = currentScale < 4.0F ? 4.0F : innerScale;
                // Example: innerScale 0.5 and an imageMatrix scale of 2 give currentScale 1, so
                // nextScale is 4, cut to 3 if maxScale is 3; at currentScale 4.5 it goes back to
                // 0.5.
                if (nextScale > maxScale) nextScale = maxScale;
                if (nextScale < innerScale) nextScale = innerScale;

                // 动画结束时的矩阵: 以点击点缩放并移到视图中心
                Matrix animEnd = (Matrix) MatrixUtils.matrixPool.acquire();
                if (view.imageMatrix != null) animEnd.set(view.imageMatrix);
                // The ratio is relative to the current zoom, e.g. 3 for going from 1 to 3, and
                // pivoting on the tap keeps that point fixed before it is moved to the view
                // center.
                float ratio = nextScale / currentScale;
                animEnd.postScale(ratio, ratio, x, y);
                animEnd.postTranslate(width / 2.0F - x, height / 2.0F - y);

                // 计算图片最终边界, 修正越界的平移
                Matrix testMatrix = (Matrix) MatrixUtils.matrixPool.acquire();
                // The inner matrix followed by animEnd maps the drawable's intrinsic bounds to
                // where the image will sit in the view after the animation.
                testMatrix.set(innerMatrix);
                testMatrix.postConcat(animEnd);
                RectF testBound = (RectF) MatrixUtils.rectPool.acquire();
                testBound.set(0.0F, 0.0F, view.getDrawable().getIntrinsicWidth(), view.getDrawable().getIntrinsicHeight());
                testMatrix.mapRect(testBound);
                // fitShift for each axis, given the mapped edges and the view size, supplies the
                // translation that corrects the end matrix.
                animEnd.postTranslate(PinchZoomImageView.fitShift(testBound.left, testBound.right, width),
                        PinchZoomImageView.fitShift(testBound.top, testBound.bottom, height));

                // Stops any running animation, so only the new animator writes imageMatrix.
                view.cancelAnimators();
                MatrixAnimator matrixAnimator = new MatrixAnimator(view, view.imageMatrix, animEnd);
                view.animator = matrixAnimator;
                matrixAnimator.start();

                // animEnd can go back to the pool now because MatrixAnimator copied its values in
                // the constructor.
                MatrixUtils.rectPool.release(testBound);
                MatrixUtils.matrixPool.release(testMatrix);
                MatrixUtils.matrixPool.release(animEnd);
                MatrixUtils.matrixPool.release(innerMatrix);
            }
        }
        return true;
    }

    @Override
    public final void onLongPress(MotionEvent e) {
        if (view.longClickListener != null) {
            view.longClickListener.onLongClick(view);
        }
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A fling is handled only in mode 0, while double-tap zoom needs mode 1.
        if (view.mode == 0 && (view.animator == null || !view.animator.isRunning()) && view.isReady()) {
            view.cancelAnimators();
            // The fling velocity is divided by 60 to get the first per-frame step, e.g. 1200
            // becomes 20.
            FlingAnimator flingAnimator = new FlingAnimator(view, velocityX / 60.0F, velocityY / 60.0F);
            view.flingAnimator = flingAnimator;
            flingAnimator.start();
        }
        // The fling is reported as consumed even when it was ignored.
        return true;
    }
}
