/*
 * Moves the tooth camera guide from step 2 to step 3. It chooses the speech bubble and "check
 * again" images by language, shows step 3's layout, hides step 2 and starts step 3's hand
 * animation looping.
 */
package com.cyvizo.pet.activity.check;

import android.view.View;
import android.widget.ImageView;

import com.airbnb.lottie.LottieDrawable;
import com.cyvizo.pet.R;

public final class ToothCameraBubbleRunnable implements Runnable {
  public final ToothCameraActivity activity;
  public final String loadingText;
  public final ImageView bubbleEdit;
  public final ImageView checkAgain;
  public ToothCameraBubbleRunnable(ToothCameraActivity activity, String loadingText, ImageView bubbleEdit, ImageView checkAgain) {
    this.activity = activity;
    this.loadingText = loadingText;
    this.bubbleEdit = bubbleEdit;
    this.checkAgain = checkAgain;
  }

  @Override
  public final void run() {
    // Text containing "ko" or "KO" counts as Korean. On that path the bubble changes only when
    // isSamsung is set, and the "check again" image is left unchanged.
    if(loadingText.contains("ko") || loadingText.contains("KO")) {
      if(activity.isSamsung) {
        bubbleEdit.setBackgroundResource(R.drawable.bubble_edit_blue);
      }
    } else {
      bubbleEdit.setBackgroundResource(R.drawable.bubble_edit_en);
      checkAgain.setBackgroundResource(R.drawable.common_check_again_en);
    }

    // Step 3 becomes visible before step 2 is hidden, so at no moment are both guide layouts
    // hidden.
    activity.guideTooth3Layout.setVisibility(View.VISIBLE);
    if(activity.handLoading2.isAnimating()) {
      activity.handLoading2.clearAnimation();
    }
    activity.guideTooth2Layout.setVisibility(View.GONE);
    // The step 3 animation repeats with no end until something else stops it.
    activity.handLoading3.setRepeatCount(LottieDrawable.INFINITE);
    activity.handLoading3.playAnimation();
  }
}
