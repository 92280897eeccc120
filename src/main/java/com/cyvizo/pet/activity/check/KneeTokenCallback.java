/*
 * Handles the server reply to a token request for the knee screen. A successful reply is parsed as
 * JSON, and the access token, its expiration value and the refresh token are stored on the
 * activity. Failure and error both show the same network error dialog. Every branch switches to
 * the UI thread before touching the activity.
 */
package com.cyvizo.pet.activity.check;

import com.cyvizo.pet.R;

import app.dialog.DialogHelper;
import app.network.ResponseCallback;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class KneeTokenCallback implements ResponseCallback {
  public final KneeActivity activity;
  public KneeTokenCallback(KneeActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onFailure(IOException e) {
    activity.runOnUiThread(()-> {
      // The dialog receives the activity's finishOnZero handler, with 0 passed as the dialog's
      // option argument.
      DialogHelper.showChoiceDialog(activity, activity.getString(R.string.diag_error1), activity.getString(R.string.network_error_tt),0,activity.finishOnZero);
    });
  }

  @Override
  public void onSuccess(String response) {
    activity.runOnUiThread(()-> {
      try {
        JSONObject json = new JSONObject(response);

        String accessToken = json.getString("accessToken");
        String refreshToken = json.getString("refreshToken");
        // All three keys are required; if any one is missing, getString or getLong throws and
        // control jumps to the catch block.
        long expiresInSeconds = json.getLong("accessTokenExpirationTime");

        // The values are stored only after all three have parsed, so a partial reply never
        // overwrites only some of the tokens.
        activity.setAccessToken(accessToken);
        activity.setTokenExpiry(expiresInSeconds);
        activity.setAccessRefreshToken(refreshToken);

      } catch (JSONException e) {
        e.printStackTrace();
      }
    });

  }

  @Override
  public void onError() {
    activity.runOnUiThread(()-> {
      DialogHelper.showChoiceDialog(activity, activity.getString(R.string.diag_error1), activity.getString(R.string.network_error_tt),0,activity.finishOnZero);
    });
  }
}
