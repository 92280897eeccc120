/*
 * Skin camera counterpart of the eye pager listener. When a page is selected, it fades in that
 * page's pageDotsOn and pageDotsOff views after 500 ms, hides them after 3200 ms, and updates the
 * indicator dots. Scroll and scroll-state callbacks do nothing.
 */
package com.cyvizo.pet.activity.check;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.viewpager.widget.ViewPager;

import com.cyvizo.pet.R;

public final class SkinPageChangeListener implements ViewPager.OnPageChangeListener {
    public final SkinCameraActivity activity;

    public SkinPageChangeListener(SkinCameraActivity cameraActivity) {
        activity = cameraActivity;
    }

    @Override
    public final void onPageScrolled(final int position, float v, int scrollPosition) {

    }

    @Override
    public final void onPageSelected(final int position) {
        // Both delayed blocks capture position and still run if another page is selected in
        // between, so two pages' dots can animate at once. The isFinishing checks skip the view
        // work once the activity is closing.
        activity.handler.postDelayed(() -> {
            if (SkinPageChangeListener.this.activity.isFinishing()) {
                return;
            }
            // A fresh Animation is loaded in each callback, and the same instance is started on
            // both dot views, so they fade together.
            Animation alpAnim = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.alpha2);

            activity.pageDotsOn[position].startAnimation(alpAnim);
            activity.pageDotsOn[position].setVisibility(View.VISIBLE);
            activity.pageDotsOff[position].startAnimation(alpAnim);
            activity.pageDotsOff[position].setVisibility(View.VISIBLE);
        }, 500);
        activity.handler.postDelayed(() -> {
            if (SkinPageChangeListener.this.activity.isFinishing()) {
                return;
            }
            // The dots stay visible for about 3200 - 500 = 2700 ms. pageDotsOn and pageDotsOff
            // need an entry at position, or the posted block throws ArrayIndexOutOfBoundsException
            // on the UI thread.
            activity.pageDotsOn[position].setVisibility(View.GONE);
            activity.pageDotsOn[position].clearAnimation();
            activity.pageDotsOff[position].setVisibility(View.GONE);
            activity.pageDotsOff[position].clearAnimation();
        }, 3200);

        // Exactly one on-dot is visible, at the selected index, and every other index shows its
        // off-dot. indicatorDotsOn must be at least as long as indicatorDotsOff.
        if (activity.indicatorDotsOff.length > 0) {
            for (int idx = 0; idx < activity.indicatorDotsOff.length; idx++) {
                if (idx == position) {
                    activity.indicatorDotsOn[idx].setVisibility(View.VISIBLE);
                    activity.indicatorDotsOff[idx].setVisibility(View.GONE);
                } else {
                    activity.indicatorDotsOn[idx].setVisibility(View.GONE);
                    activity.indicatorDotsOff[idx].setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(final int position) {

    }
}
