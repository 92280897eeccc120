/*
 * Drives a ToothCameraActivity's page-indicator dots as a ViewPager page listener. Only page
 * selection is handled; scroll events are ignored. On each selection it swaps the on and off dots
 * at once, then runs a timed flash on that page's first and second dot views through the
 * activity's handler.
 */
package com.cyvizo.pet.activity.check;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.viewpager.widget.ViewPager;

import com.cyvizo.pet.R;

public final class TabPageChangeListener implements ViewPager.OnPageChangeListener {
	public final ToothCameraActivity activity;

	public TabPageChangeListener(ToothCameraActivity activity) {
		this.activity = activity;
	}


	@Override
	public final void onPageScrolled(int i, float v, int i1) {
	}

	@Override
	public final void onPageSelected(int pagePos) {
		// The flash starts 500 ms after selection and is removed at 3200 ms, about 2.7 s on
		// screen. pagePos is captured, so each selection hides only its own page's dots, even if
		// another page is picked meanwhile.
		activity.handler.postDelayed(() -> {
			// A finishing activity's views are left untouched.
			if (activity.isFinishing()) {
				return;
			}

			// One Animation object is started on both dot views.
			Animation mAnimation = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.alpha2);
			activity.dotFirstViews[pagePos].startAnimation(mAnimation);
			activity.dotFirstViews[pagePos].setVisibility(View.VISIBLE);
			activity.dotSecondViews[pagePos].startAnimation(mAnimation);
			activity.dotSecondViews[pagePos].setVisibility(View.VISIBLE);
		}, 500L);

		activity.handler.postDelayed(() -> {
			if (activity.isFinishing()) {
				return;
			}

			activity.dotFirstViews[pagePos].setVisibility(View.GONE);
			activity.dotFirstViews[pagePos].clearAnimation();
			activity.dotSecondViews[pagePos].setVisibility(View.GONE);
			activity.dotSecondViews[pagePos].clearAnimation();
		}, 3200L);

		if (activity.dotOffViews.length > 0) {
			// dotOnViews is indexed by the same counter, so it must be at least as long as
			// dotOffViews. For example, selecting page 1 of three shows on-dot 1 and off-dots 0
			// and 2.
			for (int i = 0; i < activity.dotOffViews.length; i++) {
				if(i == pagePos) {
					activity.dotOnViews[i].setVisibility(View.VISIBLE);
					activity.dotOffViews[i].setVisibility(View.GONE);
				} else {
					activity.dotOnViews[i].setVisibility(View.GONE);
					activity.dotOffViews[i].setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public final void onPageScrollStateChanged(int i) {
	}
}
