/*
 * Handles a click on the first guide tab: it styles that tab as selected, styles the second as
 * unselected, and moves the shared pager to page 0.
 */
package com.cyvizo.pet.activity.check;

import android.graphics.Color;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

public final class GuideTab1ClickListener implements View.OnClickListener {
  public final GuideActivity activity;
  public final ViewPager2 pager;
  public GuideTab1ClickListener(GuideActivity activity, ViewPager2 pager) {
    this.activity = activity;
    this.pager = pager;
  }

  @Override
  public final void onClick(View view) {
    // The selected tab gets the dark colour and the other tab the grey one, and only the selected
    // tab's underline stays in the layout.
    activity.tab1Text.setTextColor(Color.parseColor("#191919"));
    activity.tab2Text.setTextColor(Color.parseColor("#b4b4b4"));
    activity.underline1.setVisibility(View.VISIBLE);
    activity.underline2.setVisibility(View.GONE);
    pager.setCurrentItem(0);
  }
}
