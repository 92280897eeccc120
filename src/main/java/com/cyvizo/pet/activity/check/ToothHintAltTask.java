package com.cyvizo.pet.activity.check;

import com.cyvizo.pet.R;

import app.util.AnimationActivity;

/* Shows the alternate guide text for the current tooth capture step. */
public final class ToothHintAltTask implements Runnable {

    public final int step;
    public final ToothCameraActivity activity;

    public ToothHintAltTask(ToothCameraActivity toothCameraActivity, int i) {
        this.activity = toothCameraActivity;
        this.step = i;
    }

    @Override
    public final void run() {
        // The view is made visible even when the step matches no branch.
        this.activity.autoGuideView.setVisibility(0);
        int i = this.step;
        if (i == 0 || i == 1) {
            ToothCameraActivity toothCameraActivity = this.activity;
            // isSamsung selects the "_blue" variant of each string.
            AnimationActivity.setHtmlText(toothCameraActivity.autoGuideView, toothCameraActivity.isSamsung ? toothCameraActivity.getResources().getString(R.string.auto_camera2_2_tooth_blue) : toothCameraActivity.getResources().getString(R.string.auto_camera2_2_tooth));
        } else if (i == 2) {
            ToothCameraActivity toothCameraActivity2 = this.activity;
            AnimationActivity.setHtmlText(toothCameraActivity2.autoGuideView, toothCameraActivity2.isSamsung ? toothCameraActivity2.getResources().getString(R.string.auto_camera2_3_tooth_blue) : toothCameraActivity2.getResources().getString(R.string.auto_camera2_3_tooth));
        } else if (i == 3) {
            ToothCameraActivity toothCameraActivity3 = this.activity;
            AnimationActivity.setHtmlText(toothCameraActivity3.autoGuideView, toothCameraActivity3.isSamsung ? toothCameraActivity3.getResources().getString(R.string.auto_camera2_4_2_tooth_blue) : toothCameraActivity3.getResources().getString(R.string.auto_camera2_4_2_tooth));
        }
    }
}
