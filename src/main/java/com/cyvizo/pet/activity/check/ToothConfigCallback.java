/*
 * Handles the tooth configuration response on the UI thread. It copies the thresholds for the
 * current pet type into ToothCameraActivity, then compares each listed model's version with the
 * version kept in shared preferences. If every model is current, it loads them and enables the
 * screen; otherwise it shows a download screen and starts downloading the first stale model.
 * Whether or not the config parses, it then requests an access token, which TokenSaveCallback
 * stores. A network failure or error shows a dialog instead, and no token request is made.
 */
package com.cyvizo.pet.activity.check;

import android.content.Context;
import android.os.Build;
import android.view.View;

import com.cyvizo.pet.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.FileDownloadTask;
import app.network.ResponseCallback;
import app.dialog.DialogHelper;
import app.prefs.PreferenceWriter;
import data.TokenGenerator;

public final class ToothConfigCallback implements ResponseCallback {
    public final ToothCameraActivity activity;

    public ToothConfigCallback(ToothCameraActivity act) {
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
        // applyConfigResponse is only reached from here, so everything in it, including the token
        // request, runs on the UI thread.
        activity.runOnUiThread(() -> applyConfigResponse(body));
    }

    @Override
    public final void onError() {
        activity.runOnUiThread(() ->
                DialogHelper.showChoiceDialog(activity,
                        activity.getString(R.string.diag_error1),
                        activity.getString(R.string.network_error_tt), 0, activity.finishOnZero));
    }

    /**
     * A missing key or malformed body throws JSONException, which shows the error dialog: no
     * thresholds, models or UI change are applied, but the token request below still runs.
     */
    public final void applyConfigResponse(String body) {
        try {
            JSONObject resObject = new JSONObject(body);
            JSONObject toothObj = resObject.getJSONObject("tooth");
            JSONObject subTypeObj;
            // Any pet type other than "DOG", including an unexpected value, reads the "cat" block.
            if (activity.petType.equals("DOG")) {
                subTypeObj = toothObj.getJSONObject("dog");
            } else {
                subTypeObj = toothObj.getJSONObject("cat");
            }
            // 비율 계산
            activity.minFaceArea = subTypeObj.getDouble("DIAG_PHOTO_RATIO_A_H");
            // These values are not stored, but each getDouble still throws JSONException when its
            // key is missing or not numeric. That aborts everything after it, including the model
            // check.
            subTypeObj.getDouble("DIAG_PHOTO_RATIO_A_L");
            subTypeObj.getDouble("BLUR_BLUR");
            subTypeObj.getDouble("BLUR_CLOSE_MOUTH");
            subTypeObj.getDouble("BLUR_DARK");
            subTypeObj.getDouble("BLUR_FAR");
            activity.blurThreshold = subTypeObj.getDouble("BLUR_OK");
            activity.dogThreshold = subTypeObj.getDouble("CLASSIFICATION_DOG");
            activity.catThreshold = subTypeObj.getDouble("CLASSIFICATION_CAT");
            subTypeObj.getDouble("CLASSIFICATION_HUMAN");
            subTypeObj.getDouble("CLASSIFICATION_ETC");
            // 신뢰도
            activity.centerConfidence = subTypeObj.getDouble("DETECT_TCENTER");
            activity.rightConfidence = subTypeObj.getDouble("DETECT_TRIGHT");
            activity.leftConfidence = subTypeObj.getDouble("DETECT_TLEFT");
            // 모델확인 및 다운로드 적용
            JSONArray modelArray = resObject.getJSONArray("models");
            // The lists are rebuilt on every response, so entries from an earlier config never
            // carry over.
            activity.modelUrls = new ArrayList<>();
            activity.modelFileNames = new ArrayList<>();
            // a model is queued for download when its stored version differs or its file is missing
            for (int i = 0; i < modelArray.length(); i++) {
                JSONObject modelObject = modelArray.getJSONObject(i);
                String name = modelObject.getString("name");
                int version = modelObject.getInt("version");
                // path2 is the URL that is queued for download.
                String path2 = modelObject.getString("path2");
                if (name.equals("tooth_blur_dog")) {
                    File file = new File(activity.getFilesDir(), "EnDTBL.tflite");
                    // A model never stored before reads as version 0, so any server version other
                    // than 0 queues it.
                    int sharedVer = activity.activity.getSharedPreferences("CyvizoHos", Context.MODE_PRIVATE).getInt("ModelToothBD", 0);
                    if (sharedVer != version || !file.exists()) {
                        // The old file is removed before the download. Deleting a file that does
                        // not exist does nothing.
                        file.delete();
                        // The new version is saved before the download finishes. If the download
                        // then fails, the versions match but the file is gone, so the
                        // !file.exists() check queues the model again on the next config.
                        new PreferenceWriter(activity.activity).putInt("ModelToothBD", version);
                        // modelUrls (download paths) and modelFileNames (local file names) are
                        // filled in step so index i of each refers to the same model.
                        activity.modelUrls.add(path2);
                        activity.modelFileNames.add("EnDTBL.tflite");
                    }
                } else if (name.equals("tooth_blur_cat")) {
                    File file = new File(activity.getFilesDir(), "EnDTBLC.tflite");
                    int sharedVer = activity.activity.getSharedPreferences("CyvizoHos", Context.MODE_PRIVATE).getInt("ModelToothBC", 0);
                    if (sharedVer != version || !file.exists()) {
                        file.delete();
                        new PreferenceWriter(activity.activity).putInt("ModelToothBC", version);
                        activity.modelUrls.add(path2);
                        activity.modelFileNames.add("EnDTBLC.tflite");
                    }
                } else if (name.equals("tooth_classification")) {
                    File file = new File(activity.getFilesDir(), "EnDTCL.tflite");
                    int sharedVer = activity.activity.getSharedPreferences("CyvizoHos", Context.MODE_PRIVATE).getInt("ModelToothCL", 0);
                    if (sharedVer != version || !file.exists()) {
                        file.delete();
                        new PreferenceWriter(activity.activity).putInt("ModelToothCL", version);
                        activity.modelUrls.add(path2);
                        activity.modelFileNames.add("EnDTCL.tflite");
                    }
                } else if (name.equals("tooth_detect")) {
                    File file = new File(activity.getFilesDir(), "EnDTDT.tflite");
                    int sharedVer = activity.activity.getSharedPreferences("CyvizoHos", Context.MODE_PRIVATE).getInt("ModelToothDE", 0);
                    if (sharedVer != version || !file.exists()) {
                        file.delete();
                        new PreferenceWriter(activity.activity).putInt("ModelToothDE", version);
                        activity.modelUrls.add(path2);
                        activity.modelFileNames.add("EnDTDT.tflite");
                    }
                } else if (name.equals("cat_crop_blur_tooth")) {
                    File file = new File(activity.getFilesDir(), "EnCTCB.tflite");
                    // Each model keeps its version under its own key.
                    int sharedVer = activity.activity.getSharedPreferences("CyvizoHos", Context.MODE_PRIVATE).getInt("ModelToothCBC", 0);
                    if (sharedVer != version || !file.exists()) {
                        file.delete();
                        new PreferenceWriter(activity.activity).putInt("ModelToothCBC", version);
                        activity.modelUrls.add(path2);
                        activity.modelFileNames.add("EnCTCB.tflite");
                    }
                } else if (name.equals("dog_crop_blur_tooth")) {
                    File file = new File(activity.getFilesDir(), "EnDTCB.tflite");
                    int sharedVer = activity.activity.getSharedPreferences("CyvizoHos", Context.MODE_PRIVATE).getInt("ModelToothCBD", 0);
                    if (sharedVer != version || !file.exists()) {
                        file.delete();
                        new PreferenceWriter(activity.activity).putInt("ModelToothCBD", version);
                        activity.modelUrls.add(path2);
                        activity.modelFileNames.add("EnDTCB.tflite");
                    }
                }
            }
            if (activity.modelUrls.size() == 0) {
                // every model is up to date: load them once on the analysis thread
                Runnable loadModelsAction = () -> {
                    // The flag is read and set on the analysis thread, so repeated configs load
                    // the models only once.
                    if (!activity.modelsLoadStarted) {
                        activity.modelsLoadStarted = true;
                        activity.loadDetectionModels();
                    }
                };
                // If the analysis handler does not exist yet, the models are not loaded from this
                // path.
                synchronized (activity) {
                    if (activity.analysisHandler != null) {
                        activity.analysisHandler.post(loadModelsAction);
                    }
                }
                activity.bubbleEdit.setVisibility(View.VISIBLE);
                // The hint bubble is hidden after 3000 ms; the null check covers a view that was
                // cleared in the meantime.
                activity.handler.postDelayed(() ->
                {
                    if (activity.bubbleEdit != null) {
                        activity.bubbleEdit.setVisibility(View.INVISIBLE);
                    }
                }
                , 3000);
                // Listeners are set up only when no download is needed.
                activity.setupListeners();
            } else {
                // Because this code already runs on the UI thread, runOnUiThread runs the block
                // immediately instead of queueing it.
                activity.runOnUiThread(() -> {
                    if (activity.petType.equals("DOG")) {
                        activity.dogLoading.setVisibility(View.VISIBLE);
                        activity.catLoading.setVisibility(View.GONE);
                        // useBrandedLoading picks between the two animation assets for each pet
                        // type.
                        if(activity.useBrandedLoading) activity.dogLoading.setAnimation("chacpet_loading_dog.json");
                        else activity.dogLoading.setAnimation("dog_loading.json");
                        activity.dogLoading.setImageAssetsFolder("images");
                        activity.dogLoading.playAnimation();
                    } else {
                        activity.dogLoading.setVisibility(View.GONE);
                        activity.catLoading.setVisibility(View.VISIBLE);
                        if(activity.useBrandedLoading) activity.catLoading.setAnimation("chacpet_loading_cat.json");
                        else activity.catLoading.setAnimation("cat_loading.json");
                        activity.catLoading.setImageAssetsFolder("images");
                        activity.catLoading.playAnimation();
                    }
                    activity.popToothSelectView.setVisibility(View.GONE);
                    activity.loadingParentView.setVisibility(View.VISIBLE);
                    activity.loadingTitle.setText(activity.getResources().getString(R.string.tooth_download1));
                    activity.loadingMent.setText(activity.getResources().getString(R.string.tooth_download2));
                });
                // Each file gets an equal whole-number share of 100. This branch always has at
                // least one URL, so there is no division by zero. Example: 3 files give 33 each, 7
                // give 14, 1 gives 100.
                int screenValue = 100 / activity.modelUrls.size();
                activity.handler.post(() -> {
                    // Advances the bar by one file's share at once; downloadPercent is a running
                    // count shared with later progress updates.
                    for (int i = 0; i < screenValue; i++)
                    {
                        // The animated setProgress(int, boolean) overload exists only from API 24
                        // (N).
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        {
                            // The bar is set to downloadPercent*100 before the increment. Starting
                            // from 0 with screenValue 33, the loop sets 0, 100 and so on up to
                            // 3200, and leaves downloadPercent and the label at 33.
                            activity.loadingProgress.setProgress(activity.downloadPercent * 100, true);
                        } else {
                            activity.loadingProgress.setProgress(activity.downloadPercent * 100);
                        }
                        activity.downloadPercent += 1;
                        activity.loadingPercent.setText(String.valueOf(activity.downloadPercent));
                    }
                });
                // Only the first file is started here; the remaining entries in modelUrls and
                // modelFileNames are left to downloadCallback.
                FileDownloadTask task = new FileDownloadTask(activity, activity.modelUrls.get(0), activity.modelFileNames.get(0), activity.downloadCallback);
                // The download runs on the service executor, not on the UI thread.
                activity.serviceExecutor.submit(task);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // This shows the same error dialog as a network error. Execution then falls through to
            // the token request.
            onError();
        }
        // This runs after both branches and after a parse error, so every successful config
        // response triggers one token request.
        String tokenUrl = activity.licenseConfig.host + "/sdk/v1/token";
        // A new client token is generated for each request.
        String clientToken = TokenGenerator.generate();
        FormBody tokenBody = new FormBody.Builder()
                .add("clientKeyId", new String(activity.licenseConfig.clientKeyId))
                .add("clientKeySecret", new String(activity.licenseConfig.clientKeySecret))
                .add("clientToken", clientToken)
                .build();
        // TokenSaveCallback only stores the tokens; unlike TokenSaveThenStartCallback, it starts
        // no diagnosis.
        activity.apiClient.post(tokenUrl, tokenBody, new TokenSaveCallback(activity));
    }

}
