/*
 * Receives the token response for ToothCameraActivity and stores the access token, refresh token
 * and expiry time on it. Work is moved to the UI thread. A network failure or error shows a choice
 * dialog with the network error text and activity.finishOnZero as its handler.
 */
package com.cyvizo.pet.activity.check;

import com.cyvizo.pet.R;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import app.network.ResponseCallback;
import app.dialog.DialogHelper;

public final class TokenSaveCallback implements ResponseCallback {
    public final ToothCameraActivity activity;

    public TokenSaveCallback(ToothCameraActivity act) {
        this.activity = act;
    }

    @Override
    public final void onFailure(IOException e) {
        activity.runOnUiThread(() ->
                DialogHelper.showChoiceDialog(activity,
                        activity.getString(R.string.diag_error1),
                        activity.getString(R.string.network_error_tt), 0, activity.finishOnZero));
    }

    @Override
    public final void onSuccess(String body) {
        // All three keys are read before any setter runs, so a missing or mistyped key throws
        // before anything is stored and the previous tokens stay in place. A parse error is only
        // printed: no dialog appears.
        activity.runOnUiThread(() -> {
            try {
                JSONObject resObject = new JSONObject(body);
                String accessToken = resObject.getString("accessToken");
                String refreshToken = resObject.getString("refreshToken");
                long expiresIn = resObject.getLong("accessTokenExpirationTime");
                activity.setAccessToken(accessToken);
                activity.setTokenExpiry(expiresIn);
                activity.setAccessRefreshToken(refreshToken);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public final void onError() {
        activity.runOnUiThread(() ->
                DialogHelper.showChoiceDialog(activity,
                        activity.getString(R.string.diag_error1),
                        activity.getString(R.string.network_error_tt)
                        , 0, activity.finishOnZero));
    }

}
