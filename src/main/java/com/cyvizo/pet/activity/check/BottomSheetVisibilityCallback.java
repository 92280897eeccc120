package com.cyvizo.pet.activity.check;

import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * EyeCameraActivity의 바텀시트 슬라이드 정도에 맞춰 배경 딤 뷰의 표시와 투명도를 조절하고,
 * 바텀시트가 접힘 상태가 되면 딤 뷰를 숨기는 콜백 클래스이다.
 */
public final class BottomSheetVisibilityCallback extends BottomSheetBehavior.BottomSheetCallback {

    public BottomSheetVisibilityCallback(EyeCameraActivity activity) {
        this.activity = activity;
    }

    public final EyeCameraActivity activity;

    @Override
    public final void onStateChanged(@NonNull View bottomSheet, int newState) {
        if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
            activity.dimBackground.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onSlide(@NonNull View bottomSheet, float slideOffset) {
        activity.dimBackground.setVisibility(View.VISIBLE);
        // slideOffset runs from 0 when collapsed to 1 when expanded, so the dim grows as the sheet
        // opens.
        activity.dimBackground.setAlpha(slideOffset);
    }
}
