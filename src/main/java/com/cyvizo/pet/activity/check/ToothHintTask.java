package com.cyvizo.pet.activity.check;

import com.cyvizo.pet.R;

import app.util.AnimationActivity;

/* Shows the guide text for the current tooth capture step. */
public final class ToothHintTask implements Runnable {

    public final int step;
    public final ToothCameraActivity activity;

    public ToothHintTask(ToothCameraActivity toothCameraActivity, int i) {
        this.activity = toothCameraActivity;
        this.step = i;
    }

    @Override
    public final void run() {
        // The view is made visible even when the step matches no branch below.
        this.activity.autoGuideView.setVisibility(0);
        int i = this.step;
        if (i == 0 || i == 1) {
            ToothCameraActivity toothCameraActivity = this.activity;
            // When isSamsung is set, the "_blue" variant of each string is used. This holds for
            // every step.
            AnimationActivity.setHtmlText(toothCameraActivity.autoGuideView, toothCameraActivity.isSamsung ? toothCameraActivity.getResources().getString(R.string.auto_camera2_1_tooth_blue) : toothCameraActivity.getResources().getString(R.string.auto_camera2_1_tooth));
        } else if (i == 2) {
            ToothCameraActivity toothCameraActivity2 = this.activity;
            AnimationActivity.setHtmlText(toothCameraActivity2.autoGuideView, toothCameraActivity2.isSamsung ? toothCameraActivity2.getResources().getString(R.string.auto_camera2_3_tooth_blue) : toothCameraActivity2.getResources().getString(R.string.auto_camera2_3_tooth));
        } else if (i == 3) {
            ToothCameraActivity toothCameraActivity3 = this.activity;
            AnimationActivity.setHtmlText(toothCameraActivity3.autoGuideView, toothCameraActivity3.isSamsung ? toothCameraActivity3.getResources().getString(R.string.auto_camera2_4_1_tooth_blue) : toothCameraActivity3.getResources().getString(R.string.auto_camera2_4_1_tooth));
        }
    }
}
