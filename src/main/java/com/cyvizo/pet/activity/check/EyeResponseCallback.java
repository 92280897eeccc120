/*
 * Receives the reply to the eye analysis upload through OkHttp. A failure posts a toast and a
 * screen reset to the UI through the activity handler. A reply has its body read on the calling
 * thread, and the text is then passed to handleResponse on the UI thread. handleResponse restarts
 * the finishing progress timer and branches on the JSON status: OK returns the body as the
 * activity result, RETRY rebuilds the pages, and any other status, malformed JSON or a body
 * without "status" shows a retry dialog and re-enables sending.
 */
package com.cyvizo.pet.activity.check;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.cyvizo.pet.R;
import app.dialog.DialogHelper;

import java.io.IOException;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public final class EyeResponseCallback implements Callback {
    public final EyeCameraActivity activity;

    public EyeResponseCallback(EyeCameraActivity cameraActivity) {
        activity = cameraActivity;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        // The screen stays, reset so that the user can send again.
        activity.handler.post(() -> {
            Toast.makeText(activity, activity.getResources().getText(R.string.server_communication_error), Toast.LENGTH_SHORT).show();
            activity.loadingParent.setVisibility(View.GONE);
            activity.pickCompleteView.setVisibility(View.VISIBLE);
            activity.guideText.setVisibility(View.GONE);
            activity.searchParent.setVisibility(View.GONE);
            activity.sendButton.setEnabled(true);
        });
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        // The analyzing and capturePaused flags are changed here, on the network callback thread,
        // before the UI work runs. requireNonNull throws NullPointerException when the response
        // has no body.
        activity.analyzing = true;
        // The body is read into a String here, off the UI thread; an OkHttp body can be consumed
        // only once.
        final String responseStr = Objects.requireNonNull(response.body()).string();
        activity.capturePaused = false;

        activity.runOnUiThread(() -> handleResponse(responseStr));
    }

    public final void handleResponse(String responseStr) {
        // Running loading timers are cancelled first so that only the new EyeProgressTimer updates
        // the progress. It starts with loadingValue set to 9000.
        if (activity.loadingTimer != null) {
            activity.loadingTimer.cancel();
        }
        if (activity.loadingFinishTimer != null) {
            activity.loadingFinishTimer.cancel();
        }
        activity.loadingValue = 9000;
        activity.loadingFinishTimer = new EyeProgressTimer(activity);
        activity.loadingFinishTimer.start();

        // The contains test is a plain text check. A body where "status" appears but is not a
        // top-level key still reaches the parse, and getString then sends it to the catch branch.
        if (responseStr != null && responseStr.contains("status")) {
            try {
                JSONObject respJson = new JSONObject(responseStr);
                final String status = respJson.getString("status");
                if (status.equals("OK")) {
                    // Finishing waits 1100 ms after the finish timer starts. The full body is
                    // returned as the "result" extra on the activity's own intent, with RESULT_OK.
                    activity.handler.postDelayed(() -> {
                        final Intent data = activity.getIntent();
                        data.putExtra("result", responseStr);
                        activity.setResult(Activity.RESULT_OK, data);
                        activity.finish();
                    }, 1100);
                } else if (status.equals("RETRY")) {
                    // RETRY keeps the activity open, passes the whole body to setupPages and hides
                    // the loading view. The send button is left as it was.
                    activity.setupPages(responseStr);
                    activity.loadingParent.setVisibility(View.GONE);
                } else {
                    // Any other status shows the diag_error dialog with guideDialogRetry as its
                    // callback, and re-enables sending.
                    activity.runOnUiThread(() -> DialogHelper.showChoiceDialog(activity, activity.getString(R.string.diag_error1), activity.getString(R.string.diag_error2), 0, activity.guideDialogRetry));
                    activity.sendButton.setEnabled(true);
                    activity.loadingParent.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                // Malformed JSON is answered like an error status, so the user can send again.
                e.printStackTrace();
                DialogHelper.showChoiceDialog(activity, activity.getString(R.string.diag_error1), activity.getString(R.string.diag_error2), 0, activity.guideDialogRetry);
                activity.sendButton.setEnabled(true);
                activity.loadingParent.setVisibility(View.GONE);
            }
        } else {
            activity.sendButton.setEnabled(true);
            activity.loadingParent.setVisibility(View.GONE);
            activity.runOnUiThread(() -> DialogHelper.showChoiceDialog(activity, activity.getString(R.string.diag_error1), activity.getString(R.string.diag_error2), 0, activity.guideDialogRetry));
        }
    }
}
