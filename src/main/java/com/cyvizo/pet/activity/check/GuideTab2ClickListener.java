/*
 * Handles a click on the second guide tab: it styles that tab as selected, styles the first as
 * unselected, and moves the shared pager to page 1.
 */
package com.cyvizo.pet.activity.check;

import android.graphics.Color;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

public final class GuideTab2ClickListener implements View.OnClickListener {
  public final GuideActivity activity;
  public final ViewPager2 pager;
  public GuideTab2ClickListener(GuideActivity activity, ViewPager2 pager) {
    this.activity = activity;
    this.pager = pager;
  }

  @Override
  public final void onClick(View view) {
    // These colours and visibilities mirror GuideTab1ClickListener with the roles swapped, so a
    // change to one should be made in both.
    activity.tab1Text.setTextColor(Color.parseColor("#b4b4b4"));
    activity.tab2Text.setTextColor(Color.parseColor("#191919"));
    activity.underline1.setVisibility(View.GONE);
    activity.underline2.setVisibility(View.VISIBLE);
    pager.setCurrentItem(1);
  }
}
