package com.cyvizo.pet.vet.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import gesture.DragState;
import gesture.GestureManager;
import refresh.RefreshLayout;

/**
 * A pull-to-refresh container: while a finger drags down, its content follows the finger, and
 * goes back when the finger lifts.
 */
public class FPullToRefreshView extends RefreshLayout {
    public final GestureManager gestureManager = new GestureManager();
    public final PullToRefreshScrollTask scrollTask = new PullToRefreshScrollTask(this);

    public FPullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureManager.addListener(new PullToRefreshListener(this));
    }

    public GestureManager getGestureManager() {
        return gestureManager;
    }

    /**
     * Interception calls onTouchEvent, so the start point is recorded on DOWN even while the
     * content keeps the touch.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // A tap goes to the content: the touch is taken only once a drag downwards has begun.
        return onTouchEvent(event) && event.getActionMasked() == MotionEvent.ACTION_MOVE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The drag state is created on first touch and lives in gestureManager, so its listeners
        // see the same values.
        if (gestureManager.dragState == null) {
            gestureManager.dragState = new DragState();
        }
        DragState dragState = gestureManager.dragState;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on DOWN makes the later MOVE and UP events come to this view.
                dragState.start = event.getY();
                dragState.current = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                dragState.current = event.getY();
                // Only downward motion counts. For example, start 100 and current 140 is a 40 px
                // pull. An upward move returns false.
                if (dragState.current > dragState.start) {
                    scrollTask.run();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            // CANCEL is included so the content also goes back when the gesture is taken away.
            case MotionEvent.ACTION_CANCEL:
                // On release the content goes back.
                scrollToOffset(0, false);
                break;
        }
        return false;
    }
}
