/*
 * Opens the joint guide from the knee screen and expects a result back through the activity's
 * startForResult launcher. It uses GuideWebActivity when KneeActivity has a guideUrl, and
 * otherwise the native GuideActivity with joint pages.
 */
package com.cyvizo.pet.activity.check;

import android.content.Intent;
import android.view.View;

public final class KneeGuideClickListener implements View.OnClickListener {
  public final KneeActivity activity;
  public KneeGuideClickListener(KneeActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    // A hidden guide button ignores clicks, even though the listener is still attached.
    if(activity.guide_btn.getVisibility() == View.INVISIBLE) {
      return;
    }
    // The flag is set before launching, so the activity can tell that the guide was opened.
    activity.goToSecondGuide = true;
    Intent intent;
    if(activity.guideUrl == null) {
      intent = new Intent(activity, GuideActivity.class);
      intent.putExtra("petType",activity.petType);
      intent.putExtra("loadType","JOINT");
    } else {
      intent = new Intent(activity, GuideWebActivity.class);
      intent.putExtra("guideUrl",activity.guideUrl);
    }
    activity.startForResult.launch(intent);
  }
}
