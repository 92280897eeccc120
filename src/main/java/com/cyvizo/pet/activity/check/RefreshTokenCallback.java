/*
 * Receives the answer to a token refresh for the skin check. On success, the UI thread stores the
 * new access token, its expiry and the refresh token, then calls uploadSkin. On an error answer or
 * an IO failure, it shows a choice dialog whose result goes to finishOnZero.
 */
package com.cyvizo.pet.activity.check;

import com.cyvizo.pet.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import app.dialog.DialogHelper;
import app.network.ResponseCallback;

/**
 * Stores the refreshed skin tokens as TokenRequestListener does, then sends the upload again.
 */
public final class RefreshTokenCallback implements ResponseCallback {
    public final SkinCameraActivity activity;

    public RefreshTokenCallback(SkinCameraActivity cameraActivity) {
        activity = cameraActivity;
    }

    @Override
    public void onSuccess(String response) {
        activity.runOnUiThread(() -> {
            // A missing key or a bad body throws JSONException, which is only printed: no token is
            // stored, no upload starts and no dialog appears.
            try {
                JSONObject jsonObject = new JSONObject(response);
                String token = jsonObject.getString("accessToken");
                String refreshToken = jsonObject.getString("refreshToken");
                long expiredDate = jsonObject.getLong("accessTokenExpirationTime");
                activity.setAccessToken(token);
                activity.setTokenExpiry(expiredDate);
                activity.setAccessRefreshToken(refreshToken);
                // uploadSkin runs only after all three values are stored; an
                // UnsupportedEncodingException from it is caught with the JSON errors.
                activity.uploadSkin();
            } catch (JSONException | UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onError() {
        activity.runOnUiThread(() -> DialogHelper.showChoiceDialog(activity, activity.getString(R.string.diag_error1), activity.getString(R.string.network_error_tt), 0, activity.finishOnZero));
    }

    @Override
    public void onFailure(IOException e) {
        // An IO failure shows the same dialog as an error answer.
        onError();
    }
}
