package com.cyvizo.pet.activity.check;

import android.view.View;

import androidx.activity.OnBackPressedCallback;

import com.cyvizo.pet.R;

import app.dialog.DialogHelper;

/**
 * EyeCameraActivity의 뒤로가기 동작을 커스텀하기 위한 콜백 클래스이다.
 * 로딩 중이거나 팝업이 떠 있을 때는 뒤로가기를 무시하고,
 * 촬영이 끝난 눈이 있으면 종료 전 확인 다이얼로그를 표출한다.
 */
public final class EyeCameraBackCallback extends OnBackPressedCallback {

    public final EyeCameraActivity activity;

    public EyeCameraBackCallback(EyeCameraActivity activity) {
        // Passing true enables the callback at once, so every back press lands here.
        super(true);
        this.activity = activity;
    }

    public final void handleOnBackPressed() {
        // The order matters: scanning comes first, then loading, then an open popup. An earlier
        // match returns before the eye checks.
        if (activity.scanning) {
            // 종료버튼 이벤트를 모사한다
            activity.pauseButton.performClick();
            return;
        }
        if (activity.loadingParent.getVisibility() == View.VISIBLE) {
            // 이미지 로딩 상태일때 종료 방어로직
            return;
        }
        if (activity.bgView.getVisibility() == View.VISIBLE) {
            // 팝업이 노출되었을때 뒤로가기 무시
            return;
        }
        // With both eyes selected, the exit dialog appears if either eye is done.
        if (activity.rightEyeSelected && activity.leftEyeSelected) {
            if (activity.rightEyeDone || activity.leftEyeDone) {
                // 촬영이 끝난 눈이 있을때, 종료시 알랏 발생
                DialogHelper.showConfirmDialog(activity, activity.getString(R.string.camera_process_title_ment), activity.getString(R.string.camera_process_ment), activity.getString(R.string.camera_exit), activity.getString(R.string.common_cancel), activity.exitDialogCallback);
                return;
            } else if(activity.guideShown) {
                // 촬영이 끝나지 않은 상태에서는 가이드 팝업을 표시
                activity.popGuide.setVisibility(View.VISIBLE);
                return;
            }
        } else if (activity.rightEyeSelected) {
            if (activity.rightEyeDone) {
                // 촬영이 끝난 상태일때, 종료시 알랏 발생
                DialogHelper.showConfirmDialog(activity, activity.getString(R.string.camera_process_title_ment), activity.getString(R.string.camera_process_ment), activity.getString(R.string.camera_exit), activity.getString(R.string.common_cancel), activity.exitDialogCallback);
                return;
            } else if(activity.guideShown) {
                // 촬영이 끝나지 않은 상태에서는 가이드 팝업을 표시
                activity.popGuide.setVisibility(View.VISIBLE);
                return;
            }
        } else if (activity.leftEyeSelected) {
            if (activity.leftEyeDone) {
                // 촬영이 끝난 상태일때, 종료시 알랏 발생
                DialogHelper.showConfirmDialog(activity, activity.getString(R.string.camera_process_title_ment), activity.getString(R.string.camera_process_ment), activity.getString(R.string.camera_exit), activity.getString(R.string.common_cancel), activity.exitDialogCallback);
                return;
            } else if(activity.guideShown) {
                // 촬영이 끝나지 않은 상태에서는 가이드 팝업을 표시
                activity.popGuide.setVisibility(View.VISIBLE);
                return;
            }
        }
        // Reached when no eye is selected, or when nothing is done and the guide was not shown.
        activity.finish();
    }
}
