/*
 * Handles the OkHttp result of the tooth analysis request. A transport failure restores the
 * pick-complete screen. A received body is read on the callback thread and then handled on the UI
 * thread, where the loading display is handed to ProgressCountdownTimer before the status field is
 * examined.
 */
package com.cyvizo.pet.activity.check;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.cyvizo.pet.R;

import app.dialog.DialogHelper;

import java.io.IOException;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ToothCameraActivity의 분석 요청 응답을 처리하는 Callback 클래스이다.
 * 통신 실패 시 오류 토스트를 띄우고 전송 버튼을 다시 활성화한다.
 * 응답의 status에 따라 다음과 같이 처리한다.
 * - ERROR : 오류 다이얼로그 노출
 * - RETRY : 응답의 가이드 데이터 적용
 * - 그 외 : 결과를 Intent에 담아 Activity 종료
 */
public final class ScanResponseCallback implements Callback {

    public final ToothCameraActivity activity;

    public ScanResponseCallback(ToothCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFailure(@NonNull Call call, @NonNull IOException e) {
        // This callback runs off the UI thread, so views are changed through activity.handler.
        // Re-enabling sendButton allows a new attempt.
        activity.handler.post(() -> {
            Toast.makeText(activity, activity.getResources().getText(R.string.server_communication_error), Toast.LENGTH_SHORT).show();
            activity.loadingParentView.setVisibility(View.GONE);
            activity.pickCompleteView.setVisibility(View.VISIBLE);
            activity.autoGuideView.setVisibility(View.GONE);
            activity.searchParentView.setVisibility(View.GONE);
            activity.sendButton.setEnabled(true);
        });
    }

    @Override
    public final void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
        activity.isAnalysisBusy = true;
        // The body is read here, before switching threads, because string() blocks on I/O.
        // requireNonNull throws if the body is null.
        String res = Objects.requireNonNull(response.body()).string();
        activity.isLoading = false;
        activity.runOnUiThread(() -> {
            handleResponse(res);
        });

    }

    public final void handleResponse(String res) {
        // Both timers are cancelled before the new one starts, so only one timer moves
        // loadingValue.
        if (activity.loadingTimer != null) activity.loadingTimer.cancel();
        if (activity.loadingFinishTimer != null) activity.loadingFinishTimer.cancel();
        // Starting from 9000 means the finishing timer only covers the last 10%, whatever value
        // the earlier timer had reached.
        activity.loadingValue = 9000;
        activity.loadingFinishTimer = new ProgressCountdownTimer(activity);
        activity.loadingFinishTimer.start();

        try {
            // A response without status throws, and is answered like ERROR below.
            String result = new JSONObject(res).getString("status");
            // On ERROR, sendButton is enabled again so the user can resend after the dialog, which
            // takes refreshDialogListener.
            if (result.equals("ERROR")) {
                activity.runOnUiThread(() -> {
                    DialogHelper.showChoiceDialog(activity, activity.getString(R.string.diag_error1), activity.getString(R.string.diag_error2), 0, activity.refreshDialogListener);
                });
                activity.sendButton.setEnabled(true);
                activity.loadingParentView.setVisibility(View.GONE);
            } else if (result.equals("RETRY")) {
                // On RETRY, the raw body goes to applyToothGuideData, and sendButton is left
                // unchanged.
                activity.applyToothGuideData(res);
                activity.loadingParentView.setVisibility(View.GONE);
            } else {
                // Any other status counts as a result. The raw body is put into the launching
                // Intent under "result" and returned with RESULT_OK. The 100 ms delay lets the
                // progress display advance first.
                activity.handler.postDelayed(()->{
                    Intent intent = activity.getIntent();
                    intent.putExtra("result", res);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }, 100);
            }
        } catch (JSONException e) {
            // Malformed JSON, or JSON with no status field, is handled exactly like ERROR.
            e.printStackTrace();
            DialogHelper.showChoiceDialog(activity, activity.getString(R.string.diag_error1), activity.getString(R.string.diag_error2), 0, activity.refreshDialogListener);
            activity.sendButton.setEnabled(true);
            activity.loadingParentView.setVisibility(View.GONE);
        }

    }
}
