/*
 * Runnable that makes a ToothCameraActivity's auto-guide view visible and sets its HTML text for a
 * tooth capture step, with the _blue variant picked by the activity's boolean flag. Steps 0 and 1
 * share one text. It differs from ToothHintAltTask only in the strings for steps 0–1 and step 3.
 */
package com.cyvizo.pet.activity.check;

import com.cyvizo.pet.R;

import android.view.View;
import app.util.AnimationActivity;

/* Shows the guide text for the current tooth capture step. */
public final class ToothHintTask implements Runnable {

    public final int step;
    public final ToothCameraActivity activity;

    public ToothHintTask(ToothCameraActivity activity, int step) {
        this.activity = activity;
        this.step = step;
    }

    @Override
    public final void run() {
        // The view becomes visible even when the step is outside 0 to 3, and in that case its
        // existing text is left in place.
        this.activity.autoGuideView.setVisibility(View.VISIBLE);
        if (step == 0 || step == 1) {
            AnimationActivity.setHtmlText(activity.autoGuideView, activity.isSamsung ? activity.getResources().getString(R.string.auto_camera2_1_tooth_blue) : activity.getResources().getString(R.string.auto_camera2_1_tooth));
        } else if (step == 2) {
            AnimationActivity.setHtmlText(activity.autoGuideView, activity.isSamsung ? activity.getResources().getString(R.string.auto_camera2_3_tooth_blue) : activity.getResources().getString(R.string.auto_camera2_3_tooth));
        } else if (step == 3) {
            AnimationActivity.setHtmlText(activity.autoGuideView, activity.isSamsung ? activity.getResources().getString(R.string.auto_camera2_4_1_tooth_blue) : activity.getResources().getString(R.string.auto_camera2_4_1_tooth));
        }
    }
}
