package com.cyvizo.pet.vet.pulltorefresh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FPullToRefreshViewTest {

    @Test
    public void theContentFollowsADragDown() {
        FPullToRefreshView view = new FPullToRefreshView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().build());
        View content = new View(RuntimeEnvironment.getApplication());
        view.addView(content);

        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20.2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 16, MotionEvent.ACTION_MOVE, 10, 130.7f, 0));
        shadowOf(Looper.getMainLooper()).idle();

        // 130.7 - 20.2 is truncated to 110.
        assertEquals(110f, content.getTranslationY(), 0f);
        assertEquals(1, view.getGestureManager().listeners.size());
    }
}
