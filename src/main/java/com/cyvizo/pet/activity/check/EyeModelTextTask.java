/*
 * Shows a guide message on an EyeCameraActivity when run, usually posted as a Runnable. It makes
 * the activity's guideText visible, then picks a string resource by variant. The _blue version is
 * used whenever the activity's isSamsung flag is set.
 */
package com.cyvizo.pet.activity.check;

import android.view.View;

import com.cyvizo.pet.R;

public final class EyeModelTextTask implements Runnable {
	/** Task type identifier; selects which model text to display. */
	public final int variant;
	/**
	 * Activity whose guideText, isSamsung flag and showGuideMessage are read on every run.
	 */
	public final EyeCameraActivity activity;

	public EyeModelTextTask(EyeCameraActivity activity, int variant) {
		this.activity = activity;
		this.variant = variant;
	}

	@Override
	public final void run() {
		// Visibility is set before the switch, so even an unknown variant shows the guide text,
		// with no new message.
		activity.guideText.setVisibility(View.VISIBLE);
		// Variant 3 shows model_1_5 and 2 shows model_1_3. Variants 0 and 1 both end on model_1_2,
		// and 0 sends it twice.
		switch (variant) {
			case 3:
				if (activity.isSamsung) {
					activity.showGuideMessage(activity.getResources().getString(R.string.model_1_5_blue));
				} else {
					activity.showGuideMessage(activity.getResources().getString(R.string.model_1_5));
				}
				break;

			case 2:
				if (activity.isSamsung) {
					activity.showGuideMessage(activity.getResources().getString(R.string.model_1_3_blue));
				} else {
					activity.showGuideMessage(activity.getResources().getString(R.string.model_1_3));
				}
				break;

			case 0:
				if (activity.isSamsung) {
					activity.showGuideMessage(activity.getResources().getString(R.string.model_1_2_blue));
				} else {
					activity.showGuideMessage(activity.getResources().getString(R.string.model_1_2));
				}
				// falls through: case 1 shows the same text again
			case 1:
				if (activity.isSamsung) {
					activity.showGuideMessage(activity.getResources().getString(R.string.model_1_2_blue));
				} else {
					activity.showGuideMessage(activity.getResources().getString(R.string.model_1_2));
				}
				break;

			default:
				break;
		}
	}
}
