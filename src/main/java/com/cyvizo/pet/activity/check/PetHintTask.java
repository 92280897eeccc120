package com.cyvizo.pet.activity.check;

import com.cyvizo.pet.R;

import app.util.AnimationActivity;

/* Shows the guide text for the current capture step, depending on the pet type. */
public final class PetHintTask implements Runnable {

    public final int step;
    public final ToothCameraActivity activity;

    public PetHintTask(ToothCameraActivity toothCameraActivity, int i) {
        this.activity = toothCameraActivity;
        this.step = i;
    }

    @Override
    public final void run() {
        this.activity.autoGuideView.setVisibility(0);
        // Every value other than "DOG" takes the second mapping.
        boolean equals = this.activity.petType.equals("DOG");
        if (equals) {
            int i = this.step;
            // Changing the step order for one pet type needs only this branch, because the two
            // mappings are kept separate.
            if (i == 0 || i == 4) {
                ToothCameraActivity toothCameraActivity = this.activity;
                AnimationActivity.setHtmlText(toothCameraActivity.autoGuideView, toothCameraActivity.isSamsung ? toothCameraActivity.getResources().getString(R.string.auto_camera3_1_blue) : toothCameraActivity.getResources().getString(R.string.auto_camera3_1));
            } else if (i == 1) {
                ToothCameraActivity toothCameraActivity2 = this.activity;
                AnimationActivity.setHtmlText(toothCameraActivity2.autoGuideView, toothCameraActivity2.isSamsung ? toothCameraActivity2.getResources().getString(R.string.auto_camera4_3_mouth_blue) : toothCameraActivity2.getResources().getString(R.string.auto_camera4_3_mouth));
            } else if (i == 2) {
                ToothCameraActivity toothCameraActivity3 = this.activity;
                AnimationActivity.setHtmlText(toothCameraActivity3.autoGuideView, toothCameraActivity3.isSamsung ? toothCameraActivity3.getResources().getString(R.string.auto_camera3_2_blue) : toothCameraActivity3.getResources().getString(R.string.auto_camera3_2));
            } else if (i == 3) {
                ToothCameraActivity toothCameraActivity4 = this.activity;
                AnimationActivity.setHtmlText(toothCameraActivity4.autoGuideView, toothCameraActivity4.isSamsung ? toothCameraActivity4.getResources().getString(R.string.auto_camera3_4_tooth_blue) : toothCameraActivity4.getResources().getString(R.string.auto_camera3_4_tooth));
            }
        } else {
            int i2 = this.step;
            // Here step 3 repeats the first text, while for dogs step 3 is the tooth step.
            if (i2 == 0 || i2 == 3) {
                ToothCameraActivity toothCameraActivity5 = this.activity;
                AnimationActivity.setHtmlText(toothCameraActivity5.autoGuideView, toothCameraActivity5.isSamsung ? toothCameraActivity5.getResources().getString(R.string.auto_camera3_1_blue) : toothCameraActivity5.getResources().getString(R.string.auto_camera3_1));
            } else if (i2 == 1) {
                ToothCameraActivity toothCameraActivity6 = this.activity;
                AnimationActivity.setHtmlText(toothCameraActivity6.autoGuideView, toothCameraActivity6.isSamsung ? toothCameraActivity6.getResources().getString(R.string.auto_camera4_3_mouth_blue) : toothCameraActivity6.getResources().getString(R.string.auto_camera4_3_mouth));
            } else if (i2 == 2) {
                ToothCameraActivity toothCameraActivity7 = this.activity;
                AnimationActivity.setHtmlText(toothCameraActivity7.autoGuideView, toothCameraActivity7.isSamsung ? toothCameraActivity7.getResources().getString(R.string.auto_camera3_2_blue) : toothCameraActivity7.getResources().getString(R.string.auto_camera3_2));
            } else if (i2 == 4) {
                ToothCameraActivity toothCameraActivity8 = this.activity;
                AnimationActivity.setHtmlText(toothCameraActivity8.autoGuideView, toothCameraActivity8.isSamsung ? toothCameraActivity8.getResources().getString(R.string.auto_camera3_4_tooth_blue) : toothCameraActivity8.getResources().getString(R.string.auto_camera3_4_tooth));
            }
        }
    }
}
