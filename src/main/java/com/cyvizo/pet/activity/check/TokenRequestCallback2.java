/*
 * Handles the answer to a token refresh for EyeCameraActivity. On success, the UI thread stores
 * the new tokens and then calls uploadImages, so the upload is retried with them. A server error
 * and an I/O failure both end in the same network-error dialog with finishOnZero.
 */
package com.cyvizo.pet.activity.check;

import com.cyvizo.pet.R;

import app.dialog.DialogHelper;
import app.network.ResponseCallback;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * EyeCameraActivity의 토큰 갱신 요청 결과를 처리하는 콜백이다.
 * 응답의 accessToken, refreshToken, accessTokenExpirationTime을 Activity에 반영한 뒤
 * 이미지 업로드를 다시 실행하고, 실패 및 오류 시에는 네트워크 오류 다이얼로그를 띄운다.
 */
public final class TokenRequestCallback2 implements ResponseCallback {

    public final EyeCameraActivity activity;

    public TokenRequestCallback2(EyeCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(String response) {
        activity.runOnUiThread(() -> {
            try {
                // 응답 JSON에서 새 access token과 refresh token, access token 만료 시각을 추출한다.
                JSONObject jsonObject = new JSONObject(response);
                // All three reads come before any setter. If a key is missing or has the wrong
                // type, nothing is stored, uploadImages is not called, and the exception is only
                // printed.
                String access_token = jsonObject.getString("accessToken");
                String accessRefreshToken = jsonObject.getString("refreshToken");
                long expires_in = jsonObject.getLong("accessTokenExpirationTime");
                // The tokens are stored before uploadImages so that the retried upload uses the
                // new values. UnsupportedEncodingException can only come from these activity
                // calls, and it is only printed.
                activity.setAccessToken(access_token);
                activity.setTokenExpiry(expires_in);
                activity.setAccessRefreshToken(accessRefreshToken);
                activity.uploadImages();
            } catch(JSONException | UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public final void onError() {
        activity.runOnUiThread(() -> {
            // Reached when the server answers with an error rather than a token body.
            DialogHelper.showChoiceDialog(activity, activity.getString(R.string.diag_error1), activity.getString(R.string.network_error_tt), 0, activity.finishOnZero);
        });
    }

    @Override
    public final void onFailure(IOException e) {
        // Reached when the request itself fails at the I/O level. The trace is printed before the
        // same dialog is shown on the UI thread.
        e.printStackTrace();
        activity.runOnUiThread(() -> {
            DialogHelper.showChoiceDialog(activity, activity.getString(R.string.diag_error1), activity.getString(R.string.network_error_tt), 0, activity.finishOnZero);
        });
    }

}
