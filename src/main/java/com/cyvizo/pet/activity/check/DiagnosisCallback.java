/*
 * Turns the reply to the skin diagnosis upload into the activity's next state. OkHttp calls
 * onResponse or onFailure on its own thread, and both hand over to the UI thread before they touch
 * any view. After a failure, giveBackSend is the shared way back to a screen that can send again.
 */
package com.cyvizo.pet.activity.check;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.cyvizo.pet.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Objects;

import app.dialog.DialogHelper;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Handles the skin diagnosis reply: OK goes back to the caller as "result", RETRY opens the result
 * sheet, anything else an error dialog. OkHttp calls it off the main thread.
 */
public final class DiagnosisCallback implements Callback {
    public final SkinCameraActivity activity;

    public DiagnosisCallback(SkinCameraActivity cameraActivity) {
        activity = cameraActivity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        activity.runOnUiThread(() -> {
            Toast.makeText(activity, activity.getResources().getText(R.string.server_communication_error), Toast.LENGTH_SHORT).show();
            giveBackSend();
        });
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body is read here, off the main thread, and only its string is passed on; a missing
        // body throws before anything is posted.
        final String body = Objects.requireNonNull(response.body()).string();
        activity.runOnUiThread(() -> handleResponse(body));
    }

    public void handleResponse(String body) {
        // Both bar timers are stopped first, so no earlier countdown keeps writing loadingValue
        // while the finish timer runs.
        if (activity.loadingTimer != null) {
            activity.loadingTimer.cancel();
        }
        if (activity.loadingFinishTimer != null) {
            activity.loadingFinishTimer.cancel();
        }
        // The bar goes on from 90% to 100% while the answer is handled.
        activity.loadingValue = 9000;
        activity.loadingFinishTimer = new SkinLoadingTimer(activity);
        activity.loadingFinishTimer.start();
        try {
            String status = new JSONObject(body).getString("status");
            if (status.equals("OK")) {
                // OK returns early: after 1100 ms the caller's own intent comes back with the raw
                // JSON under "result", while the finish timer runs on.
                activity.handler.postDelayed(() -> {
                    Intent data = activity.getIntent();
                    data.putExtra("result", body);
                    activity.setResult(Activity.RESULT_OK, data);
                    activity.finish();
                }, 1100);
                return;
            } else if (status.equals("RETRY")) {
                activity.showDiagnosisResult(body);
                return;
            }
        } catch (JSONException e) {
            // A body that is not JSON or has no "status" falls through to the error dialog, as
            // does any other status.
            e.printStackTrace();
        }
        DialogHelper.showChoiceDialog(activity, activity.getString(R.string.diag_error1), activity.getString(R.string.diag_error2), 0, activity.noopDialogListener);
        giveBackSend();
    }

    public void giveBackSend() {
        activity.loadingParentView.setVisibility(View.GONE);
        activity.pickCompleteView.setVisibility(View.VISIBLE);
        activity.sendButton.setEnabled(true);
        activity.clickLocked = false;
    }
}
