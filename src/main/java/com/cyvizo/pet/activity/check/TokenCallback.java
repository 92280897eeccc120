/*
 * Handles the reply to the SDK token request sent at the end of EyeConfigCallback.parseConfig. A
 * successful body is parsed on the UI thread, and its access token, refresh token and expiry are
 * handed to the activity's setters. Network failures and error replies show the same choice dialog
 * used for the configuration request.
 */
package com.cyvizo.pet.activity.check;

import com.cyvizo.pet.R;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import app.dialog.DialogHelper;
import app.network.ResponseCallback;

/* Stores the tokens returned by the SDK token request. */
public final class TokenCallback implements ResponseCallback {

    public final EyeCameraActivity activity;

    public TokenCallback(EyeCameraActivity eyeCameraActivity) {
        this.activity = eyeCameraActivity;
    }

    @Override
    public final void onFailure(IOException e) {
        e.printStackTrace();
        this.activity.runOnUiThread(new Runnable() {
            public final void run() {
                DialogHelper.showChoiceDialog(activity, activity.getString(R.string.diag_error1), activity.getString(R.string.network_error_tt), 0, activity.finishOnZero);
            }
        });
    }

    @Override
    public final void onSuccess(final String str) {
        this.activity.runOnUiThread(new Runnable() {
            public final void run() {
                // All three values are read before any setter is called. A missing or mistyped key
                // therefore throws before anything is stored, and the activity keeps its previous
                // tokens.
                try {
                    JSONObject response = new JSONObject(str);
                    String accessToken = response.getString("accessToken");
                    String refreshToken = response.getString("refreshToken");
                    // The expiration value is passed to setTokenExpiry as the raw long from the
                    // response, with no unit conversion here.
                    long expirationTime = response.getLong("accessTokenExpirationTime");
                    TokenCallback.this.activity.setAccessToken(accessToken);
                    TokenCallback.this.activity.setTokenExpiry(expirationTime);
                    TokenCallback.this.activity.setAccessRefreshToken(refreshToken);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public final void onError() {
        this.activity.runOnUiThread(new Runnable() {
            public final void run() {
                DialogHelper.showChoiceDialog(activity, activity.getString(R.string.diag_error1), activity.getString(R.string.network_error_tt), 0, activity.finishOnZero);
            }
        });
    }
}
