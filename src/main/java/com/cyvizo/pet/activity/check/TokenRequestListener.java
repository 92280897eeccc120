/*
 * Handles the reply to the token request for the skin camera screen. A network failure or an error
 * reply shows the network error dialog, with finishOnZero as its callback. A success parses
 * accessToken, refreshToken and accessTokenExpirationTime from the JSON body on the UI thread and
 * passes them to the activity's setters.
 */
package com.cyvizo.pet.activity.check;

import com.cyvizo.pet.R;
import app.dialog.DialogHelper;
import app.network.ResponseCallback;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class TokenRequestListener implements ResponseCallback {
    public final SkinCameraActivity activity;

    public TokenRequestListener(SkinCameraActivity cameraActivity) {
        activity = cameraActivity;
    }

    @Override
    public final void onFailure(IOException e) {
        activity.runOnUiThread(() -> DialogHelper.showChoiceDialog(activity, activity.getString(R.string.diag_error1), activity.getString(R.string.network_error_tt), 0, activity.finishOnZero));
    }

    @Override
    public final void onSuccess(String response) {
        activity.runOnUiThread(() -> {
            try {
                // A missing key or a non-numeric expiration time throws before any setter runs.
                // The activity then keeps its previous token values, and no dialog is shown.
                JSONObject jsonObject = new JSONObject(response);
                String token = jsonObject.getString("accessToken");
                String refreshToken = jsonObject.getString("refreshToken");
                long expiredDate = jsonObject.getLong("accessTokenExpirationTime");
                activity.setAccessToken(token);
                // The expiration time is passed on as the raw long from the reply, without
                // conversion.
                activity.setTokenExpiry(expiredDate);
                activity.setAccessRefreshToken(refreshToken);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public final void onError() {
        activity.runOnUiThread(() -> DialogHelper.showChoiceDialog(activity, activity.getString(R.string.diag_error1), activity.getString(R.string.network_error_tt), 0, activity.finishOnZero));
    }
}
