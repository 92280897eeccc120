/*
 * Shows the layout only while an animation runs: visible at start and gone at end, so it takes no
 * space afterwards. Repeats change nothing, and an infinitely repeating animation never reaches
 * the end.
 */
package app.util;

import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

public final class VisibilityAnimationListener implements Animation.AnimationListener {

    public final FrameLayout layout;

    public VisibilityAnimationListener(FrameLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        layout.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        layout.setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
        //Empty method
    }
}
