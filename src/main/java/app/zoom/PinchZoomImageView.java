package app.zoom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * An ImageView the user zooms and pans: two fingers scale about their centre, one finger pans
 * within the image, a double tap zooms in or back, a fling glides. The drawable is fitted to the
 * view (the inner matrix) and imageMatrix holds the user's zoom and pan on top of it.
 */
public class PinchZoomImageView extends ImageView {
    /**
     * mode: 0 no finger down, 1 one finger, 2 two fingers.
     */
    public int mode = 0;
    public View.OnClickListener clickListener;
    public View.OnLongClickListener longClickListener;
    public ValueAnimator animator;
    public FlingAnimator flingAnimator;
    public final Matrix imageMatrix = new Matrix();
    public final GestureDetector gestureDetector;
    public float lastX;
    public float lastY;
    public float lastSpan;

    public PinchZoomImageView(Context context) {
        super(context);
        // Only the MATRIX scale type makes the view draw through setImageMatrix; the other types
        // ignore it.
        setScaleType(ScaleType.MATRIX);
        gestureDetector = new GestureDetector(context, new ZoomGestureListener(this));
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // Kept here and not passed to the superclass. onTouchEvent below never calls super, so the
        // superclass's click handling would not run.
        clickListener = l;
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener l) {
        longClickListener = l;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The zoom of a former image does not carry over to a new one.
        if (imageMatrix != null) {
            imageMatrix.reset();
            updateMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    public boolean isReady() {
        Drawable drawable = getDrawable();
        // A drawable without a size, such as a colour reporting -1, or an unmeasured view gives
        // nothing to fit. The matrix then stays identity.
        return drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && getWidth() > 0 && getHeight() > 0;
    }

    /**
     * The matrix that fits the drawable, centred, into the view.
     */
    public Matrix getInnerMatrix(Matrix matrix) {
        matrix.reset();
        if (isReady()) {
            RectF source = (RectF) MatrixUtils.rectPool.acquire();
            RectF target = (RectF) MatrixUtils.rectPool.acquire();
            source.set(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
            target.set(0, 0, getWidth(), getHeight());
            // CENTER fits the whole image and keeps its aspect. For example, 1000x500 in a 500x500
            // view scales by 0.5 to 500x250 and shifts it down 125.
            matrix.setRectToRect(source, target, Matrix.ScaleToFit.CENTER);
            MatrixUtils.rectPool.release(target);
            MatrixUtils.rectPool.release(source);
        }
        return matrix;
    }

    public float getMaxScale() {
        return 4.0F;
    }

    /**
     * Shows the drawable through the inner matrix followed by imageMatrix.
     */
    public void updateMatrix() {
        Matrix matrix = (Matrix) MatrixUtils.matrixPool.acquire();
        getInnerMatrix(matrix);
        // The inner fit is applied first and the user's zoom and pan after it, so imageMatrix
        // works in view pixels.
        matrix.postConcat(imageMatrix);
        setImageMatrix(matrix);
        MatrixUtils.matrixPool.release(matrix);
    }

    public void cancelAnimators() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (flingAnimator != null) {
            flingAnimator.cancel();
            flingAnimator = null;
        }
    }

    /**
     * Pans the image by up to dx, dy, no further than its edges; false when it could not move.
     */
    public boolean scrollBy(float dx, float dy) {
        if (!isReady()) {
            return false;
        }
        // currentBound hands over a pooled rect; it goes back to the pool once both limits are
        // read.
        RectF bound = currentBound();
        float width = getWidth();
        float height = getHeight();
        dx = limit(dx, bound.left, bound.right, width);
        dy = limit(dy, bound.top, bound.bottom, height);
        MatrixUtils.rectPool.release(bound);
        if (dx == 0 && dy == 0) {
            return false;
        }
        imageMatrix.postTranslate(dx, dy);
        updateMatrix();
        invalidate();
        return true;
    }

    private static float limit(float delta, float start, float end, float size) {
        // If the image spans no more than the view on this axis, it cannot pan on that axis.
        if (end - start <= size) {
            return 0;
        }
        // Moving towards the end may go on until the start edge reaches 0, and the other way.
        return delta > 0 ? Math.min(delta, -start) : Math.max(delta, size - end);
    }

    private RectF currentBound() {
        Matrix matrix = (Matrix) MatrixUtils.matrixPool.acquire();
        getInnerMatrix(matrix);
        matrix.postConcat(imageMatrix);
        RectF bound = (RectF) MatrixUtils.rectPool.acquire();
        bound.set(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        matrix.mapRect(bound);
        MatrixUtils.matrixPool.release(matrix);
        return bound;
    }

    /**
     * The shift along one side that keeps the image's span start..end in a view of the given
     * size: a side smaller than the view is centered; a larger one shifts only to close a gap at
     * an edge.
     */
    public static float fitShift(float start, float end, float size) {
        // For example, span 100..300 in a view of 500 shifts by 50 to sit at 150..350. Span
        // 50..800 shifts by -50 to close the left gap.
        if (end - start < size) {
            return size / 2.0F - (end + start) / 2.0F;
        } else if (start > 0.0F) {
            return -start;
        } else if (end < size) {
            return size - end;
        }
        return 0.0F;
    }

    /**
     * Scales imageMatrix by ratio about (x, y), keeping the shown scale between the fitted scale
     * and the larger of it and getMaxScale(), and the image in bounds as fitShift says.
     */
    public void scaleBy(float ratio, float x, float y) {
        Matrix inner = (Matrix) MatrixUtils.matrixPool.acquire();
        // Both axes are always scaled by the same factor, so the first scale component is enough.
        float innerScale = MatrixUtils.getScale(getInnerMatrix(inner))[0];
        MatrixUtils.matrixPool.release(inner);
        float current = innerScale * MatrixUtils.getScale(imageMatrix)[0];
        // For example, with innerScale 0.5 and current 2, ratio 3 is capped at 4 and ratio 0.1 is
        // raised to 0.5. An innerScale above 4 fixes the scale at innerScale.
        float target = Math.max(innerScale, Math.min(current * ratio, Math.max(getMaxScale(), innerScale)));
        imageMatrix.postScale(target / current, target / current, x, y);
        RectF bound = currentBound();
        // Scaling about the fingers can pull an edge inward; this shift puts the image back in
        // bounds.
        imageMatrix.postTranslate(fitShift(bound.left, bound.right, getWidth()), fitShift(bound.top, bound.bottom, getHeight()));
        MatrixUtils.rectPool.release(bound);
        updateMatrix();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The mode is set before the detector sees the event: a double tap comes with a finger
        // down (1), a fling with the last finger up (0).
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops a running fling, so the finger takes over at once.
                if (flingAnimator != null) {
                    flingAnimator.cancel();
                    flingAnimator = null;
                }
                mode = 1;
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mode = 2;
                lastSpan = span(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves are ignored while the other animator runs, so a finger cannot fight it.
                if (animator != null && animator.isRunning()) {
                    break;
                }
                // The pointer count check matters because getX(1) throws when only one pointer is
                // left.
                if (mode == 2 && event.getPointerCount() > 1 && isReady()) {
                    float span = span(event);
                    // A span of 0 means both fingers were at one point; skipping it avoids
                    // dividing by zero.
                    if (lastSpan > 0) {
                        // Scales about the midpoint of the first two pointers.
                        scaleBy(span / lastSpan, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    }
                    lastSpan = span;
                } else if (mode == 1) {
                    scrollBy(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays goes on panning from where it is.
                mode = 1;
                // Skips the lifted pointer's index. If index 0 lifts, the remaining finger is at
                // index 1.
                int stay = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(stay);
                lastY = event.getY(stay);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = 0;
                break;
        }
        // Zoomed in (beyond a rounding step) or pinched, the move pans or scales the image
        // instead of paging the parent.
        if (getParent() != null && (mode == 2 || MatrixUtils.getScale(imageMatrix)[0] > 1.001F)) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        gestureDetector.onTouchEvent(event);
        // Always consumed, so this view receives the rest of the gesture, including moves and the
        // final up.
        return true;
    }

    private static float span(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Stops the animations and lets go of the image and the listeners.
     */
    public void release() {
        cancelAnimators();
        clickListener = null;
        longClickListener = null;
        // Goes through the override above, so imageMatrix is also reset.
        setImageDrawable(null);
    }
}
