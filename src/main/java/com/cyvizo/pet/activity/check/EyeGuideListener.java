/*
 * Handles the result of the eye guide dialog. On choice 0 it selects both eyes, hides the guide,
 * saves the guide flag and both eye selections as preferences, and updates the activity's eye
 * selection and state. If no eye result is stored yet and the activity's isSamsung flag is false,
 * it then shows the intro circle animation for three seconds. Any other choice does nothing.
 */
package com.cyvizo.pet.activity.check;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.cyvizo.pet.R;
import app.dialog.DialogCallback;
import app.prefs.PreferenceWriter;

public final class EyeGuideListener implements DialogCallback {
    public final EyeCameraActivity activity;

    public EyeGuideListener(EyeCameraActivity cameraActivity) {
        activity = cameraActivity;
    }

    @Override
    public final void onResult(int which) {
        if (which == 0) {
            activity.leftEyeSelected = true;
            activity.rightEyeSelected = true;

            activity.guideDialogLayout.setVisibility(View.GONE);
            new PreferenceWriter(activity.activity).put("PopEyeGuid", true);
            new PreferenceWriter(activity.activity).put("EyeLeftSelect", true);
            new PreferenceWriter(activity.activity).put("EyeRightSelect", true);

            activity.updateEyeSelection(true);
            activity.refreshEyeState();

            // EyeResult is read from the CyvizoHos preferences with false as the default, so a run
            // with no stored value shows the intro circle.
            if (!activity.activity.getSharedPreferences("CyvizoHos", Context.MODE_PRIVATE).getBoolean("EyeResult", false)) {
                if (!activity.isSamsung) {
                    Animation alpAnim = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.alpha3);
                    activity.introCircle.startAnimation(alpAnim);
                    activity.introCircle.setVisibility(View.VISIBLE);

                    // After 3000 ms the circle's animation is cleared and the circle is hidden.
                    // This callback has no isFinishing check.
                    activity.handler.postDelayed(() -> {
                        activity.introCircle.clearAnimation();
                        activity.introCircle.setVisibility(View.GONE);
                    }, 3000);
                }
            }
        }
    }
}
