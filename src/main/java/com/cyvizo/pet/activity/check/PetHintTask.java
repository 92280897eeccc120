/*
 * Runnable that makes a ToothCameraActivity's auto-guide view visible and sets its HTML text for
 * one capture step. The text is chosen by petType and by the step number given at construction.
 * For each step, the activity's boolean flag selects either the plain string or its _blue variant,
 * and AnimationActivity.setHtmlText applies the result.
 */
package com.cyvizo.pet.activity.check;

import com.cyvizo.pet.R;

import android.view.View;
import app.util.AnimationActivity;

/* Shows the guide text for the current capture step, depending on the pet type. */
public final class PetHintTask implements Runnable {

    public final int step;
    public final ToothCameraActivity activity;

    public PetHintTask(ToothCameraActivity activity, int step) {
        this.activity = activity;
        this.step = step;
    }

    @Override
    public final void run() {
        // The view is made visible before the step is matched, so a step outside 0 to 4 leaves the
        // view visible with whatever text it already had.
        this.activity.autoGuideView.setVisibility(View.VISIBLE);
        // Both pet types use the same four strings, but steps 3 and 4 are swapped. For "DOG", step
        // 3 shows the tooth text and step 4 repeats the step-0 text. For any other petType, step 3
        // repeats the step-0 text and step 4 shows the tooth text.
        if (this.activity.petType.equals("DOG")) {
            if (step == 0 || step == 4) {
                AnimationActivity.setHtmlText(activity.autoGuideView, activity.isSamsung ? activity.getResources().getString(R.string.auto_camera3_1_blue) : activity.getResources().getString(R.string.auto_camera3_1));
            } else if (step == 1) {
                AnimationActivity.setHtmlText(activity.autoGuideView, activity.isSamsung ? activity.getResources().getString(R.string.auto_camera4_3_mouth_blue) : activity.getResources().getString(R.string.auto_camera4_3_mouth));
            } else if (step == 2) {
                AnimationActivity.setHtmlText(activity.autoGuideView, activity.isSamsung ? activity.getResources().getString(R.string.auto_camera3_2_blue) : activity.getResources().getString(R.string.auto_camera3_2));
            } else if (step == 3) {
                AnimationActivity.setHtmlText(activity.autoGuideView, activity.isSamsung ? activity.getResources().getString(R.string.auto_camera3_4_tooth_blue) : activity.getResources().getString(R.string.auto_camera3_4_tooth));
            }
        } else {
            if (step == 0 || step == 3) {
                AnimationActivity.setHtmlText(activity.autoGuideView, activity.isSamsung ? activity.getResources().getString(R.string.auto_camera3_1_blue) : activity.getResources().getString(R.string.auto_camera3_1));
            } else if (step == 1) {
                AnimationActivity.setHtmlText(activity.autoGuideView, activity.isSamsung ? activity.getResources().getString(R.string.auto_camera4_3_mouth_blue) : activity.getResources().getString(R.string.auto_camera4_3_mouth));
            } else if (step == 2) {
                AnimationActivity.setHtmlText(activity.autoGuideView, activity.isSamsung ? activity.getResources().getString(R.string.auto_camera3_2_blue) : activity.getResources().getString(R.string.auto_camera3_2));
            } else if (step == 4) {
                AnimationActivity.setHtmlText(activity.autoGuideView, activity.isSamsung ? activity.getResources().getString(R.string.auto_camera3_4_tooth_blue) : activity.getResources().getString(R.string.auto_camera3_4_tooth));
            }
        }
    }
}
