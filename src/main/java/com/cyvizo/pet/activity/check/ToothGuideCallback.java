package com.cyvizo.pet.activity.check;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.cyvizo.pet.R;

import app.dialog.DialogCallback;
import app.prefs.PreferenceWriter;

/**
 * Handles the answer to the tooth-selection guide dialog. Choice 0 selects all three teeth in the
 * activity's fields and in stored preferences, hides the selection popup and refreshes the
 * checkboxes and shooting state. It may then briefly pulse the intro circle. Every other choice
 * does nothing.
 */
public final class ToothGuideCallback implements DialogCallback {
	public final ToothCameraActivity activity;

	public ToothGuideCallback(ToothCameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onResult(int choice) {
		switch (choice) {
			case 0:
				activity.tooth1Selected = true;
				activity.tooth2Selected = true;
				activity.tooth3Selected = true;

				activity.popToothSelectView.setVisibility(View.GONE);

				// Four separate PreferenceWriter instances are created on activity.activity, each
				// writing one key set to true: PopToothGuid, then ToothSelect1 to ToothSelect3.
				new PreferenceWriter(activity.activity).put("PopToothGuid", true);
				new PreferenceWriter(activity.activity).put("ToothSelect1", true);
				new PreferenceWriter(activity.activity).put("ToothSelect2", true);
				new PreferenceWriter(activity.activity).put("ToothSelect3", true);
				activity.updateToothCheckboxes(true);

				// Runs after the three tooth flags are set to true above.
				activity.updateShootingState();

				// The intro circle pulse is shown only when the EyeResult flag in CyvizoHos is
				// false and isSamsung is not set.
				if (!activity.activity.getSharedPreferences("CyvizoHos", Context.MODE_PRIVATE).getBoolean("EyeResult", false)) {
					if(!activity.isSamsung) {
						Animation mAnimation = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.alpha3);
						activity.introCircle.startAnimation(mAnimation);
						activity.introCircle.setVisibility(View.VISIBLE);

						// The pulse is cleared and the circle hidden 3000 ms after it starts.
						activity.handler.postDelayed(() -> {
							activity.introCircle.clearAnimation();
							activity.introCircle.setVisibility(View.GONE);
						}, 3000L);
					}
				}
				break;

			// Choice 1 and any unknown value leave the activity and preferences unchanged.
			case 1:
			default:
				break;
		}
	}
}
