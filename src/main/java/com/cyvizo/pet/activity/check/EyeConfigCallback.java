/*
 * Receives the eye configuration response for EyeCameraActivity, copies the per-pet thresholds
 * into the activity, and decides whether the on-device models must be fetched before detection can
 * start. Network callbacks hop to the UI thread with runOnUiThread before touching views or
 * showing the error dialog. parseConfig deletes older model files, compares each listed model's
 * version with the one kept in shared preferences, and fills the activity's two parallel download
 * lists. With nothing to fetch, it posts initDetectors to the inference handler and reveals the
 * capture UI. Otherwise it shows the loading screen and submits the first download. In either case
 * it then requests a new SDK token, whose reply TokenCallback handles.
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

import model.ModelConfig;
import app.prefs.PreferenceWriter;
import data.TokenGenerator;
import app.dialog.DialogHelper;
import model.ClassificationModel;
import model.DetectionModel;
import app.network.FileDownloadTask;
import app.network.ResponseCallback;
import app.util.StringConcat;

/* Handles the eye model configuration response and starts model downloads when needed. */
public final class EyeConfigCallback implements ResponseCallback {

    /**
     * Target activity: parseConfig writes thresholds, model lists, detector instances and view
     * states straight into its fields.
     */
    public final EyeCameraActivity activity;

    public EyeConfigCallback(EyeCameraActivity eyeCameraActivity) {
        this.activity = eyeCameraActivity;
    }

    /**
     * On a transport failure the stack trace is printed and a choice dialog with the network error
     * text is shown on the UI thread, with activity.finishOnZero passed as the dialog's last
     * argument.
     */
    @Override
    public final void onFailure(IOException e) {
        e.printStackTrace();
        this.activity.runOnUiThread(new Runnable() {
            public final void run() {
                DialogHelper.showChoiceDialog(activity, activity.getString(R.string.diag_error1), activity.getString(R.string.network_error_tt), 0, activity.finishOnZero);
            }
        });
    }

    /**
     * The body is parsed on the UI thread because parseConfig changes views (loading screen,
     * bubble, background) as well as activity fields.
     */
    @Override
    public final void onSuccess(final String str) {
        this.activity.runOnUiThread(new Runnable() {
            public final void run() {
                EyeConfigCallback.this.parseConfig(str);
            }
        });
    }

    /**
     * Shows the same dialog as onFailure, for replies the network layer reports as errors rather
     * than as exceptions.
     */
    @Override
    public final void onError() {
        this.activity.runOnUiThread(new Runnable() {
            public final void run() {
                DialogHelper.showChoiceDialog(activity, activity.getString(R.string.diag_error1), activity.getString(R.string.network_error_tt), 0, activity.finishOnZero);
            }
        });
    }

    /**
     * Any getJSONObject, getDouble, getString or getInt on a missing or mistyped key throws
     * JSONException, which is caught below. Everything after the throwing call inside the try is
     * skipped, including file cleanup, the list reset and downloads, but the token request after
     * the catch still runs.
     */
    public final void parseConfig(String str) {
        try {
            JSONObject root = new JSONObject(str);
            JSONObject eye = root.getJSONObject("eye");
            // Any petType other than exactly "DOG" reads the "cat" block. Both blocks need every
            // key listed here, since one missing key aborts the rest of the parse.
            if (this.activity.petType.equals("DOG")) {
                JSONObject dog = eye.getJSONObject("dog");
                this.activity.minBoxWidth = dog.getDouble("BBOX_SIZE_MIN");
                this.activity.maxBoxWidth = dog.getDouble("BBOX_SIZE_MAX");
                // These values are read but not kept
                dog.getDouble("CROP_BLUR_BLUR");
                dog.getDouble("CROP_BLUR_CLOSE_EYE");
                dog.getDouble("CROP_BLUR_FUR");
                dog.getDouble("CROP_BLUR_RED");
                // The key CROP_BLUR_OK is stored as depthThreshold. The key and field names
                // differ, so trace this threshold by the field name when following where it is
                // used.
                this.activity.depthThreshold = dog.getDouble("CROP_BLUR_OK");
                this.activity.dogThreshold = dog.getDouble("CLASSIFICATION_DOG");
                this.activity.catThreshold = dog.getDouble("CLASSIFICATION_CAT");
                dog.getDouble("CLASSIFICATION_HUMAN");
                dog.getDouble("CLASSIFICATION_ETC");
                this.activity.leftEyeThreshold = dog.getDouble("DETECT_EYEL");
                this.activity.rightEyeThreshold = dog.getDouble("DETECT_EYER");
            } else {
                JSONObject cat = eye.getJSONObject("cat");
                this.activity.minBoxWidth = cat.getDouble("BBOX_SIZE_MIN");
                this.activity.maxBoxWidth = cat.getDouble("BBOX_SIZE_MAX");
                // These values are read but not kept
                cat.getDouble("CROP_BLUR_BLUR");
                cat.getDouble("CROP_BLUR_CLOSE_EYE");
                cat.getDouble("CROP_BLUR_FUR");
                cat.getDouble("CROP_BLUR_RED");
                this.activity.depthThreshold = cat.getDouble("CROP_BLUR_OK");
                this.activity.dogThreshold = cat.getDouble("CLASSIFICATION_DOG");
                this.activity.catThreshold = cat.getDouble("CLASSIFICATION_CAT");
                cat.getDouble("CLASSIFICATION_HUMAN");
                cat.getDouble("CLASSIFICATION_ETC");
                this.activity.leftEyeThreshold = cat.getDouble("DETECT_EYEL");
                this.activity.rightEyeThreshold = cat.getDouble("DETECT_EYER");
            }
            // Remove model files of older versions
            File legacyBc = new File(this.activity.getFilesDir(), "EnEBC.tflite");
            File legacyBd = new File(this.activity.getFilesDir(), "EnEBD.tflite");
            File legacyCl = new File(this.activity.getFilesDir(), "EnECL.tflite");
            File legacyDe = new File(this.activity.getFilesDir(), "EnEDE.tflite");
            File legacyDogCropBlur = new File(this.activity.getFilesDir(), "v2_dog_crop_blur_eye.tflite");
            File legacyDogBlurRed = new File(this.activity.getFilesDir(), "v2_dog_blur_red_eye.tflite");
            File legacyCatBlurRed = new File(this.activity.getFilesDir(), "v2_cat_blur_red_eye.tflite");
            File legacyCatCropBlur = new File(this.activity.getFilesDir(), "v2_cat_crop_blur_eye.tflite");
            // Each legacy file is deleted only if present. The boolean result of delete is not
            // checked, so a file that cannot be removed simply stays and the parse goes on.
            if (legacyDogCropBlur.exists()) {
                legacyDogCropBlur.delete();
            }
            if (legacyDogBlurRed.exists()) {
                legacyDogBlurRed.delete();
            }
            if (legacyCatBlurRed.exists()) {
                legacyCatBlurRed.delete();
            }
            if (legacyCatCropBlur.exists()) {
                legacyCatCropBlur.delete();
            }
            if (legacyBc.exists()) {
                legacyBc.delete();
            }
            if (legacyBd.exists()) {
                legacyBd.delete();
            }
            if (legacyCl.exists()) {
                legacyCl.delete();
            }
            if (legacyDe.exists()) {
                legacyDe.delete();
            }
            // modelUrls holds download paths and modelFileNames holds local file names. Both are
            // added to together, so the same index always refers to the same model.
            JSONArray models = root.getJSONArray("models");
            // Both lists are replaced rather than cleared, so entries from an earlier response are
            // dropped before this response's models are added.
            this.activity.modelUrls = new ArrayList<>();
            this.activity.modelFileNames = new ArrayList<>();
            // Each entry must carry name, version and path2. The value of path2 is what gets
            // queued as the download URL.
            for (int i = 0; i < models.length(); i++) {
                JSONObject model = models.getJSONObject(i);
                String name = model.getString("name");
                int version = model.getInt("version");
                String path = model.getString("path2");
                int modelIndex = -1;
                // Only these four exact names get an index. Any other name keeps -1 and is
                // skipped.
                switch (name) {
                    case "v2_common_detect_eye":
                        modelIndex = 3;
                        break;
                    case "v3_cat_crop_blur_eye":
                        modelIndex = 0;
                        break;
                    case "v2_common_classification_eye":
                        modelIndex = 2;
                        break;
                    case "v3_dog_crop_blur_eye":
                        modelIndex = 1;
                        break;
                }
                // Queue a download when the stored version differs or the file is missing
                if (modelIndex == 0) {
                    File modelFile = new File(this.activity.getFilesDir(), "v3_cat_crop_blur_eye.tflite");
                    // A stored version of 0 is the default when the key was never written, so a
                    // first run with any nonzero server version downloads. Example: stored 3 and
                    // server 4 means the model is queued; stored 4 and server 4 with the file gone
                    // means it is queued; stored 4 with the file present means it is skipped.
                    if (this.activity.activity.getSharedPreferences("CyvizoHos", Context.MODE_PRIVATE).getInt("v3_cat_crop_blur_eye", 0) != version || !modelFile.exists()) {
                        if (modelFile.exists()) {
                            modelFile.delete();
                        }
                        // The new version is written as soon as the model is queued, before its
                        // download runs. If that download never produces the file, the file-exists
                        // check above queues it again on the next response.
                        new PreferenceWriter(this.activity.activity).putInt("v3_cat_crop_blur_eye", version);
                        this.activity.modelUrls.add(path);
                        this.activity.modelFileNames.add("v3_cat_crop_blur_eye.tflite");
                    }
                } else if (modelIndex == 1) {
                    // The remaining branches repeat the same steps with a different name. The
                    // preference key equals the model name, and the local file name is that name
                    // plus .tflite.
                    File modelFile = new File(this.activity.getFilesDir(), "v3_dog_crop_blur_eye.tflite");
                    if (this.activity.activity.getSharedPreferences("CyvizoHos", Context.MODE_PRIVATE).getInt("v3_dog_crop_blur_eye", 0) != version || !modelFile.exists()) {
                        if (modelFile.exists()) {
                            modelFile.delete();
                        }
                        new PreferenceWriter(this.activity.activity).putInt("v3_dog_crop_blur_eye", version);
                        this.activity.modelUrls.add(path);
                        this.activity.modelFileNames.add("v3_dog_crop_blur_eye.tflite");
                    }
                } else if (modelIndex == 2) {
                    // If the response lists the same name twice, the second entry is compared
                    // against the version the first one just stored.
                    File modelFile = new File(this.activity.getFilesDir(), "v2_common_classification_eye.tflite");
                    if (this.activity.activity.getSharedPreferences("CyvizoHos", Context.MODE_PRIVATE).getInt("v2_common_classification_eye", 0) != version || !modelFile.exists()) {
                        if (modelFile.exists()) {
                            modelFile.delete();
                        }
                        new PreferenceWriter(this.activity.activity).putInt("v2_common_classification_eye", version);
                        this.activity.modelUrls.add(path);
                        this.activity.modelFileNames.add("v2_common_classification_eye.tflite");
                    }
                } else if (modelIndex == 3) {
                    File modelFile = new File(this.activity.getFilesDir(), "v2_common_detect_eye.tflite");
                    if (this.activity.activity.getSharedPreferences("CyvizoHos", Context.MODE_PRIVATE).getInt("v2_common_detect_eye", 0) != version || !modelFile.exists()) {
                        if (modelFile.exists()) {
                            modelFile.delete();
                        }
                        new PreferenceWriter(this.activity.activity).putInt("v2_common_detect_eye", version);
                        this.activity.modelUrls.add(path);
                        this.activity.modelFileNames.add("v2_common_detect_eye.tflite");
                    }
                }
            }
            // Nothing is queued, meaning every known model is present at its current version, so
            // detection can be set up right away.
            if (this.activity.modelUrls.size() == 0) {
                Runnable initTask = new Runnable() {
                    public final void run() {
                        EyeConfigCallback.this.initDetectors();
                    }
                };
                // The lock on the activity is held while inferenceHandler is checked and used, so
                // the check and the post form one step for any other code that locks the activity.
                // If the handler is null, initDetectors is not scheduled from here.
                synchronized (this.activity) {
                    if (this.activity.inferenceHandler != null) {
                        this.activity.inferenceHandler.post(initTask);
                    }
                }
                // The bubble is shown now and hidden 3000 ms later through the activity handler.
                // The null check covers bubbleEdit being cleared in the meantime.
                this.activity.bubbleEdit.setVisibility(View.VISIBLE);
                this.activity.handler.postDelayed(new Runnable() {
                    public final void run() {
                        if (EyeConfigCallback.this.activity.bubbleEdit != null) {
                            EyeConfigCallback.this.activity.bubbleEdit.setVisibility(View.INVISIBLE);
                        }
                    }
                }, 3000);
                this.activity.setupListeners();
                // Showing bgView and clearing both eye selections is posted as a later handler
                // message with a 1 ms delay instead of being done inline after setupListeners.
                this.activity.handler.postDelayed(new Runnable() {
                    public final void run() {
                        EyeConfigCallback.this.activity.bgView.setVisibility(View.VISIBLE);
                        EyeConfigCallback.this.activity.rightEyeSelected = false;
                        EyeConfigCallback.this.activity.leftEyeSelected = false;
                    }
                }, 1);
            } else {
                // Only the animation view for the current pet type is shown, and the other is set
                // to GONE. The activity's boolean flag picks between two animation files, and both
                // read their images from the "images" asset folder.
                this.activity.runOnUiThread(new Runnable() {
                    public final void run() {
                        if (EyeConfigCallback.this.activity.petType.equals("DOG")) {
                            EyeConfigCallback.this.activity.checkLoadingDog.setVisibility(View.VISIBLE);
                            EyeConfigCallback.this.activity.checkLoadingCat.setVisibility(View.GONE);
                            if (EyeConfigCallback.this.activity.isSamsung) {
                                EyeConfigCallback.this.activity.checkLoadingDog.setAnimation("chacpet_loading_dog.json");
                            } else {
                                EyeConfigCallback.this.activity.checkLoadingDog.setAnimation("dog_loading.json");
                            }
                            EyeConfigCallback.this.activity.checkLoadingDog.setImageAssetsFolder("images");
                            EyeConfigCallback.this.activity.checkLoadingDog.playAnimation();
                        } else {
                            EyeConfigCallback.this.activity.checkLoadingDog.setVisibility(View.GONE);
                            EyeConfigCallback.this.activity.checkLoadingCat.setVisibility(View.VISIBLE);
                            if (EyeConfigCallback.this.activity.isSamsung) {
                                EyeConfigCallback.this.activity.checkLoadingCat.setAnimation("chacpet_loading_cat.json");
                            } else {
                                EyeConfigCallback.this.activity.checkLoadingCat.setAnimation("cat_loading.json");
                            }
                            EyeConfigCallback.this.activity.checkLoadingCat.setImageAssetsFolder("images");
                            EyeConfigCallback.this.activity.checkLoadingCat.playAnimation();
                        }
                        EyeConfigCallback.this.activity.loadingParent.setVisibility(View.VISIBLE);
                        EyeConfigCallback.this.activity.loadingTitle.setText(EyeConfigCallback.this.activity.getResources().getString(R.string.eye_download1));
                        EyeConfigCallback.this.activity.loadingMent.setText(EyeConfigCallback.this.activity.getResources().getString(R.string.eye_download2));
                    }
                });
                // This is the integer share of 100 per queued model: 1 model gives 100, 2 give 50,
                // and 3 give 33, so three models advance by 99 in total. The divisor is never zero
                // because this branch runs only when the list is non-empty.
                final int size = 100 / this.activity.modelUrls.size();
                this.activity.handler.post(new Runnable() {
                    public final void run() {
                        // Advances downloadPercent once per step and shows it as the percent text.
                        for (int i = 0; i < size; i++) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                // The bar gets downloadPercent × 100, taken before the increment,
                                // so its scale is 100 times the percent text. For example, with
                                // size 50 starting from 0, the last call sets 4900 and the text
                                // ends at 50. The animated overload is used only on API level N or
                                // newer.
                                EyeConfigCallback.this.activity.loadingProgress.setProgress(EyeConfigCallback.this.activity.downloadPercent * 100, true);
                            } else {
                                EyeConfigCallback.this.activity.loadingProgress.setProgress(EyeConfigCallback.this.activity.downloadPercent * 100);
                            }
                            EyeConfigCallback.this.activity.downloadPercent++;
                            EyeConfigCallback.this.activity.loadingPercent.setText(String.valueOf(EyeConfigCallback.this.activity.downloadPercent));
                        }
                    }
                });
                // Only the first queued model, at index 0 of both parallel lists, is submitted
                // here. It runs on requestExecutor and reports to activity.downloadCallback.
                this.activity.requestExecutor.submit(new FileDownloadTask(this.activity, this.activity.modelUrls.get(0), this.activity.modelFileNames.get(0), this.activity.downloadCallback));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Request a fresh SDK token
        String url = StringConcat.concat(new StringBuilder(), this.activity.sdkConfig.host, "/sdk/v1/token");
        String token = TokenGenerator.generate();
        this.activity.diagnosisService.post(url, new FormBody.Builder().add("clientKeyId", new String(this.activity.sdkConfig.clientKeyId)).add("clientKeySecret", new String(this.activity.sdkConfig.clientKeySecret)).add("clientToken", token).build(), new TokenCallback(this.activity));
    }

    /**
     * Creates the eye detector, the classifier and the pet-specific blur model by file name, using
     * the same names parseConfig downloads, and passes ModelConfig.keyChars and
     * ModelConfig.ivChars to each. cameraBound is set first, so any later call does nothing.
     */
    public final void initDetectors() {
        if (!activity.cameraBound) {
            activity.cameraBound = true;
            activity.detectionModel = new DetectionModel(activity, "v2_common_detect_eye.tflite", ModelConfig.keyChars, ModelConfig.ivChars);
            activity.classificationModel = new ClassificationModel(activity, "v2_common_classification_eye.tflite", ModelConfig.keyChars, ModelConfig.ivChars);
            // Any petType other than "DOG" gets the cat blur model, which matches the threshold
            // block chosen in parseConfig.
            if (activity.petType.equals("DOG")) {
                activity.blurModel = new ClassificationModel(activity, "v3_dog_crop_blur_eye.tflite", ModelConfig.keyChars, ModelConfig.ivChars);
            } else {
                activity.blurModel = new ClassificationModel(activity, "v3_cat_crop_blur_eye.tflite", ModelConfig.keyChars, ModelConfig.ivChars);
            }
        }
    }
}
