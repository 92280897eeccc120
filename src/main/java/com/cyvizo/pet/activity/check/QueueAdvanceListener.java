package com.cyvizo.pet.activity.check;

import android.os.Build;

import callback.DownloadCallback;
import app.network.FileDownloadTask;

/**
 * 이미지 분석 요청 한 건이 끝날 때마다 호출되는 콜백이다.
 * 성공 시 처리된 항목을 대기 목록에서 제거하고, 목록이 비었으면 EyeCameraStarter를 실행한다.
 * 남은 항목이 있으면 진행률을 올린 뒤 다음 항목의 분석 작업을 제출한다.
 */
public final class QueueAdvanceListener implements DownloadCallback {

    public final EyeCameraActivity activity;

    public QueueAdvanceListener(EyeCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(boolean success) {
        // A failed item stays at index 0 and nothing new is submitted, so the queue stops
        // advancing.
        if (success) {
            // Both lists lose their head together, so index 0 keeps pairing the right and left
            // boxes of the same item.
            activity.modelUrls.remove(0);
            activity.modelFileNames.remove(0);
            if (activity.modelUrls.size() == 0) {
                activity.handler.post(new EyeCameraStarter(this));
            } else {
                // 분석이 완료됨에 따라 진행된 만큼 프로그레스 바에 표기
                int addProgress = 100 / activity.modelUrls.size();
                activity.handler.post(() -> {
                    for (int i = 1; i < addProgress; i++) {
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            activity.loadingProgress.setProgress(activity.downloadPercent * 100, true);
                        }else{
                            activity.loadingProgress.setProgress(activity.downloadPercent * 100);
                        }
                        // downloadPercent grows once per step, and the shown percent is capped at
                        // 100.
                        if (++activity.downloadPercent >= 100) {
                            activity.loadingPercent.setText(String.valueOf(100));
                        } else {
                            activity.loadingPercent.setText(String.valueOf(activity.downloadPercent));
                        }
                    }
                });
                // 잔여 검사 항목 수행
                FileDownloadTask task = new FileDownloadTask(this.activity, activity.modelUrls.get(0), activity.modelFileNames.get(0), activity.downloadCallback);
                activity.requestExecutor.submit(task);
            }
        }
    }
}
