/*
 * Exercises PinchZoomImageView's double-tap zoom, edge-limited scrolling and fling decay by
 * feeding it synthetic MotionEvents and reading its image matrix. setUp lays out a 200 x 100 view
 * that holds a 100 x 50 bitmap, so every scale and translation check is measured against that
 * fitted state. After each gesture the main looper is advanced so that posted animations finish
 * before the matrix is read.
 */
package app.zoom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PinchZoomImageViewTest {
    private PinchZoomImageView view;

    @Before
    public void setUp() {
        view = new PinchZoomImageView(RuntimeEnvironment.getApplication());
        // A 100 x 50 image fitted into a 200 x 100 view: the fitted scale is 2.
        view.setImageDrawable(new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(),
                Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888)));
        view.layout(0, 0, 200, 100);
    }

    private float shownScale() {
        // The first scale value of imageMatrix is multiplied by the fitted 2. The tests therefore
        // expect 2 with no zoom and 4 after one double tap.
        return 2 * MatrixUtils.getScale(view.imageMatrix)[0];
    }

    private void doubleTap(float x, float y) {
        // Two 50 ms presses at the same point, 150 ms apart, fall inside the platform's double-tap
        // window. The 500 ms of looper time afterwards lets the zoom animation complete.
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        view.onTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void doubleTapZoomsInAndASecondZoomsBack() {
        doubleTap(100, 50);
        assertEquals(4f, shownScale(), 0.01f);
        doubleTap(100, 50);
        assertEquals(2f, shownScale(), 0.01f);
    }

    @Test
    public void scrollStopsAtTheImageEdge() {
        // At the fitted scale the image exactly fills the view's width, so there is nothing to
        // scroll and scrollBy returns false.
        assertFalse(view.scrollBy(10f, 0f));
        doubleTap(100, 50);
        // Zoomed twice, the 200 px wide image shows 100 px either side of the centre.
        assertTrue(view.scrollBy(500f, 0f));
        // The 500 px request is clamped, so the left edge stops at the view's left (0). A further
        // positive move then returns false, and a move back by 10 returns true.
        assertEquals(0f, currentLeft(), 0.01f);
        assertFalse(view.scrollBy(10f, 0f));
        assertTrue(view.scrollBy(-10f, 0f));
    }

    private float currentLeft() {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        // Index 2 of the matrix values is the x translation, which is the image's left edge in
        // view pixels.
        return values[2];
    }

    @Test
    public void aFlingDecaysAndStops() {
        doubleTap(100, 50);
        // The fling is attached by hand with starting values 0 and 5, and velocity[1] is read back
        // as the vertical one. After the double tap the 200 px tall image is centred in the 100 px
        // view, so its top starts at -50.
        FlingAnimator fling = new FlingAnimator(view, 0, 5);
        view.flingAnimator = fling;
        fling.start();
        // Two seconds of looper time lets the decaying velocity fall below 1 and the animator
        // stop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertFalse(fling.isRunning());
        assertTrue(Math.abs(fling.velocity[1]) < 1f);
        // From 50 px above the edge, 5 + 4.5 + 4.05 + ... moves it about 41 px down.
        assertEquals(-9.3f, currentTop(), 1f);
    }

    private float currentTop() {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        // Index 5 of the matrix values is the y translation, which is the image's top edge.
        return values[5];
    }
}
