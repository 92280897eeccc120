/*
 * Does the same as TokenSaveCallback, storing the access token, refresh token and expiry on
 * ToothCameraActivity, but then starts the tooth diagnosis request with the new token. Failures
 * and errors show the network error choice dialog with activity.finishOnZero as its handler.
 * Everything runs on the UI thread.
 */
package com.cyvizo.pet.activity.check;

import com.cyvizo.pet.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import app.network.ResponseCallback;
import app.dialog.DialogHelper;

public final class TokenSaveThenStartCallback implements ResponseCallback {
    public final ToothCameraActivity activity;

    public TokenSaveThenStartCallback(ToothCameraActivity act) {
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
        activity.runOnUiThread(() -> {
            try {
                JSONObject resObject = new JSONObject(body);
                String accessToken = resObject.getString("accessToken");
                String refreshToken = resObject.getString("refreshToken");
                long expiresIn = resObject.getLong("accessTokenExpirationTime");
                activity.setAccessToken(accessToken);
                activity.setTokenExpiry(expiresIn);
                activity.setAccessRefreshToken(refreshToken);
                // Runs only after all three setters have succeeded, so the request sees the fresh
                // token. If the body fails to parse, no diagnosis is started.
                activity.requestToothDiagnosis();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public final void onError() {
        activity.runOnUiThread(() ->
                DialogHelper.showChoiceDialog(activity,
                        activity.getString(R.string.diag_error1),
                        activity.getString(R.string.network_error_tt), 0, activity.finishOnZero));
    }

}
