/*
 * Handles a token refresh that is followed by a video upload. On success it stores the new access
 * token, expiration value and refresh token, then calls uploadVideo. Failure and error show the
 * same network error dialog with the activity's finishOnZero handler. All work runs on the UI
 * thread.
 */
package com.cyvizo.pet.activity.check;

import com.cyvizo.pet.R;

import app.dialog.DialogHelper;
import app.network.ResponseCallback;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public final class KneeTokenRetryCallback implements ResponseCallback {
  public final KneeActivity activity;
  public KneeTokenRetryCallback(KneeActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onFailure(IOException e) {
    activity.runOnUiThread(()-> {
      DialogHelper.showChoiceDialog(activity, activity.getString(R.string.diag_error1), activity.getString(R.string.network_error_tt),0,activity.finishOnZero);

    });
  }

  @Override
  public void onSuccess(String response) {
    activity.runOnUiThread(()-> {
      try {
        JSONObject json = new JSONObject(response);

        // Any of these three keys being absent throws JSONException before anything is stored or
        // uploaded.
        String accessToken = json.getString("accessToken");
        String refreshToken = json.getString("refreshToken");
        long expiresInSeconds = json.getLong("accessTokenExpirationTime");

        // The tokens must be stored before uploadVideo runs so that the upload uses the new access
        // token.
        activity.setAccessToken(accessToken);
        activity.setTokenExpiry(expiresInSeconds);
        activity.setAccessRefreshToken(refreshToken);

        activity.uploadVideo();

      } catch (JSONException e) {
        e.printStackTrace();
      } catch (UnsupportedEncodingException e) {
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
