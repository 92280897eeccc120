/*
 * Handles choice 0 of the skin selection dialog by selecting all four skin areas at once. It hides
 * the selection view and sets the SkinSelect preference and all four numbered area flags to true,
 * both in preferences and in the activity's fields. It then gives every area layout the same
 * rounded background and every check the theme's on-check drawable, and finally calls
 * applySkinSelection. Any other choice leaves everything unchanged.
 */
package com.cyvizo.pet.activity.check;

import android.view.View;

import com.cyvizo.pet.R;
import app.dialog.DialogCallback;
import app.prefs.PreferenceWriter;

public final class SkinSelectListener implements DialogCallback {
    public final SkinCameraActivity activity;

    public SkinSelectListener(SkinCameraActivity cameraActivity) {
        activity = cameraActivity;
    }

    @Override
    public final void onResult(int which) {
        if (which == 0) {
            activity.skinSelectView.setVisibility(View.GONE);
            // SkinSelect is written before the four numbered keys. Each numbered key matches the
            // activity field with the same number, so fields and preferences agree after this
            // block.
            new PreferenceWriter(activity.activity).put("SkinSelect", true);
            activity.skinSelect1 = true;
            activity.skinSelect2 = true;
            activity.skinSelect3 = true;
            activity.skinSelect4 = true;
            new PreferenceWriter(activity.activity).put("SkinSelect1", true);
            new PreferenceWriter(activity.activity).put("SkinSelect2", true);
            new PreferenceWriter(activity.activity).put("SkinSelect3", true);
            new PreferenceWriter(activity.activity).put("SkinSelect4", true);
            // All four layouts get the same background, so the on-screen state matches the
            // all-selected flags.
            activity.skinSelect1Layout.setBackgroundResource(R.drawable.round_radius_17_e9e9e9);
            activity.skinSelect2Layout.setBackgroundResource(R.drawable.round_radius_17_e9e9e9);
            activity.skinSelect3Layout.setBackgroundResource(R.drawable.round_radius_17_e9e9e9);
            activity.skinSelect4Layout.setBackgroundResource(R.drawable.round_radius_17_e9e9e9);

            // The blue theme uses the blue check drawable; the others use the default check.
            if (activity.useBlueTheme) {
                activity.skinSelect1Check.setBackgroundResource(R.drawable.v4_common_check_check_on_blue);
                activity.skinSelect2Check.setBackgroundResource(R.drawable.v4_common_check_check_on_blue);
                activity.skinSelect3Check.setBackgroundResource(R.drawable.v4_common_check_check_on_blue);
                activity.skinSelect4Check.setBackgroundResource(R.drawable.v4_common_check_check_on_blue);
            } else {
                activity.skinSelect1Check.setBackgroundResource(R.drawable.v4_common_check_check_on);
                activity.skinSelect2Check.setBackgroundResource(R.drawable.v4_common_check_check_on);
                activity.skinSelect3Check.setBackgroundResource(R.drawable.v4_common_check_check_on);
                activity.skinSelect4Check.setBackgroundResource(R.drawable.v4_common_check_check_on);
            }
            // applySkinSelection runs last, after the fields, stored flags and drawables are all
            // updated, so it sees every area as selected.
            activity.applySkinSelection();
        }
    }
}
