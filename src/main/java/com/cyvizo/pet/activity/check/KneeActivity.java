/*
 * Runs a camera screen that records a short video while a detector tracks one object across
 * preview frames and then uploads the video with the tracking results. onCreate reads the SDK
 * settings from the intent extras, chooses a layout and requests a model configuration, and
 * onResume starts CameraX through startCamera and bindCamera, which set camera, cameraControl and
 * videoCapture. After initSession has loaded poseClassifier and set initialized, and serverDone is
 * set, a tap on the record button starts recording and, through resetPredict, a loop in which
 * onFrameTick calls runInference about every 500 ms. runInference keeps positionHistory, hitCount,
 * pretestResults and direction as shared state: it resets them when a frame fails its checks, and
 * after seven accepted frames it stops recording through the pause button. uploadVideo sends
 * pretestResults, and a file name built from direction, with a multipart request, refreshing the
 * access token first when the stored expiry has passed.
 */
package com.cyvizo.pet.activity.check;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.media.MediaActionSound;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Trace;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.Preview;
import androidx.camera.core.TorchState;
import androidx.camera.core.VideoCapture;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cyvizo.pet.R;
import com.cyvizo.pet.activity.PercentView;
import com.cyvizo.pet.util.LibraryLottieView;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.common.util.concurrent.ListenableFuture;

import app.dialog.DialogCallback;
import app.util.AnimationActivity;
import app.util.AuthInterceptor;
import app.util.CameraTorch;
import app.util.HtmlStrings;
import detector.PoseClassifier;
import detector.Recognition;
import model.ModelConfig;
import app.network.FormPostClient;
import app.network.ProgressRequestBody;
import app.network.UploadProgressListener;
import data.SdkConfig;
import session.SessionCleaner;
import data.TokenGenerator;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.crypto.NoSuchPaddingException;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KneeActivity extends AnimationActivity {
    public ExecutorService cameraExecutor;
    public PreviewView previewView;
    public MaterialCardView movieCaptureButtion;
    public MaterialCardView pauseParentView;
    public ImageView pauseButton;
    public PercentView lenzProgressbar;
    public String userId;
    public PoseClassifier poseClassifier;
    public String petId;
    public String petType;
    public String petName;
    /**
     * Set true by resetPredict; lets onFrameTick keep scheduling inference while paused is true.
     */
    public boolean keepRunning = false;
    public KneeOrientationListener orientationListener;
    public TextView close;
    public RelativeLayout complatePopup;
    public TextView complatePopup_cofirm;
    public RelativeLayout guidePopup;
    public TextView recheck;
    public LinearLayout memoParentView;
    public RelativeLayout memo_btn;
    public TextView memo_click_btn;
    public RelativeLayout memo_cancel;
    public LinearLayout subContentView;
    public TextView guideText;
    public View frontFrameView;
    public RelativeLayout indicateView2;
    public LinearLayout indicateView;
    public LibraryLottieView indicateLottie;
    public LinearLayout indicateView3;
    public TextView indicateView3Text;
    public LinearLayout tutorialView;
    public ImageView jointIcon;
    public RelativeLayout front_change_btn;
    public RelativeLayout flashBtnView;
    public ImageView flashImage;
    public LinearLayout guide_btn;
    /**
     * Together with clickedStart this decides whether close or back finishes the screen or first
     * shows memo_btn, which then sets this flag so the next press finishes.
     */
    public boolean goToSecondGuide = false;
    /**
     * Set once the user has started a recording through onRecordClick.
     */
    public boolean clickedStart = false;
    public RelativeLayout loadingParentView;
    public TextView loading_title_ment;
    public TextView loading_ment;
    public TextView percentTxtView;
    public CircularProgressIndicator loading_progressbar;
    public ActivityResultLauncher<Intent> startForResult;
    public TextView indicat_txt;
    /**
     * Set by initSession; onRecordClick ignores taps until it is true.
     */
    public boolean initialized = false;
    public FormPostClient apiClient;
    public SdkConfig ttConfigData;
    /**
     * True only for one specific clientId in the configuration; it selects alternate layouts,
     * colors, loading animation and guide texts.
     */
    public boolean partnerClient = false;
    public ImageView captureButtonImage;
    public String guideUrl;
    public ExecutorService backgroundExecutor;
    public KneeProgressCallback downloadCallback;
    public LibraryLottieView loadingLottie;
    /**
     * Read by bindCamera to pick the front or back camera; the flash button does nothing while it
     * is true.
     */
    public boolean useFrontCamera = false;
    /**
     * Debounce flag shared by the camera-switch and flash buttons; while it is true both handlers
     * return at once.
     */
    public boolean cameraChanged = false;
    public CameraControl cameraControl;
    public Camera camera;
    /**
     * Set by onPause and onDestroy; onFrameTick stops scheduling inference when this is true
     * unless keepRunning is also true.
     */
    public boolean paused;
    public HandlerThread inferenceThread;
    /**
     * Count of consecutive accepted frames; reaching 7 in runInference stops the recording.
     */
    public int hitCount = 0;
    /**
     * Normalized boxes of the accepted frames in order; runInference compares the last two or
     * three entries.
     */
    public ArrayList<RectF> positionHistory;
    /**
     * Horizontal direction of the most recent step, "LTOR" or "RTOL", set only once three
     * positions exist; uploadVideo picks the upload file name from it.
     */
    public String direction = null;
    /**
     * One JSON entry per accepted frame, written by appendPositionJson and sent as the
     * pretestResults form field; it is cleared whenever tracking resets.
     */
    public JSONArray pretestResults;
    public final MediaActionSound cameraSound = new MediaActionSound();
    public int recordProgress = 0;
    public KneeCountdownTimer progressCountDown;
    /**
     * True while a recording is running; onFrameTick does nothing while it is false, and
     * onRecordClick refuses to start a second recording.
     */
    public boolean captureStart = false;
    /**
     * onRecordClick only starts a recording once this is true.
     */
    public boolean serverDone = false;
    /**
     * Set when recording starts and cleared by the tutorial tap; the delayed steps in
     * showSuccessAnimation check it and stop if a recording has begun.
     */
    public boolean isStart = false;
    /**
     * Recording target in the app's files directory; onRecordClick deletes any earlier file before
     * recording again.
     */
    public File movieFile;
    public VideoCapture videoCapture;
    public ArrayList<String> modelUrls;
    public ArrayList<String> modelFileNames;
    public int downloadPercent = 1;
    public final DialogCallback noOp = i -> {};

    /**
     * Direction angle of the segment from the first to the end point, folded into [-90, 90] degrees.
     */
    public static double calcAngle(double firstX, double firstY, double endX, double endY) {
        // atan2 gives the angle from the x axis; adding 360 and taking the remainder maps it into
        // [0, 360), and the branches below fold it so the magnitude is the tilt from horizontal
        // and the sign follows the sign of the y change. Example: (0,0) to (1,1) gives 45, to
        // (-1,1) gives 135 then 45, to (-1,-1) gives 225 then -45, and to (1,-1) gives 315 then
        // -45.
        double degree = (Math.toDegrees(Math.atan2(endY - firstY, endX - firstX)) + 360.0) % 360.0;
        // Any purely horizontal step gives 0 whichever way it points, because 180 folds to |180 -
        // 180| = 0.
        if (degree < 90) {
            degree = Math.abs(degree);
        } else if (degree < 180) {
            degree = Math.abs(degree - 180);
        } else if (degree < 270) {
            degree = -1 * Math.abs(degree - 180);
        } else if (degree < 360) {
            degree = -1 * Math.abs(degree - 360);
        }
        return degree;
    }

    /**
     * Copies the last 3.5 seconds of the input's video track into the output file.
     */
    public static void trimVideoTail(File inputFile, File outputFile) throws IOException {
        // The single 1 MiB buffer receives each sample from readSampleData, so every sample of the
        // track must fit in it.
        final int maxCapacity = 1024 * 1024;
        // One second in microseconds; the start point below multiplies it by 35 / 10 to get
        // 3,500,000 µs, the 3.5 second tail.
        final long videoLength = TimeUnit.SECONDS.toMicros(1);

        final ByteBuffer byteBuffer = ByteBuffer.allocate(maxCapacity);
        final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        final MediaMuxer muxer;
        final MediaExtractor extractor;
        final MediaFormat format;

        // index stays -1 when no track has a video MIME type, so the input is expected to contain
        // a video track.
        int index = -1, videoTrackIndex;
        long maxDurationUs, startTime;
        extractor = new MediaExtractor();
        extractor.setDataSource(inputFile.getPath());
        // Picks the first track whose MIME type starts with "video/"; audio and other tracks are
        // left out of the output.
        for (int i = 0; i < extractor.getTrackCount(); ++i) {
            if (Objects.requireNonNull(extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME)).startsWith("video/")) {
                index = i;
                break;
            }
        }
        extractor.selectTrack(index);

        format = extractor.getTrackFormat(index);
        maxDurationUs = format.getLong(MediaFormat.KEY_DURATION);
        // Example: a 10 s clip gives start 10,000,000 - 3,500,000 = 6,500,000 µs; a 2 s clip gives
        // a negative value, clamped to 0, so the whole clip is copied.
        startTime = Math.max(0, maxDurationUs - videoLength * 35 / 10);

        // The output muxer gets exactly one track, copied from the source format, so no
        // re-encoding happens.
        muxer = new MediaMuxer(outputFile.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        videoTrackIndex = muxer.addTrack(format);
        muxer.start();

        // SEEK_TO_CLOSEST_SYNC lands on the key frame nearest the start point, which can lie
        // slightly before or after it, so the copied part begins with a frame that decodes on its
        // own.
        extractor.seekTo(startTime, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        while (true) {
            bufferInfo.offset = 0;
            bufferInfo.size = extractor.readSampleData(byteBuffer, 0);
            // A negative size means the extractor has no more samples; the loop also stops if a
            // sample is stamped past the track duration.
            if (bufferInfo.size < 0 || extractor.getSampleTime() > maxDurationUs) {
                break;
            }
            // Source timestamps and sync flags are kept as they are, so the output keeps the
            // original times of the tail.
            bufferInfo.presentationTimeUs = extractor.getSampleTime();
            bufferInfo.flags = extractor.getSampleFlags();
            muxer.writeSampleData(videoTrackIndex, byteBuffer, bufferInfo);
            extractor.advance();
        }

        bufferInfo.size = 0;
        // The muxer must be stopped before release to finish the MP4 file; the extractor is
        // released last.
        muxer.stop();
        muxer.release();
        extractor.release();
    }

    /**
     * Comparing rec2 to rec1 puts higher confidence first when used as a sort comparator.
     */
    public static int compareByConfidence(Recognition rec1, Recognition rec2) {
        return Float.compare(rec2.confidence, rec1.confidence);
    }

    /**
     * Sets up the orientation listener and the detector model, then requests an SDK token with the
     * configured client key id and secret and a freshly generated client token; KneeTokenCallback
     * handles the response.
     */
    public final void initSession() {
        orientationListener = new KneeOrientationListener(this, this);
        orientationListener.enable();
        // The classifier is built with the key from ModelConfig; if that fails the error is only
        // printed and poseClassifier stays null, and runInference then returns before running the
        // model.
        try {
            poseClassifier = new PoseClassifier(this, ModelConfig.key);
        } catch (InvalidAlgorithmParameterException | InvalidKeyException | NoSuchAlgorithmException |
                 NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Set whether or not the classifier loaded, so onRecordClick no longer waits once this
        // method has run.
        initialized = true;
        String pre = "/sdk/v1/token";
        String urlPath = ttConfigData.host + pre;
        String clientToken = TokenGenerator.generate();

        FormBody requestBody = new FormBody.Builder()
                .add("clientKeyId", new String(ttConfigData.clientKeyId))
                .add("clientKeySecret", new String(ttConfigData.clientKeySecret))
                .add("clientToken", clientToken)
                .build();

        apiClient.post(urlPath, requestBody, new KneeTokenCallback(this));
    }

    /**
     * Starts a recording and the inference loop, but only when initialized and serverDone are set,
     * no recording is running, and the guide content is hidden or the indicator is shown.
     */
    public final void onRecordClick(View view) {
        if (!initialized) return;
        if (indicat_txt != null) {
            indicat_txt.setVisibility(View.GONE);
        }

        if (!serverDone) return;

        if (captureStart) return;
        // Returns unless subContentView is INVISIBLE or indicateView3 is VISIBLE, so a tap while
        // other guide content is on screen is ignored.
        if (subContentView.getVisibility() != View.INVISIBLE && indicateView3.getVisibility() != View.VISIBLE) {
            return;
        }

        Date currentTime = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmm_");
        String formattedDate = sdf.format(currentTime);

        clickedStart = true;
        captureStart = true;
        // Clears tracking state and schedules the first onFrameTick 200 ms later; captureStart is
        // already true here, so that first tick goes on to run inference.
        resetPredict();
        pauseParentView.setVisibility(View.VISIBLE);
        movieCaptureButtion.setVisibility(View.GONE);

        recordProgress = 0;
        lenzProgressbar.setPercentage(0);
        // A countdown left from an earlier recording is cancelled before a new one replaces it.
        if (progressCountDown != null) {
            progressCountDown.cancel();
        }

        cameraSound.play(MediaActionSound.START_VIDEO_RECORDING);
        progressCountDown = new KneeCountdownTimer(KneeActivity.this);
        progressCountDown.start();
        captureStart = true;
        // Passing true hides the camera-switch, flash and guide buttons for the length of the
        // recording.
        setControlsVisible(true);
        isStart = true;
        indicateView.setVisibility(View.GONE);
        indicateLottie.setVisibility(View.GONE);
        indicateView3.setVisibility(View.VISIBLE);
        jointIcon.clearAnimation();
        subContentView.setVisibility(View.VISIBLE);
        indicateView2.setVisibility(View.GONE);
        guideText.setVisibility(View.VISIBLE);
        JSONObject extra = new JSONObject();
        try {
            extra.put("Selfie", useFrontCamera);
            extra.put("Flash", camera.getCameraInfo().getTorchState().getValue() == null ? false : camera.getCameraInfo().getTorchState().getValue() != TorchState.OFF);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        movieFile = new File(this.getFilesDir(),
                "knee_movie.mp4");
        File compress = new File(this.getFilesDir(),
                "knee_movie2.mp4");
        // Both the raw recording and the second file read by uploadVideo are removed, so an upload
        // cannot pick up a file from an earlier attempt.
        if (movieFile.isFile()) {
            movieFile.delete();
        }
        if (compress.isFile()) {
            compress.delete();
        }
        movieFile = new File(this.getFilesDir(),
                "knee_movie.mp4");
        // The recording goes to movieFile on cameraExecutor; VideoSaveCallback receives the
        // result.
        videoCapture.startRecording(new VideoCapture.OutputFileOptions.Builder(movieFile).build(), cameraExecutor, new VideoSaveCallback(this));
    }

    /**
     * Runs one detection on the current preview frame, checks it against the earlier accepted
     * frames, and schedules the next onFrameTick; start_time is when that tick began and sets the
     * next delay.
     */
    public final void runInference(long start_time) {
        Bitmap initBit = previewView.getBitmap();
        // PreviewView returns no bitmap until the preview is showing frames.
        if (initBit == null) return;

        int width = initBit.getWidth();
        // The frame is a width x width square. The preview is drawn at the top-left over black; a
        // taller preview is cropped at the bottom, and a wider one is padded with black below.
        int wHeight = width;
        Bitmap frame = Bitmap.createBitmap(width, wHeight, initBit.getConfig());
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(Color.parseColor("#000000"));
        canvas.drawBitmap(initBit, 0f, 0f, null);

        // The model input is a 320 x 320 image; the square frame is resized without filtering.
        Bitmap scaled = Bitmap.createScaledBitmap(frame, 320, 320, false);

        long startTime = System.currentTimeMillis();
        if (poseClassifier == null) {
            return;
        }

        // The section named recognizeImage covers input building, model run and output parsing in
        // system traces, and ends after the parse loop.
        Trace.beginSection("recognizeImage");

        int D = 320;
        int FS = 4;
        // 320 x 320 pixels x 3 channels x 4 bytes per float gives 1,228,800 bytes; a direct buffer
        // in native byte order is what the interpreter reads.
        int buf = D * D * FS * 3;
        ByteBuffer imgData = ByteBuffer.allocateDirect(buf);
        imgData.order(ByteOrder.nativeOrder());
        // RGB channels normalized to roughly [-1, 1]
        for (int i = 0; i < 320; ++i) {
            // Rows are outer and columns inner, so getPixel takes (j, i) as (x, y) and the buffer
            // is filled row by row. Example: a channel value of 255 becomes (255 - 127) / 128 =
            // 1.0 and 0 becomes about -0.992.
            for (int j = 0; j < 320; ++j) {
                final int pixel = scaled.getPixel(j, i);
                imgData.putFloat((Color.red(pixel) - 127) / 128.0f);
                imgData.putFloat((Color.green(pixel) - 127) / 128.0f);
                imgData.putFloat((Color.blue(pixel) - 127) / 128.0f);
            }
        }

        // Up to 25 detections; outputs 0 to 3 hold scores, boxes, detection count and class ids,
        // in the order the interpreter writes them.
        float[][] scores = new float[1][25];
        float[][][] locations = new float[1][25][4];
        float[] numDetectionsOutput = new float[1];
        float[][] classes = new float[1][25];
        HashMap<Integer, Object> outputs = new HashMap<>();
        outputs.put(0, scores);
        outputs.put(1, locations);
        outputs.put(2, numDetectionsOutput);
        outputs.put(3, classes);
        poseClassifier.interpreter.runForMultipleInputsOutputs(new Object[]{imgData}, outputs);


        ArrayList<Recognition> recognitions = new ArrayList<>();
        float numDetections = numDetectionsOutput[0];
        for (int i = 0; i < scores[0].length; ++i) {

            // The class id arrives as a float and becomes a string label, so class 0 becomes "0".
            final String label = String.valueOf((int) classes[0][i]);
            // The box values come as [top, left, bottom, right]; each is clamped to [0, 1] before
            // the RectF is built as (left, top, right, bottom).
            if (locations[0][i][1] > 1) {
                locations[0][i][1] = 1;
            } else if (locations[0][i][1] < 0) {
                locations[0][i][1] = 0;
            }
            if (locations[0][i][0] > 1) {
                locations[0][i][0] = 1;
            } else if (locations[0][i][0] < 0) {
                locations[0][i][0] = 0;
            }

            if (locations[0][i][3] > 1) {
                locations[0][i][3] = 1;
            } else if (locations[0][i][3] < 0) {
                locations[0][i][3] = 0;
            }

            if (locations[0][i][2] > 1) {
                locations[0][i][2] = 1;
            } else if (locations[0][i][2] < 0) {
                locations[0][i][2] = 0;
            }

            final RectF detection =
                    new RectF(
                            locations[0][i][1],
                            locations[0][i][0],
                            locations[0][i][3],
                            locations[0][i][2]);
            recognitions.add(
                    new Recognition("" + i, label, scores[0][i], detection));
        }
        Trace.endSection();

        // After this sort the first class "0" entry found is the most confident one.
        recognitions.sort(KneeActivity::compareByConfidence);

        float minimumConfidence = 0.40f;
        int foundIdx = -1;
        for (int i = 0; i < recognitions.size(); ++i) {

            // Only class "0" at 0.40 confidence or higher is tracked; all other detections are
            // ignored.
            if (recognitions.get(i).title.equals("0") && recognitions.get(i).confidence >= minimumConfidence) {
                foundIdx = i;
                break;
            }
        }

        // Created lazily, so this method also works if tracking was never reset.
        if (pretestResults == null) {
            pretestResults = new JSONArray();
        }
        if (positionHistory == null) {
            positionHistory = new ArrayList<>();
        }

        if (!recognitions.isEmpty() && foundIdx != -1) {
            final Recognition rec = recognitions.get(foundIdx);
            final RectF bbx = new RectF(rec.location);
            // Accepts the box only if its height is at most 1.85 times its width. Example: a width
            // of 0.2 allows a height of up to 0.37.
            final float maxHeight = (float) (bbx.width() * 1.85);
            final float boxHeight = bbx.height();

            // The label and confidence were already checked when foundIdx was chosen, so in
            // practice only the height rule decides this branch.
            if ((rec.title.equals("0") && rec.confidence >= 0.4F && maxHeight >= boxHeight)) {

                // The first accepted frame has nothing to compare with; it is stored as index 0
                // and tracking begins.
                if (positionHistory.isEmpty()) {
                    runOnUiThread(() -> frontFrameView.setBackgroundColor(Color.parseColor("#331b83ff")));
                    setGuideText(true);
                    appendPositionJson(0, rec);
                    positionHistory.add(new RectF(rec.location));

                    hitCount++;

                    long endTime = System.currentTimeMillis();
                    // Keeps the ticks about 500 ms apart. Example: if this frame took 180 ms since
                    // start_time, the next tick is posted after 320 ms.
                    long diff = 500 - (endTime - start_time);
                    handler.postDelayed(this::onFrameTick, diff);

                } else {

                    // The new box is added before the checks, so p2 is the current frame and p1
                    // the one before it.
                    positionHistory.add(new RectF(rec.location));
                    RectF p1 = positionHistory.get(positionHistory.size() - 2);
                    RectF p2 = positionHistory.get(positionHistory.size() - 1);
                    double p1Width = Math.abs(p1.left - p1.right);
                    double p1Height = Math.abs(p1.bottom - p1.top);
                    double p1Cx = (p1.right + p1.left) / 2;
                    double p1Cy = (p1.top + p1.bottom) / 2;
                    double p2Width = Math.abs(p2.left - p2.right);
                    double p2Height = Math.abs(p2.bottom - p2.top);
                    double p2Cx = (p2.right + p2.left) / 2;
                    double p2Cy = (p2.top + p2.bottom) / 2;
                    String p1Direction = "Equal";
                    String p2Direction = "Equal";
                    double p1DiffX = 0;
                    double p1DiffY = 0;
                    double p2DiffX = 0;
                    double p2DiffY = 0;
                    double p1Degree = -1;
                    double p2Degree = -1;
                    // With three or more positions, the last two steps between box centers give
                    // their x and y shifts, their angles and their left/right directions.
                    if (positionHistory.size() >= 3) {
                        RectF p0 = positionHistory.get(positionHistory.size() - 3);
                        double p0Cx = (p0.right + p0.left) / 2;
                        double p0Cy = (p0.top + p0.bottom) / 2;

                        p1DiffX = p1Cx - p0Cx;
                        p1DiffY = p1Cy - p0Cy;
                        p2DiffX = p2Cx - p1Cx;
                        p2DiffY = p2Cy - p1Cy;
                        p1Degree = calcAngle(p0Cx, p0Cy, p1Cx, p1Cy);
                        p2Degree = calcAngle(p1Cx, p1Cy, p2Cx, p2Cy);
                        // A zero x shift counts as "LTOR".
                        p1Direction = (p1DiffX >= 0.0) ? "LTOR" : "RTOL";

                        p2Direction = p2DiffX >= 0.0 ? "LTOR" : "RTOL";
                        direction = p2Direction;
                    }
                    double p2DiffXAbs = Math.abs(p2DiffX);
                    double p2DiffYAbs = Math.abs(p2DiffY);
                    ArrayList<String> invalidType = new ArrayList<>();
                    // With fewer than three positions both angles stay at -1, so this product is
                    // positive but the angle rule below cannot trigger because neither angle
                    // exceeds 30.
                    boolean isValueSameDegree = p1Degree * p2Degree > 0;
                    // Both steps must tilt the same way by more than 30 degrees to fail. Example:
                    // 35 and 40 fail; 35 and -40 pass.
                    boolean isExceedDegree = Math.abs(p1Degree) > 30 && Math.abs(p2Degree) > 30;
                    if (positionHistory.size() >= 3) {
                        // The checks run in order and only the first failing rule is recorded; any
                        // failure resets tracking.
                        if (!p1Direction.equals(p2Direction)) {
                            invalidType.add("Wrong Direction");
                        } else if (p1Width * 0.6 > p2Width || p2Width > p1Width * 1.4) {
                            invalidType.add("Wrong Width");
                        } else if (p1Height * 0.8 > p2Height || p2Height > p1Height * 1.4) {
                            invalidType.add("Wrong Height");
                        } else if (0.3 > p2DiffXAbs / p2Width || p2DiffXAbs / p2Width > 1.6) {
                            invalidType.add("Wrong deltaX");
                        } else if (0.0 > p2DiffYAbs / p2Height || p2DiffYAbs / p2Height > 0.2) {
                            invalidType.add("Wrong deltaY");
                        } else if (isValueSameDegree && isExceedDegree) {
                            invalidType.add("Wrong Degree");
                        }
                    } else {
                        // With only two positions there are no shifts to check yet, so only the
                        // size rules apply.
                        if (p1Width * 0.6 > p2Width || p2Width > p1Width * 1.4) {
                            invalidType.add("Wrong Width");
                        } else if (p1Height * 0.8 > p2Height || p2Height > p1Height * 1.4) {
                            invalidType.add("Wrong Height");
                        }
                    }
                    if (invalidType.isEmpty()) {
                        runOnUiThread(() -> frontFrameView.setBackgroundColor(Color.parseColor("#331b83ff")));

                        // recorded with the index before the increment
                        appendPositionJson(hitCount++, rec);
                        // The first frame logs index 0 and sets hitCount to 1, and each later
                        // accepted frame logs the old count, so reaching 7 means pretestResults
                        // holds indexes 0 to 6 from seven frames in a row, about 3 s apart at
                        // first and last at 500 ms spacing.
                        if (hitCount == 7) {
                            runOnUiThread(() -> {
                                guideText.setVisibility(View.INVISIBLE);
                                frontFrameView.clearAnimation();
                            });
                            // Stopping goes through the pause button's click handler, so recording
                            // stop and UI reset follow the same path as a manual pause; returning
                            // here ends the loop.
                            handler.postDelayed(() -> pauseButton.performClick(), 10);
                            return;
                        }
                        setGuideText(true);

                        long endTime = System.currentTimeMillis();
                        long diff = 500 - (endTime - start_time);
                        handler.postDelayed(this::onFrameTick, diff);

                    } else {
                        // A failed check shows the red tint, clears all tracking state and retries
                        // after 100 ms, so the seven frames must be consecutive.
                        runOnUiThread(() -> {
                            frontFrameView.setBackgroundColor(Color.parseColor("#33ff281b"));
                            frontFrameView.clearAnimation();
                        });
                        setGuideText(false);
                        hitCount = 0;
                        pretestResults = new JSONArray();
                        positionHistory = new ArrayList<>();
                        handler.postDelayed(this::onFrameTick, 100);
                    }

                }

            } else {
                // A box taller than the ratio allows resets tracking the same way as a failed
                // movement check.
                setGuideText(false);
                runOnUiThread(() -> {
                    frontFrameView.clearAnimation();
                    frontFrameView.setBackgroundColor(Color.parseColor("#33ff281b"));
                });
                hitCount = 0;
                pretestResults = new JSONArray();
                positionHistory = new ArrayList<>();
                handler.postDelayed(this::onFrameTick, 100);
            }

        } else {
            // With no tracked detection the history is cleared but the next tick keeps the 500 ms
            // pace.
            runOnUiThread(() -> frontFrameView.clearAnimation());
            setGuideText(false);
            long endTime = System.currentTimeMillis();
            long diff = 500 - (endTime - start_time);
            hitCount = 0;
            pretestResults = new JSONArray();
            positionHistory = new ArrayList<>();
            handler.postDelayed(this::onFrameTick, diff);
        }

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int width = displayMetrics.widthPixels;
        // Takes the wide layout only when the width in pixels is at least 1080 and the display is
        // wider than 360 dp. Example: 1080 px at density 3.0 is exactly 360 dp and gets the small
        // layout; 1440 px at density 3.5 is about 411 dp and gets the wide one.
        if (width >= 1080) {

            Point p = this.getDisplaySize();
            int screenWidth = (int) (p.x / getResources().getDisplayMetrics().density);

            setDeviceWidth(screenWidth > 360);
        } else {
            setDeviceWidth(false);
        }

        Intent intent = getIntent();
        // Throws at once if the activity was started without extras.
        Bundle bundle = Objects.requireNonNull(intent.getExtras());

        final String ttConf = bundle.getString("ttConf");

        // The screen cannot work without the configuration JSON, so a missing, empty or unparsable
        // value shows the same toast and closes.
        if (ttConf == null || ttConf.isEmpty()) {
            Toast.makeText(this, "The license key is missing", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        try {
            JSONObject jObject = new JSONObject(ttConf);

            // isNull is true both for a missing key and for an explicit JSON null, so all six keys
            // must be present and non-null.
            if (jObject.isNull("service_region") ||
                    jObject.isNull("service_host") ||
                    jObject.isNull("clientId") ||
                    jObject.isNull("clientKeyId") ||
                    jObject.isNull("clientKeySecret") ||
                    jObject.isNull("clientKey")) {
                Toast.makeText(this, "The license key is missing", Toast.LENGTH_SHORT).show();
                finish();
                return;
            } else {
                String region = jObject.getString("service_region");
                String host = jObject.getString("service_host");
                String clientId = jObject.getString("clientId");
                String clientKeyId = jObject.getString("clientKeyId");
                String clientKeySecret = jObject.getString("clientKeySecret");
                String clientKey = jObject.getString("clientKey");

                // Key id and secret are kept as char arrays in SdkConfig; initSession turns them
                // back into strings for the token request.
                char[] clientKeyId_buffer = clientKeyId.toCharArray();
                char[] clientKeySecret_buffer = clientKeySecret.toCharArray();
                char[] clientKey_buffer = clientKey.toCharArray();

                ttConfigData = new SdkConfig(region, host, clientId, clientKeyId_buffer, clientKeySecret_buffer);

                if (clientId.equals("samsungfire")) {
                    this.partnerClient = true;
                }
            }

        } catch (JSONException e) {
            Toast.makeText(this, "The license key is missing", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Created before any network or camera work that may use it; onDestroy shuts it down.
        backgroundExecutor = Executors.newSingleThreadExecutor();

        downloadCallback = new KneeProgressCallback(this);
        apiClient = new FormPostClient();

        // partnerClient and the device width together pick one of four layouts, so every view id
        // used in initView must exist in all four.
        if (this.partnerClient) {
            if (isDeviceWidth()) {
                setContentView(R.layout.activity_knee_samsung);
            } else {
                setContentView(R.layout.activity_knee_s_samsung);
            }
        } else {
            if (isDeviceWidth()) {
                setContentView(R.layout.activity_knee);
            } else {
                setContentView(R.layout.activity_knee_s);
            }
        }
        loadingLottie = findViewById(R.id.loadingview);

        petType = bundle.getString("petType");
        petName = bundle.getString("petName");
        petId = bundle.getString("petId");
        userId = bundle.getString("userId");
        guideUrl = bundle.getString("guideUrl");

        // Missing pet id falls back to a literal placeholder; a missing name falls back to the
        // localized word for dog when petType is "DOG", otherwise for cat.
        if (petId == null) petId = "petId";
        if (petName == null) {
            if (petType.equals("DOG")) {
                petName = getResources().getString(R.string.dog);
            } else {
                petName = getResources().getString(R.string.cat);
            }

        }

        cameraExecutor = Executors.newSingleThreadExecutor();

        initView();
        setListener();
        goToSecondGuide = false;
        clickedStart = false;
        if (this.partnerClient) {
            loadingLottie.setAnimation("joint_android.json");
            loadingLottie.setImageAssetsFolder("images");
        } else {
            loadingLottie.setAnimation("dog_loading.json");
            loadingLottie.setImageAssetsFolder("images");
        }
        loadingLottie.playAnimation();

        String host = ttConfigData.host;
        String pre = "/sdk/v1/diagnosis/conf?petType=";
        // Requests the model configuration for this pet type with part=JOINT and sdkVersion=3;
        // ModelListCallback handles the response.
        String urlPath = host + pre + petType + "&part=JOINT&sdkVersion=3";
        OkHttpClient client;
        Request request9;
        // The Authorization header is added only when the shared preferences mark the user as
        // logged in.
        boolean isuser = activity.getSharedPreferences("CyvizoHos", Context.MODE_PRIVATE).getBoolean("isLogin", false);
        if (isuser) {

            request9 = new Request.Builder()
                    .addHeader("Authorization", "Bearer" + getAccessToken())
                    .addHeader("TT-OS", "ANDROID")
                    .url(urlPath)
                    .build();
        } else {
            request9 = new Request.Builder()
                    .addHeader("TT-OS", "ANDROID")
                    .url(urlPath)
                    .build();
        }

        // Every request on this client passes through AuthInterceptor as a network interceptor.
        client = new OkHttpClient.Builder().addNetworkInterceptor(new AuthInterceptor(KneeActivity.this)).build();

        client.newCall(request9).enqueue(new ModelListCallback(this));
        // Registered in onCreate because an activity result launcher must be registered before the
        // activity reaches STARTED. On return from a guide screen the callback stops any recording
        // and puts the screen back into its idle state.
        startForResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    guidePopup.setVisibility(View.GONE);
                    memo_btn.setVisibility(View.GONE);

                    videoCapture.stopRecording();
                    captureStart = false;
                    setControlsVisible(false);
                    recordProgress = 0;
                    lenzProgressbar.setPercentage(0.0F);
                    pauseParentView.setVisibility(View.GONE);
                    movieCaptureButtion.setVisibility(View.VISIBLE);
                    frontFrameView.setBackgroundColor(Color.parseColor("#33ff281b"));
                    guideText.setVisibility(View.INVISIBLE);
                    subContentView.setVisibility(View.INVISIBLE);
                    indicateView2.setVisibility(View.VISIBLE);
                });
    }

    /**
     * Binds all views of the chosen layout and sets up their static texts, animations and click
     * handlers; it needs petName and partnerClient to be set first.
     */
    public final void initView() {
        captureButtonImage = findViewById(R.id.video_capture_button);
        indicat_txt = findViewById(R.id.indicat_txt);

        if (partnerClient) {
            captureButtonImage.setBackgroundResource(R.drawable.capture_default_blue);
        }
        loadingParentView = findViewById(R.id.loadingparentview);
        loading_progressbar = findViewById(R.id.loading_progressbar);
        loading_title_ment = findViewById(R.id.loading_title_ment);
        percentTxtView = findViewById(R.id.loading_percent);
        loading_ment = findViewById(R.id.loading_ment);
        String token_ment = this.getResources().getString(R.string.loading_ment_knee_title);
        String txt = this.petName;
        // The title string is a format with one placeholder, filled with the pet's name.
        String what_txt = String.format(token_ment, txt);
        loading_title_ment.setText(what_txt);
        guide_btn = findViewById(R.id.guide_btn);
        front_change_btn = findViewById(R.id.front_change_btn);
        flashBtnView = findViewById(R.id.flash_btn);
        flashImage = findViewById(R.id.flash_image);
        subContentView = findViewById(R.id.subcontentview);
        indicateView2 = findViewById(R.id.inidicate_view);
        indicateView = findViewById(R.id.inidicate_view_1);

        indicateLottie = findViewById(R.id.inidicate_view_lottie);
        indicateLottie.setAnimation("joint_android.json");
        indicateLottie.setImageAssetsFolder("images");
        indicateView3 = findViewById(R.id.inidicate_view_3);

        indicateView3Text = findViewById(R.id.inidicate_view_3_txt);
        tutorialView = findViewById(R.id.tutorialview);
        jointIcon = findViewById(R.id.joint_icon1);

        guideText = findViewById(R.id.jotin_guide_text);
        close = findViewById(R.id.close);
        frontFrameView = findViewById(R.id.front_frame_view);
        guideText.setText(Html.fromHtml(this.getResources().getString(R.string.joint_6), Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);

        if (partnerClient) {
            HtmlStrings.setHtmlText(this.getResources(), R.string.joint_result_17_samsung, 0, indicateView3Text, TextView.BufferType.SPANNABLE);
        } else {
            HtmlStrings.setHtmlText(this.getResources(), R.string.joint_result_17, 0, indicateView3Text, TextView.BufferType.SPANNABLE);

        }
        // Starts the spinning joint icon; onRecordClick clears this animation when recording
        // starts.
        runOnUiThread(() -> {
            Animation rotation = AnimationUtils.loadAnimation(KneeActivity.this, R.anim.rotate);
            jointIcon.startAnimation(rotation);
        });

        TextView senser_value = findViewById(R.id.sensor_value);
        previewView = findViewById(R.id.viewFinder);
        movieCaptureButtion = findViewById(R.id.pickcardview);
        pauseParentView = findViewById(R.id.pausecardview);
        pauseButton = findViewById(R.id.pause_button);
        lenzProgressbar = findViewById(R.id.lenz_progressBar_auto);
        complatePopup = findViewById(R.id.pop_joint_complete);
        complatePopup_cofirm = findViewById(R.id.pop_joint_complete_confirm);
        guidePopup = findViewById(R.id.pop_joint_guide);
        recheck = findViewById(R.id.pop_joint_recheck);
        memoParentView = findViewById(R.id.pop_joint_guide_view);
        memo_btn = findViewById(R.id.pop_guide);
        memo_click_btn = findViewById(R.id.pop_guide_open);
        memo_cancel = findViewById(R.id.pop_guide_close);
        // Empty click handlers make these overlays clickable, so taps on them are consumed instead
        // of reaching the views underneath.
        complatePopup.setOnClickListener((view) -> {

        });

        memo_btn.setOnClickListener((view) -> {

        });
        // Opens the web guide when guideUrl was supplied, otherwise the built-in guide for this
        // pet type and the JOINT part; the result comes back to startForResult.
        memo_click_btn.setOnClickListener((view) -> {
            Intent intent;
            if (guideUrl == null) {
                intent = new Intent(KneeActivity.this,
                        GuideActivity.class);
                intent.putExtra("petType", petType);
                intent.putExtra("loadType", "JOINT");
            } else {
                intent = new Intent(KneeActivity.this,
                        GuideWebActivity.class);
                intent.putExtra("guideUrl", guideUrl);

            }
            startForResult.launch(intent);

        });
        if (partnerClient) {
            memo_click_btn.setBackgroundResource(R.drawable.round_radius_10_1495f3);
            memo_click_btn.setTextColor(Color.parseColor("#ffffff"));
        }
        memo_cancel.setOnClickListener(this::onCloseClick);
        guidePopup.setOnClickListener((view) -> {

        });

        // Closes the guide popup and brings back the start indicator.
        recheck.setOnClickListener((view) -> {
            guidePopup.setVisibility(View.GONE);
            subContentView.setVisibility(View.INVISIBLE);
            indicateView2.setVisibility(View.VISIBLE);
        });
        memoParentView.setOnClickListener((view) -> {
            Intent intent;
            if (guideUrl == null) {
                intent = new Intent(KneeActivity.this,
                        GuideActivity.class);
                intent.putExtra("petType", petType);
                intent.putExtra("loadType", "JOINT");
            } else {
                intent = new Intent(KneeActivity.this,
                        GuideWebActivity.class);
                intent.putExtra("guideUrl", guideUrl);

            }
            startForResult.launch(intent);
        });

        complatePopup_cofirm.setOnClickListener(this::onOkClick);

        // isStart is cleared first so the delayed steps in showSuccessAnimation run all the way
        // through.
        tutorialView.setOnClickListener((view) -> {
            isStart = false;
            showSuccessAnimation();
        });
    }

    /**
     * Wires the close, camera-switch, flash and guide buttons; it needs the views from initView.
     */
    public final void setListener() {
        close.setOnClickListener(view -> {

            // A recording in progress has its countdown cancelled and its controls restored before
            // the screen decides whether to close.
            if (captureStart && progressCountDown != null) {
                progressCountDown.cancel();
                setControlsVisible(false);
                if (captureStart) {
                    pauseParentView.setVisibility(View.GONE);
                    movieCaptureButtion.setVisibility(View.VISIBLE);
                    subContentView.setVisibility(View.INVISIBLE);
                    indicateView2.setVisibility(View.VISIBLE);
                    captureStart = false;
                }
            }

            // Equal to goToSecondGuide || !clickedStart: the screen closes unless a recording has
            // been started and the guide prompt has not yet been shown; in that one case the first
            // press shows memo_btn and the next one closes.
            if (!goToSecondGuide && !clickedStart || goToSecondGuide) {
                finish();
            } else {
                goToSecondGuide = true;
                memo_btn.setVisibility(View.VISIBLE);
            }
        });
        front_change_btn.setOnClickListener(view -> {
            // Controls are INVISIBLE during a recording, so taps then are ignored.
            if (front_change_btn.getVisibility() == View.INVISIBLE) return;
            if (!hasAllPermissions()) {
                Toast.makeText(this, getResources().getString(R.string.camera_on), Toast.LENGTH_SHORT).show();
                return;
            }

            if (cameraChanged) return;
            cameraChanged = true;
            // cameraChanged blocks repeat switches; the posted runnable runs 2000 ms later.
            handler.postDelayed(new KneeResetFlagRunnable(this), 2000);
            useFrontCamera = !useFrontCamera;

            startCamera();
            // The flash icon is refreshed after 1000 ms, after bindCamera's 300 ms delayed binding
            // has had time to replace camera.
            handler.postDelayed(() -> {
                if (CameraTorch.getTorchState(camera) != null && ((Integer) CameraTorch.getTorchState(camera)) != TorchState.OFF) {
                    flashImage.setBackgroundResource(R.drawable.common_2_icon_flash_on);
                } else {
                    flashImage.setBackgroundResource(R.drawable.common_2_icon_flash_off);
                }
            }, 1000);
        });

        flashBtnView.setOnClickListener(view -> {
            if (useFrontCamera) return;
            if (flashBtnView.getVisibility() == View.INVISIBLE) return;
            if (!hasAllPermissions()) {
                Toast.makeText(this, getResources().getString(R.string.camera_on), Toast.LENGTH_SHORT).show();
                return;
            }

            if (cameraChanged) return;
            cameraChanged = true;
            // Shorter 100 ms debounce than the camera switch, which needs time to rebind.
            handler.postDelayed(new KneeResetFlagRunnable2(this), 100);

            // The torch state is read through CameraTorch and compared as an Integer with
            // TorchState.OFF; a null state counts as off.
            if (CameraTorch.getTorchState(camera) != null && ((Integer) CameraTorch.getTorchState(camera)) != TorchState.OFF) {
                camera.getCameraControl().enableTorch(false);
                flashImage.setBackgroundResource(R.drawable.common_2_icon_flash_off);

            } else {
                // Turning the torch off just before turning it on goes through cameraControl from
                // the last binding.
                cameraControl.enableTorch(false);
                cameraControl.enableTorch(true);
                flashImage.setBackgroundResource(R.drawable.common_2_icon_flash_on);
            }
        });
        guide_btn.setOnClickListener(new KneeGuideClickListener(this));
    }

    @Override
    public final boolean hasAllPermissions() {
        for (String permission : CameraPermissions.permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 10 is the camera request made in onResume: if granted the camera starts, otherwise
        // the screen closes.
        if (requestCode == 10) {
            if (hasAllPermissions()) {
                startCamera();
            } else {
                Toast.makeText(this, "allPermissionsGranted else ！", Toast.LENGTH_LONG).show();
                finish();
            }
        } else if (requestCode == 12) {
            int recordAudioResult = ContextCompat.checkSelfPermission(
                    this, Manifest.permission.RECORD_AUDIO);

            if (recordAudioResult != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "checkSelfPermission！", Toast.LENGTH_LONG).show();
            }
        }

    }

    @Override
    public final void onResume() {
        super.onResume();
        if (indicat_txt != null) {
            indicat_txt.setVisibility(View.GONE);
        }
        paused = false;

        // The inference thread is created once and kept across pause and resume; onDestroy ends
        // it.
        if (inferenceThread == null) {
            inferenceThread = new HandlerThread("inference");
            inferenceThread.start();
            new Handler(inferenceThread.getLooper());
        }

        // The camera is started on every resume; bindCamera unbinds earlier use cases first, so
        // starting again is harmless.
        if (hasAllPermissions()) {
            startCamera();
        } else {
            ActivityCompat.requestPermissions(this, CameraPermissions.permissions, 10);
        }

    }

    @Override
    public final void onPause() {
        super.onPause();
        // Stops the inference loop unless keepRunning is set; an active countdown is cancelled and
        // the idle controls return.
        paused = true;
        if (progressCountDown != null) {
            progressCountDown.cancel();
            setControlsVisible(false);
            if (captureStart) {
                pauseParentView.setVisibility(View.GONE);
                movieCaptureButtion.setVisibility(View.VISIBLE);
                subContentView.setVisibility(View.INVISIBLE);
                indicateView2.setVisibility(View.VISIBLE);
                captureStart = false;
            }
        }

    }

    @Override
    public final void onDestroy() {
        // Shuts down both executors, detaches the orientation listener and ends the inference
        // thread.
        super.onDestroy();

        if (backgroundExecutor != null && !backgroundExecutor.isShutdown()) {
            backgroundExecutor.shutdown();
        }
        paused = true;
        if (cameraExecutor != null) {
            cameraExecutor.shutdown();
        }
        if (orientationListener != null) {
            orientationListener.disable();
        }

        try {
            if (inferenceThread != null) {
                // quitSafely lets queued messages finish, and join blocks until the thread has
                // stopped.
                inferenceThread.quitSafely();
                inferenceThread.join();
                inferenceThread = null;
            }
        } catch (NullPointerException | InterruptedException e) {
            e.getStackTrace();
        }

    }

    /**
     * Tick of the detection loop, posted through handler; it stops when paused without keepRunning
     * or when no recording is active.
     */
    public final void onFrameTick() {
        if (paused && !keepRunning) return;
        if (!captureStart) return;
        long startTime = System.currentTimeMillis();

        // The frame is read from PreviewView, so inference runs on the UI thread; startTime is
        // taken before that so runInference can keep the 500 ms pace.
        runOnUiThread(() -> {
            runInference(startTime);
        });
    }

    /**
     * Uploads the recording with the tracking results, or first refreshes the access token when
     * the stored expiry has passed.
     */
    public final void uploadVideo() throws UnsupportedEncodingException {
        long startTime2 = System.currentTimeMillis();
        SharedPreferences loginAuth = activity.getSharedPreferences("CyvizoHos", Context.MODE_PRIVATE);
        long accessTokenTTL = loginAuth.getLong("AccessTokenExpirationTime", 0);
        // A missing expiry defaults to 0, which always counts as expired. Example: an expiry of
        // 5,000 ms before now fails 5,000 + 1,000 < now... only when now exceeds expiry by more
        // than 1,000 ms does the refresh path run.
        if (accessTokenTTL + 1000 < startTime2) {
            String pre = "/sdk/v1/token/refresh";
            String urlPath = ttConfigData.host + pre;
            String acceessToken = getAccessToken();
            String refreshToken = getSharedPreferences("CyvizoHos", Context.MODE_PRIVATE).getString("refresh_token", "");

            FormBody requestBody = new FormBody.Builder()
                    .add("accessToken", acceessToken)
                    .add("refreshToken", refreshToken)
                    .build();

            // KneeTokenRetryCallback handles the refresh response; this call does not upload the
            // video.
            apiClient.post(urlPath, requestBody, new KneeTokenRetryCallback(this));
        } else {
            // Uploads the second file in the files directory, the one onRecordClick deletes before
            // each new recording.
            File movie = new File(this.getFilesDir(),
                    "knee_movie2.mp4");

            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (userId != null) {
                builder.addFormDataPart("userId", userId);
            }
            builder.addFormDataPart("petId", petId);
            builder.addFormDataPart("petType", petType);
            builder.addFormDataPart("fileType", "VIDEO");
            builder.addFormDataPart("part", "JOINT");
            builder.addFormDataPart("deviceType", "ANDROID");
            // The per-frame JSON from runInference travels as a single text field.
            builder.addFormDataPart("pretestResults", pretestResults.toString());
            UploadProgressListener progressListener = (long bytesWritten, long contentLength) -> {

                // Updates come only while bytes remain and the length is known, so the shown
                // percent stays from 0 to 99; the indicator gets the percent times 100. Example:
                // 512 of 2,048 bytes gives 25 and an indicator value of 2500.
                if (bytesWritten < contentLength && contentLength > 0) {
                    int progress = (int) (bytesWritten * 100.0 / contentLength);
                    if (progress <= 100) {
                        runOnUiThread(() -> {
                            loading_progressbar.setProgress(progress * 100);
                            percentTxtView.setText(String.valueOf(progress));

                        });
                    }
                }

            };
            MediaType mediaType = MediaType.parse("video/mp4");

            // The uploaded file name carries the last movement direction, "LTOR.mp4" or
            // "RTOL.mp4".
            String fileName = "RTOL.mp4";
            if (direction.equals("LTOR")) {
                fileName = "LTOR.mp4";
            }

            builder.addFormDataPart("files", fileName,
                    RequestBody.create(movie, mediaType));
            MultipartBody requestBody = builder.build();

            OkHttpClient tempOkhttpClient = new OkHttpClient.Builder()
                    .addNetworkInterceptor(chain -> {
                        Request original = chain.request();

                        if (original.body() == null) {
                            return chain.proceed(original);
                        }

                        Request request = original.newBuilder()
                                .method(original.method(),
                                        new ProgressRequestBody(original.body(), progressListener))
                                .build();
                        return chain.proceed(request);
                    })
                    .connectTimeout(4, TimeUnit.MINUTES)
                    .readTimeout(2, TimeUnit.MINUTES)
                    .writeTimeout(2, TimeUnit.MINUTES)
                    .build();

            String pre = "/sdk/v1/diagnosis/dog-joint";
            String urlPath = ttConfigData.host + pre;

            Request request = new Request.Builder()
                    .addHeader("Content-Type", "multipart/form-data")
                    .addHeader("TT-OS", "ANDROID")
                    .addHeader("Authorization", "sdk" + getAccessToken())
                    .addHeader("TT-Region", ttConfigData.region)
                    .addHeader("TT-Locale", Locale.getDefault().toLanguageTag())
                    .url(urlPath)
                    .post(requestBody)
                    .build();
            // KneeResponseCallback handles the upload response off the UI thread.
            tempOkhttpClient.newCall(request)
                    .enqueue(new KneeResponseCallback(this));
        }

    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // immersive sticky full screen
            getWindow().getDecorView().setSystemUiVisibility(5894);
        }
    }

    /**
     * Clears session state through SessionCleaner and all tracking state, then schedules the first
     * inference tick 200 ms later.
     */
    public final void resetPredict() {
        SessionCleaner.clear(this);
        long startTime = System.currentTimeMillis();
        keepRunning = true;
        hitCount = 0;
        positionHistory = new ArrayList<>();
        pretestResults = new JSONArray();
        // direction goes back to null until three positions are tracked again.
        direction = null;
        handler.postDelayed(this::onFrameTick, 200);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Appends one entry to pretestResults with the given index, the label, the confidence and the
     * box as [left, top, right, bottom] in normalized 0 to 1 coordinates.
     */
    public final void appendPositionJson(int idx, Recognition rec) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("idx", idx);
            obj.put("label", rec.title);
            obj.put("confidence", rec.confidence);
            JSONArray pos = new JSONArray();
            pos.put(new RectF(rec.location).left);
            pos.put(new RectF(rec.location).top);
            pos.put(new RectF(rec.location).right);
            pos.put(new RectF(rec.location).bottom);
            obj.put("RecF", pos);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        pretestResults.put(obj);
    }

    /**
     * true shows the guide text for an accepted frame; false shows the correction text, in its
     * partner variant when partnerClient is set.
     */
    public final void setGuideText(boolean k) {
        if (k) {
            runOnUiThread(() -> {
                guideText.setVisibility(View.VISIBLE);
                guideText.setText(Html.fromHtml(this.getResources().getString(R.string.joint_6), Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
            });
        } else {
            runOnUiThread(() -> {
                guideText.setVisibility(View.VISIBLE);
                if (this.partnerClient) {
                    guideText.setText(Html.fromHtml(this.getResources().getString(R.string.joint_7_samsung), Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
                } else {
                    guideText.setText(Html.fromHtml(this.getResources().getString(R.string.joint_7), Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
                }
            });
        }

    }

    /**
     * Shows the success indicator with a fade-in, and when no recording is active, fades it out
     * after 2400 ms and 500 ms later plays the Lottie tutorial with captions keyed to its
     * progress.
     */
    public final void showSuccessAnimation() {
        subContentView.setVisibility(View.INVISIBLE);
        indicateLottie.setVisibility(View.GONE);
        indicateView3.setVisibility(View.GONE);

        Animation fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in_success);
        indicateView.startAnimation(fadeInAnimation);
        indicateView.setVisibility(View.VISIBLE);
        // During a recording the indicator stays up and no follow-up animation is scheduled.
        if (captureStart) {
            return;
        }
        handler.postDelayed(() -> {
            // Each delayed step checks isStart so a recording started meanwhile cancels the
            // remaining steps.
            if (isStart) return;

            Animation fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out_success);
            indicateView.startAnimation(fadeOutAnimation);

            handler.postDelayed(() -> {
                if (isStart) return;

                indicateView.setVisibility(View.GONE);
                indicateLottie.setVisibility(View.VISIBLE);
                // The listeners of an earlier showing go, so each runs once per frame.
                indicateLottie.removeAllAnimatorListeners();
                indicateLottie.removeAllUpdateListeners();
                indicateLottie.addAnimatorListener(new SlideInAnimatorListener(KneeActivity.this));
                indicateLottie.addAnimatorUpdateListener(animation -> {

                    float animationProgress = (float) animation.getAnimatedValue();

                    // Six progress ranges pick six captions. Example: progress 0.5 lies from 0.396
                    // to 0.594 and shows joint_indicate_4.
                    if (animationProgress < 0.1754724F) {
                        indicat_txt.setText(getString(R.string.joint_indicate_1));
                    } else if (animationProgress >= 0.1754724F && animationProgress < 0.29963487F) {
                        indicat_txt.setText(getString(R.string.joint_indicate_2));
                    } else if (animationProgress >= 0.29963487F && animationProgress < 0.39602482D) {
                        indicat_txt.setText(getString(R.string.joint_indicate_3));
                    } else if (animationProgress >= 0.39602482D && animationProgress < 0.59437585D) {
                        indicat_txt.setText(getString(R.string.joint_indicate_4));
                    } else if (animationProgress >= 0.59437585D && animationProgress < 0.80248547D) {
                        indicat_txt.setText(getString(R.string.joint_indicate_5));
                    } else if (animationProgress >= 0.80248547D) {
                        indicat_txt.setText(getString(R.string.joint_indicate_6));
                    }

                });
                indicateLottie.playAnimation();
            }, 500);

        }, 2400);

    }

    /**
     * true hides the camera-switch, flash and guide buttons with INVISIBLE, which keeps their
     * layout space and makes their handlers ignore taps; false shows them again.
     */
    public final void setControlsVisible(boolean visible) {
        if (visible) {
            front_change_btn.setVisibility(View.INVISIBLE);
            flashBtnView.setVisibility(View.INVISIBLE);
            guide_btn.setVisibility(View.INVISIBLE);
        } else {
            front_change_btn.setVisibility(View.VISIBLE);
            flashBtnView.setVisibility(View.VISIBLE);
            guide_btn.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The provider future completes on the main executor, so bindCamera runs on the UI thread.
     */
    public final void startCamera() {
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        cameraProviderFuture.addListener(() -> {
            try {
                ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
                bindCamera(cameraProvider);
            } catch (ExecutionException | InterruptedException e) {
                e.printStackTrace();
            }
        }, ContextCompat.getMainExecutor(this));
    }

    /**
     * Builds the preview and a 30 fps VideoCapture, wires the record and pause buttons to them,
     * and binds everything to the activity lifecycle after a 300 ms delay.
     */
    public final void bindCamera(ProcessCameraProvider cameraProvider) {

        Preview preview = new Preview.Builder().build();
        final CameraSelector cameraSelector;
        if (useFrontCamera) {
            cameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA;
        } else {
            cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;
        }

        // A new VideoCapture replaces the old one on every bind, so the button handlers read
        // videoCapture when tapped rather than holding an instance.
        videoCapture = new VideoCapture.Builder()
                .setVideoFrameRate(30)
                .build();

        movieCaptureButtion.setOnClickListener(this::onRecordClick);
        // The pause handler stops the countdown and recording; runInference also triggers it with
        // performClick after seven accepted frames.
        pauseButton.setOnClickListener(view -> {
            if (progressCountDown != null) {
                progressCountDown.cancel();
            }

            try {
                videoCapture.stopRecording();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            captureStart = false;
            setControlsVisible(false);
            recordProgress = 0;

            runOnUiThread(() -> {
                // The UI is reset and the stop sound played only while the record button is
                // hidden, so a second stop does not repeat them.
                if (movieCaptureButtion.getVisibility() != View.VISIBLE) {
                    lenzProgressbar.setPercentage(0.0F);
                    pauseParentView.setVisibility(View.GONE);
                    movieCaptureButtion.setVisibility(View.VISIBLE);
                    cameraSound.play(MediaActionSound.STOP_VIDEO_RECORDING);
                    frontFrameView.setBackgroundColor(Color.parseColor("#33ff281b"));
                    guideText.setVisibility(View.INVISIBLE);
                    subContentView.setVisibility(View.INVISIBLE);
                    indicateView2.setVisibility(View.VISIBLE);
                }
            });

        });

        // Removes earlier use cases, so a camera switch or a resume does not bind the same use
        // cases twice.
        cameraProvider.unbindAll();
        preview.setSurfaceProvider(previewView.getSurfaceProvider());

        handler.postDelayed(() -> {
            try {
                // If the selector matches no camera on the device an IllegalArgumentException is
                // thrown and caught, and camera keeps its earlier value.
                camera = cameraProvider.bindToLifecycle(this, cameraSelector, preview, videoCapture);
                cameraControl = camera.getCameraControl();
                if (camera.getCameraInfo().getTorchState().getValue() != null
                        && camera.getCameraInfo().getTorchState().getValue() != TorchState.OFF) {
                    flashImage.setBackgroundResource(R.drawable.common_2_icon_flash_on);
                } else {
                    flashImage.setBackgroundResource(R.drawable.common_2_icon_flash_off);
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }, 300);

    }

    @Override
    public final void onBackPressed() {
        // Back acts like the close button: it stops an active countdown, then either finishes or
        // shows the guide prompt once.
        if (captureStart && progressCountDown != null) {
            progressCountDown.cancel();
            setControlsVisible(false);
            if (captureStart) {
                pauseParentView.setVisibility(View.GONE);
                movieCaptureButtion.setVisibility(View.VISIBLE);
                subContentView.setVisibility(View.INVISIBLE);
                indicateView2.setVisibility(View.VISIBLE);
                captureStart = false;
            }
        }

        if (!goToSecondGuide && !clickedStart || goToSecondGuide) {
            finish();
        } else {
            goToSecondGuide = true;
            memo_btn.setVisibility(View.VISIBLE);
        }
    }

}
