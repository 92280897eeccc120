package com.cyvizo.pet.activity.check;

import android.view.View;

import com.cyvizo.pet.R;

/**
 * ToothCameraActivity의 검색 화면을 일시정지 상태로 되돌리는 Runnable이다.
 * 안내 문구를 갱신하고 alphaView 배경을 circle_search 드로어블로 바꾸며,
 * checkAgainButton과 pickCardView는 숨기고 pauseCardView를 표시한다.
 */
public final class ResetSearchUiRunnable implements Runnable {

    public final ToothCameraActivity activity;

    public ResetSearchUiRunnable(ToothCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The hint is refreshed first. Then only pauseCardView stays visible of the three
        // controls, and checkAgainButton is hidden until the next pick.
        activity.showAutoToothHint();
        activity.alphaView.setBackgroundResource(R.drawable.circle_search);
        activity.checkAgainButton.setVisibility(View.GONE);
        activity.pauseCardView.setVisibility(View.VISIBLE);
        activity.pickCardView.setVisibility(View.GONE);
    }

}
