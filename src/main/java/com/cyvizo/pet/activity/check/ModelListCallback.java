/*
 * Checks the server's model list against the locally stored model and starts a download when it is
 * out of date. onResponse reads the body on the network thread and hands it to parseModelList on
 * the UI thread, which fills the activity's modelUrls and modelFileNames queues. With nothing
 * queued, the activity goes straight to initSession. Otherwise the loading overlay is shown, the
 * progress bar advances by one file's share, and the first queued file is submitted to the
 * background executor with downloadCallback.
 */
package com.cyvizo.pet.activity.check;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;

import com.cyvizo.pet.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.dialog.DialogHelper;
import app.network.FileDownloadTask;
import app.prefs.PreferenceWriter;

public final class ModelListCallback implements Callback {

    public final KneeActivity activity;

    public ModelListCallback(final KneeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(final Call call, final IOException e) {

        activity.runOnUiThread(() -> DialogHelper.showChoiceDialog(activity, activity.getString(R.string.diag_error1), activity.getString(R.string.network_error_tt), 0, activity.finishOnZero));

    }

    @Override
    public void onResponse(final Call call, final Response response) throws IOException {

        // The body is read here, on the OkHttp callback thread, so only parsing and view work are
        // posted to the UI thread.
        final String returnData = Objects.requireNonNull(response.body()).string();

        activity.runOnUiThread(() -> parseModelList(returnData));

    }

    public void parseModelList(final String returnData) {

        try {
            final JSONObject result = new JSONObject(returnData);

            final JSONArray jsonArray = result.getJSONArray("models");

            // New lists are made on each reply, so queues left from an earlier reply are dropped.
            activity.modelUrls = new ArrayList<>();
            activity.modelFileNames = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); ++i) {

                final JSONObject object = jsonArray.getJSONObject(i);

                final String modelName = object.getString("name");
                final int version = object.getInt("version");
                final String downloadLink = object.getString("path2");

                // Only the dog_joint_detect entry is acted on; other models are read and ignored.
                // A missing name, version or path2 key in any entry throws JSONException.
                if (modelName.equals("dog_joint_detect")) {

                    String fileName = "EnJDE.tflite";
                    final File modelFile = new File(activity.getFilesDir(), fileName);

                    final SharedPreferences sharedPreferences = activity.activity.getSharedPreferences("CyvizoHos", Context.MODE_PRIVATE);
                    // A stored 0 means no version has been saved yet, so any server version other
                    // than 0 queues a download. For example, stored 3 and server 4 queues one,
                    // while stored 4 with the file present queues none.
                    final int storedVersion = sharedPreferences.getInt("ModelJDE", 0);

                    // download again when the stored version differs or the file is missing
                    if (storedVersion != version || !modelFile.exists()) {
                        modelFile.delete();
                        new PreferenceWriter(activity.activity).putInt("ModelJDE", version);
                        activity.modelUrls.add(downloadLink);
                        activity.modelFileNames.add(fileName);
                    }

                }

            }

            if (activity.modelUrls.isEmpty()) {
                activity.initSession();
            } else {

                activity.runOnUiThread(() -> {

                    // partnerClient selects a white overlay background; otherwise it is black.
                    if (activity.partnerClient) {
                        activity.loadingParentView.setBackgroundColor(Color.parseColor("#ffffff"));
                    } else {
                        activity.loadingParentView.setBackgroundColor(Color.parseColor("#000000"));
                    }

                    activity.loadingParentView.setVisibility(View.VISIBLE);
                    activity.loading_title_ment.setText(activity.getResources().getString(R.string.joint_download1));
                    activity.loading_ment.setText(activity.getResources().getString(R.string.eye_download2));

                });

                // The progress share per file: 1 file gives 100 steps, 3 give 33. Integer division
                // means modelUrls must not be empty here, which the branch above guarantees.
                final int times = 100 / activity.modelUrls.size();

                // The posted loop runs all its steps at once. Starting from 0 with one file,
                // setProgress gets 0, 100, … 9900, always the value before each increment times
                // 100, and the text ends at 100. With two files it ends at 50.
                activity.handler.post(() -> {

                    for (int k = 0; k < times; ++k) {

                        activity.loading_progressbar.setProgress(activity.downloadPercent * 100, true);

                        ++activity.downloadPercent;

                        if (activity.downloadPercent > 100) {
                            activity.downloadPercent = 100;
                        }

                        activity.percentTxtView.setText(String.valueOf(activity.downloadPercent));
                    }

                });

                // Only the first queued file is submitted here.
                final FileDownloadTask downloadTask = new FileDownloadTask(activity, activity.modelUrls.get(0), activity.modelFileNames.get(0), activity.downloadCallback);
                activity.backgroundExecutor.submit(downloadTask);
            }
        } catch (JSONException e) {
            // An error reply or one without the model list says so, as a failed request does.
            e.printStackTrace();
            DialogHelper.showChoiceDialog(activity, activity.getString(R.string.diag_error1), activity.getString(R.string.network_error_tt), 0, activity.finishOnZero);
        }

    }

}
