/*
 * Keeps the guide screen's two tab headers in step with a ViewPager2. On each page selection it
 * makes one tab's text dark and shows its underline, and makes the other tab's text grey and hides
 * its underline; the scroll callbacks only defer to the base class.
 */
package com.cyvizo.pet.activity.check;

import android.graphics.Color;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

public final class GuidePageChangeListener extends ViewPager2.OnPageChangeCallback {
    public final GuideActivity activity;

    public GuidePageChangeListener(GuideActivity act) {
        this.activity = act;
    }

    @Override
    public final void onPageSelected(int position) {
        super.onPageSelected(position);
        // Only position 0 highlights the first tab. Every other position, including 2 or more,
        // highlights the second, so a third page would show the second tab as selected.
        if (position == 0) {
            activity.tab1Text.setTextColor(Color.parseColor("#191919"));
            activity.tab2Text.setTextColor(Color.parseColor("#b4b4b4"));
            activity.underline1.setVisibility(View.VISIBLE);
            activity.underline2.setVisibility(View.GONE);
        } else {
            activity.tab1Text.setTextColor(Color.parseColor("#b4b4b4"));
            activity.tab2Text.setTextColor(Color.parseColor("#191919"));
            activity.underline1.setVisibility(View.GONE);
            activity.underline2.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        super.onPageScrollStateChanged(state);
    }
}
