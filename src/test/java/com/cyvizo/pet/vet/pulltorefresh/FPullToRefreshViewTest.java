package com.cyvizo.pet.vet.pulltorefresh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FPullToRefreshViewTest {

    @Test
    public void theContentFollowsADragDown() {
        FPullToRefreshView view = new FPullToRefreshView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().build());
        View content = new View(RuntimeEnvironment.getApplication());
        view.addView(content);

        // obtain's arguments: down time, event time, action, x, y, meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20.2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 16, MotionEvent.ACTION_MOVE, 10, 130.7f, 0));
        shadowOf(Looper.getMainLooper()).idle();

        // 130.7 - 20.2 is truncated to 110.
        assertEquals(110f, content.getTranslationY(), 0f);
        assertEquals(1, view.getGestureManager().listeners.size());
    }

    @Test
    public void aTapReachesTheContentAndAPulledContentGoesBackOnRelease() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FPullToRefreshView view = new FPullToRefreshView(activity, Robolectric.buildAttributeSet().build());
        LinearLayout content = new LinearLayout(activity);
        Button button = new Button(activity);
        int[] clicks = {0};
        button.setOnClickListener(v -> clicks[0]++);
        content.addView(button, 200, 100);
        view.addView(content);
        // Attaching the view to a window lays out the button at 200 × 100 in the top left, so (50,
        // 50) lands on it.
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();

        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 50, 50, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, clicks[0]);

        // A pull that starts on the button moves the content and clicks nothing.
        view.dispatchTouchEvent(MotionEvent.obtain(100, 100, MotionEvent.ACTION_DOWN, 50, 50, 0));
        // 290 − 50 = 240, a whole number, so no truncation shows here.
        view.dispatchTouchEvent(MotionEvent.obtain(100, 150, MotionEvent.ACTION_MOVE, 50, 290, 0));
        assertEquals(240f, content.getTranslationY(), 0f);
        view.dispatchTouchEvent(MotionEvent.obtain(100, 200, MotionEvent.ACTION_UP, 50, 290, 0));
        // One second covers the animation back to 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0f, content.getTranslationY(), 0f);
        // Still 1: the up that ends a pull clicks nothing.
        assertEquals(1, clicks[0]);
    }
}
