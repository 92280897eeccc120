/*
 * Reacts to a page change in the eye diagnosis pager. It runs the same timed dot animation that
 * DiagPagerAdapter starts for page 0, using the dot views that adapter stored for the new page. It
 * then updates the page indicator so that only the selected index shows its on-dot. Scroll
 * callbacks are ignored.
 */
package com.cyvizo.pet.activity.check;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.viewpager.widget.ViewPager;

import com.cyvizo.pet.R;

public final class EyePageChangeListener implements ViewPager.OnPageChangeListener {
    public final EyeCameraActivity activity;

    public EyePageChangeListener(EyeCameraActivity cameraActivity) {
        activity = cameraActivity;
    }

    @Override
    public final void onPageScrolled(int position, float v, int scrollPosition) {

    }

    @Override
    public final void onPageSelected(final int newPage) {
        // Each selection posts its own pair of delayed callbacks. If pages change quickly, the
        // earlier pairs still run, so the dots of several pages can be animating at the same time.
        activity.handler.postDelayed(() -> {
            if (activity.isFinishing()) {
                return;
            }
            Animation alpAnim = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.alpha2);

            activity.dotOn[newPage].startAnimation(alpAnim);
            activity.dotOn[newPage].setVisibility(View.VISIBLE);
            activity.dotOff[newPage].startAnimation(alpAnim);
            activity.dotOff[newPage].setVisibility(View.VISIBLE);
        }, 500);
        activity.handler.postDelayed(() -> {
            if (activity.isFinishing()) {
                return;
            }
            activity.dotOn[newPage].setVisibility(View.GONE);
            activity.dotOn[newPage].clearAnimation();
            activity.dotOff[newPage].setVisibility(View.GONE);
            activity.dotOff[newPage].clearAnimation();
        }, 3200);

        if (activity.dotOffViews.length > 0) {
            // The loop runs over dotOffViews.length, so dotOnViews must be at least that long. For
            // example, with three dots and newPage 1, index 1 shows its on-dot while indices 0 and
            // 2 show their off-dots.
            for (int idx = 0; idx < activity.dotOffViews.length; idx++) {
                if (idx == newPage) {
                    activity.dotOnViews[idx].setVisibility(View.VISIBLE);
                    activity.dotOffViews[idx].setVisibility(View.GONE);
                } else {
                    activity.dotOnViews[idx].setVisibility(View.GONE);
                    activity.dotOffViews[idx].setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(int i) {

    }
}
