/*
 * Handles the server's reply to the knee video upload. A failed request hides the loading overlay
 * and shows a network error dialog whose callback is finishOnZero. A reply with status PENDING
 * hands the raw reply back to the caller as the activity result and finishes. A reply without the
 * text "status" resets the recording screen and shows the completion popup. Any other status, or
 * JSON that can't be parsed, shows an error dialog and does the same reset.
 */
package com.cyvizo.pet.activity.check;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.cyvizo.pet.R;

import java.io.IOException;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import app.dialog.DialogHelper;

public final class KneeResponseCallback implements Callback {

    public final KneeActivity activity;

    public KneeResponseCallback(final KneeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(final Call call, final IOException e) {

        activity.runOnUiThread(() -> activity.loadingParentView.setVisibility(View.GONE));

        activity.runOnUiThread(() -> DialogHelper.showChoiceDialog(activity, activity.getString(R.string.diag_error1), activity.getString(R.string.network_error_tt), 0, activity.finishOnZero));

    }

    @Override
    public void onResponse(final Call call, final Response response) throws IOException {

        // requireNonNull throws if the response has no body. string() reads and consumes the whole
        // body, so it is read once here and the string is reused.
        final String s = Objects.requireNonNull(response.body()).string();

        // This is a plain substring test. A reply such as {"state":"ok"} takes this branch.
        // {"message":"status unknown"} goes to the parser instead, and since it has no status key,
        // getString throws and the JSONException path runs.
        if (!s.contains("status")) {

            activity.runOnUiThread(() -> {

                activity.loadingParentView.setVisibility(View.GONE);

                activity.setControlsVisible(false);

                activity.pauseParentView.setVisibility(View.GONE);
                activity.movieCaptureButtion.setVisibility(View.VISIBLE);
                activity.subContentView.setVisibility(View.INVISIBLE);
                activity.indicateView.setVisibility(View.VISIBLE);

                activity.captureStart = false;

                activity.complatePopup.setVisibility(View.VISIBLE);

            });

        } else {

            try {
                final JSONObject result = new JSONObject(s);

                final String videoStatus = result.getString("status");

                if (videoStatus.equals("PENDING")) {

                    // After 1100 ms the activity returns its own launching intent, with the reply
                    // under "result" and RESULT_OK, then finishes.
                    activity.handler.postDelayed(() -> {

                        final Intent returnIntent = activity.getIntent();

                        returnIntent.putExtra("result", s);

                        activity.setResult(Activity.RESULT_OK, returnIntent);

                        activity.finish();

                    }, 1100);

                } else {

                    // The error dialog and the reset are posted as two separate UI tasks, with the
                    // dialog first.
                    activity.runOnUiThread(() -> DialogHelper.showChoiceDialog(activity, activity.getString(R.string.diag_error1), activity.getString(R.string.diag_error2), 0, activity.noOp));

                    activity.runOnUiThread(() -> {

                        activity.loadingParentView.setVisibility(View.GONE);

                        activity.setControlsVisible(false);

                        activity.pauseParentView.setVisibility(View.GONE);
                        activity.movieCaptureButtion.setVisibility(View.VISIBLE);
                        activity.subContentView.setVisibility(View.INVISIBLE);
                        activity.indicateView.setVisibility(View.VISIBLE);

                        activity.captureStart = false;

                        activity.complatePopup.setVisibility(View.VISIBLE);

                    });

                }
            } catch (JSONException e1) {
                // Malformed JSON is answered like an error status: the dialog, and the screen reset.
                e1.printStackTrace();

                activity.runOnUiThread(() -> DialogHelper.showChoiceDialog(activity, activity.getString(R.string.diag_error1), activity.getString(R.string.diag_error2), 0, activity.noOp));

                activity.runOnUiThread(() -> {

                    activity.loadingParentView.setVisibility(View.GONE);

                    activity.setControlsVisible(false);

                    activity.pauseParentView.setVisibility(View.GONE);
                    activity.movieCaptureButtion.setVisibility(View.VISIBLE);
                    activity.subContentView.setVisibility(View.INVISIBLE);
                    activity.indicateView.setVisibility(View.VISIBLE);

                    activity.captureStart = false;

                    activity.complatePopup.setVisibility(View.VISIBLE);

                });
            }

        }

    }

}
