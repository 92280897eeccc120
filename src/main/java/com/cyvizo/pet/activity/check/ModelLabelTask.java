/*
 * Shows a guide message on the activity held by an EyeScanTimer. When run, it makes guideText
 * visible and picks a string by variant, using the _blue version when isSamsung is set.
 */
package com.cyvizo.pet.activity.check;

import android.view.View;

import com.cyvizo.pet.R;

public final class ModelLabelTask implements Runnable {
	/** Task type identifier; selects which model text to display. */
	public final int variant;
	public final EyeScanTimer holder;

	public ModelLabelTask(EyeScanTimer holder, int variant) {
		this.holder = holder;
		this.variant = variant;
	}

	@Override
	public final void run() {
		holder.activity.guideText.setVisibility(View.VISIBLE);
		// Variant 3 shows model_1_4, 2 shows model_1_3, and 0 and 1 show model_1_1. Any other
		// value changes only visibility.
		switch (variant) {
			case 3:
				if (holder.activity.isSamsung) {
					holder.activity.showGuideMessage(holder.activity.getResources().getString(R.string.model_1_4_blue));
				} else {
					holder.activity.showGuideMessage(holder.activity.getResources().getString(R.string.model_1_4));
				}
				break;

			case 2:
				if (holder.activity.isSamsung) {
					holder.activity.showGuideMessage(holder.activity.getResources().getString(R.string.model_1_3_blue));
				} else {
					holder.activity.showGuideMessage(holder.activity.getResources().getString(R.string.model_1_3));
				}
				break;

			// Both values share one call, so model_1_1 is sent once.
			case 0:
			case 1:
				if (holder.activity.isSamsung) {
					holder.activity.showGuideMessage(holder.activity.getResources().getString(R.string.model_1_1_blue));
				} else {
					holder.activity.showGuideMessage(holder.activity.getResources().getString(R.string.model_1_1));
				}
				break;

			default:
				break;
		}
	}
}
