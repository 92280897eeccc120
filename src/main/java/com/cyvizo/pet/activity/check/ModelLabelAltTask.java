/*
 * Shows a guide message on the activity held by an EyeScanTimer. When run, it makes guideText
 * visible and picks a string by variant, using the _blue version when isSamsung is set.
 */
package com.cyvizo.pet.activity.check;

import android.view.View;

import com.cyvizo.pet.R;

public final class ModelLabelAltTask implements Runnable {
	/** Task type identifier; selects which model text to display. */
	public final int variant;
	/**
	 * Only holder.activity is used, and it is read again on each run rather than kept.
	 */
	public final EyeScanTimer holder;

	public ModelLabelAltTask(EyeScanTimer holder, int variant) {
		this.holder = holder;
		this.variant = variant;
	}

	@Override
	public final void run() {
		holder.activity.guideText.setVisibility(View.VISIBLE);
		// Variant 3 shows model_1_5 and 2 shows model_1_3. Any value other than 0 to 3 shows
		// nothing new.
		switch (variant) {
			case 3:
				if (holder.activity.isSamsung) {
					holder.activity.showGuideMessage(holder.activity.getResources().getString(R.string.model_1_5_blue));
				} else {
					holder.activity.showGuideMessage(holder.activity.getResources().getString(R.string.model_1_5));
				}
				break;

			case 2:
				if (holder.activity.isSamsung) {
					holder.activity.showGuideMessage(holder.activity.getResources().getString(R.string.model_1_3_blue));
				} else {
					holder.activity.showGuideMessage(holder.activity.getResources().getString(R.string.model_1_3));
				}
				break;

			// Both values share one call, so model_1_2 is sent exactly once.
			case 0:
			case 1:
				if (holder.activity.isSamsung) {
					holder.activity.showGuideMessage(holder.activity.getResources().getString(R.string.model_1_2_blue));
				} else {
					holder.activity.showGuideMessage(holder.activity.getResources().getString(R.string.model_1_2));
				}
				break;

			default:
				break;
		}
	}
}
