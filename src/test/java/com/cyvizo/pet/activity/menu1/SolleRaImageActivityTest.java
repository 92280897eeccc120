package com.cyvizo.pet.activity.menu1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.cyvizo.pet.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.zoom.PinchZoomImageView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SolleRaImageActivityTest {

    @Before
    public void captureEarAndFoot() throws IOException {
        // Picasso.get() takes its context from PicassoProvider, which must be set up before the
        // activity loads its pages.
        Robolectric.setupContentProvider(PicassoProvider.class);
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir("skin");
        // Only the files' presence matters to these tests; firstPage supplies the picture a page
        // shows.
        Files.write(new File(dir, "ear.png").toPath(), new byte[]{1});
        Files.write(new File(dir, "foot.png").toPath(), new byte[]{2});
    }

    private SolleRaImageActivity start() {
        // What SkinCameraActivity sends when ear and foot are captured and selected.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SolleRaImageActivity.class)
                .putExtra("imageCount", 2).putExtra("position", 0).putExtra("orientation", "ear")
                .putExtra("isfile", new boolean[]{true, false, true, false});
        // Four flags for four parts; the two set ones match imageCount 2, and position 0 opens on
        // the first of them.
        SolleRaImageActivity activity = Robolectric.buildActivity(SolleRaImageActivity.class, intent).setup().get();
        // Lets the pager's posted layout and page loading run before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void pagesThroughTheCapturedPartsAndClosesCancelled() {
        SolleRaImageActivity activity = start();
        assertEquals("1/2", activity.countText.getText().toString());
        assertEquals(2, activity.viewPager.getAdapter().getCount());

        activity.viewPager.setCurrentItem(1);
        assertEquals("2/2", activity.countText.getText().toString());

        activity.closeButton.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void deleteClearsTheShownPartOnly() {
        SolleRaImageActivity activity = start();
        activity.findViewById(R.id.sollera_delete).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Deleting on the first page clears its flag only: {true, false, true, false} becomes
        // {false, false, true, false}.
        assertArrayEquals(new boolean[]{false, false, true, false},
                shadowOf(activity).getResultIntent().getBooleanArrayExtra("isfile"));
    }

    /**
     * The first page with a 400 x 200 picture, fitted to the pager's width (scale 0.8).
     */
    private static PinchZoomImageView firstPage(SolleRaImageActivity activity) {
        PinchZoomImageView page = (PinchZoomImageView) activity.viewPager.getChildAt(0);
        // Picasso's own load of the page finishes on its thread at no fixed time; it would
        // replace this picture mid-test.
        Picasso.get().cancelRequest(page);
        // 400 px wide in a 320 px page is the 0.8 fit; the picture shows at 320 × 160.
        page.setImageDrawable(new BitmapDrawable(activity.getResources(),
                Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)));
        return page;
    }

    /**
     * Event times start at now and only go up, 50 ms a step, so taps and flings see real gaps.
     */
    private long time = SystemClock.uptimeMillis();
    private long downTime;

    /**
     * Sends the pager one event, 50 ms after the last, with fingers at x0, y0, x1, y1 ...
     */
    private void send(ViewPager pager, int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        time += 50;
        if (action == MotionEvent.ACTION_DOWN) {
            // Every event of a gesture shares the time of its first down.
            downTime = time;
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(downTime, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private void doubleTap(ViewPager pager) {
        // Down to down is 100 ms, well inside Android's 300 ms double-tap timeout.
        for (int i = 0; i < 2; i++) {
            send(pager, MotionEvent.ACTION_DOWN, 160, 100);
            send(pager, MotionEvent.ACTION_UP, 160, 100);
        }
        // The wait lets the zoom finish and the tap timeouts pass, so the next gesture starts
        // fresh.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void swipeLeft(ViewPager pager) {
        send(pager, MotionEvent.ACTION_DOWN, 260, 100);
        // Moves to 210, 160, 110 and 60: 200 px left in 50 px steps, 50 ms apart.
        for (int x = 210; x >= 60; x -= 50) {
            send(pager, MotionEvent.ACTION_MOVE, x, 100);
        }
        send(pager, MotionEvent.ACTION_UP, 60, 100);
    }

    private static float[] values(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

    @Test
    public void aPinchInAboutAnOffCentrePointEndsCentredAtTheFittedSize() {
        SolleRaImageActivity activity = start();
        PinchZoomImageView page = firstPage(activity);
        doubleTap(activity.viewPager);

        // Two fingers about (60, 100) close from 100 px apart to 20: back to the fitted scale.
        send(activity.viewPager, MotionEvent.ACTION_DOWN, 60, 50);
        // The second finger's index, 1, goes in the action's pointer-index bits.
        send(activity.viewPager, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 60, 50, 60, 150);
        send(activity.viewPager, MotionEvent.ACTION_MOVE, 60, 90, 60, 110);

        // The user's matrix is back to none: the fitted image fills the width and is centred.
        float[] user = values(page.imageMatrix);
        // Scale 1 here is on top of the 0.8 fit; the pinch centre at x 60 leaves no offset.
        assertEquals(1f, user[Matrix.MSCALE_X], 0.001f);
        assertEquals(0f, user[Matrix.MTRANS_X], 0.01f);
        assertEquals(0f, user[Matrix.MTRANS_Y], 0.01f);
    }

    @Test
    public void zoomedInADragPansTheImageAndAtTheFittedSizeASwipePages() {
        SolleRaImageActivity activity = start();
        PinchZoomImageView page = firstPage(activity);
        doubleTap(activity.viewPager);
        // The image's left edge once zoomed, before the drag.
        float left = values(page.getImageMatrix())[Matrix.MTRANS_X];

        swipeLeft(activity.viewPager);
        // The image follows the whole 200 px drag (and its fling may carry it further).
        assertTrue(values(page.getImageMatrix())[Matrix.MTRANS_X] <= left - 200);
        // Zoomed, the drag went to the image: the pager neither paged nor scrolled.
        assertEquals(0, activity.viewPager.getCurrentItem());
        assertEquals(0, activity.viewPager.getScrollX());

        // The second double tap returns to the fitted size, where a swipe reaches the pager.
        doubleTap(activity.viewPager);
        swipeLeft(activity.viewPager);
        assertEquals(1, activity.viewPager.getCurrentItem());
    }
}
