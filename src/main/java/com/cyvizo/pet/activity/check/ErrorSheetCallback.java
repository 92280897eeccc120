/*
 * A BottomSheetCallback that holds its SkinCameraActivity; both of its methods change only that
 * activity's bgView.
 */
package com.cyvizo.pet.activity.check;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Dims bgView with the skin result sheet and hides it once the sheet has collapsed.
 */
public final class ErrorSheetCallback extends BottomSheetBehavior.BottomSheetCallback {
    public final SkinCameraActivity activity;

    public ErrorSheetCallback(SkinCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStateChanged(View bottomSheet, int newState) {
        if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
            activity.bgView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSlide(View bottomSheet, float slideOffset) {
        // Any slide shows bgView again, and its alpha follows slideOffset, which is 1 when the
        // sheet is fully expanded and 0 when it is collapsed.
        activity.bgView.setVisibility(View.VISIBLE);
        activity.bgView.setAlpha(slideOffset);
    }
}
