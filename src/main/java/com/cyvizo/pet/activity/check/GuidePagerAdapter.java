/*
 * Supplies the two fragments of the guide pager and picks the fragment set from the hosting
 * GuideActivity's loadType. It passes along petType and the korean flag where a page takes them,
 * and it reads them at creation time, so they must already be set on the activity.
 */
package com.cyvizo.pet.activity.check;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.guide.EyeGuidePageOne;
import app.guide.EyeGuidePageTwo;
import app.guide.JointGuidePageOne;
import app.guide.JointGuidePageTwo;
import app.guide.SkinGuideFragment;
import app.guide.SkinGuidePageOne;
import app.guide.ToothOneFragment;
import app.guide.ToothTwoFragment;

public final class GuidePagerAdapter extends FragmentStateAdapter {
  public final GuideActivity activity;
  public GuidePagerAdapter(GuideActivity activity, FragmentActivity fragment) {
    super(fragment);
    this.activity = activity;
  }

  @Override
  public int getItemCount() {
    // The count is fixed at two, which matches the two tabs in GuideActivity.
    return 2;
  }

  @Override
  public Fragment createFragment(int position) {
    Fragment page;
    // Position 1 gives the second page, and any other position gives the first.
    if (activity.loadType.equals("EYE")) {
      page = position == 1 ? new EyeGuidePageTwo(activity.petType) : new EyeGuidePageOne(activity.petType, activity.korean);

    } else if (activity.loadType.equals("SKIN")) {
      page = position == 1 ? new SkinGuideFragment() : new SkinGuidePageOne(activity.korean);

    } else if (activity.loadType.equals("JOINT")) {
      page = position == 1 ? new JointGuidePageTwo(activity.korean) : new JointGuidePageOne();

    } else {
      page = position == 1 ? new ToothTwoFragment(activity.petType) : new ToothOneFragment(activity.petType,activity.korean);

    }
    return page;
  }
}
