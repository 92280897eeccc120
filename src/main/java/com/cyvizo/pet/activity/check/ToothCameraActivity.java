/*
 * Runs the tooth check from launch to upload. onCreate checks the licence extra and builds the
 * views, two handler threads and a single-thread executor, then asks for the conf. Once the models
 * exist, setupListeners wires the controls. The chosen teeth (index 0 front, 1 right, 2 left) and
 * toothDone feed currentTooth, which updateShootingState, showAutoToothHint and startScan read.
 * requestToothDiagnosis either refreshes the token or uploads the finished teeth.
 * applyToothGuideData turns the server answer into pager pages and marks the named teeth to be
 * taken again.
 */
package com.cyvizo.pet.activity.check;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.media.MediaActionSound;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieDrawable;
import com.cyvizo.pet.R;
import com.cyvizo.pet.activity.PercentView;
import com.cyvizo.pet.util.LibraryLottieView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.common.util.concurrent.ListenableFuture;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.dialog.DialogCallback;
import app.dialog.DialogHelper;
import app.network.ErrorCheckingCallback;
import app.network.FormPostClient;
import app.network.ProgressRequestBody;
import app.prefs.PreferenceWriter;
import app.util.AnimationActivity;
import app.util.AuthInterceptor;
import data.SdkConfig;
import model.ClassificationModel;
import model.DetectionModel;
import model.ModelConfig;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The tooth check: the caller's licence, the tooth models' download, the choice of teeth (front,
 * right, left), one automatic scan per chosen tooth and the upload of the captured teeth.
 */
public class ToothCameraActivity extends AnimationActivity {
    public String petType;
    public String petName;
    public String petId;
    public String userId;
    public String guideUrl;
    public boolean isSamsung = false;
    public boolean useBrandedLoading = false;

    // views
    public PreviewView previewView;
    public TextView autoGuideView;
    public TextView toothStateText;
    public TextView closeButton;
    public LinearLayout guideButton;
    public RelativeLayout loadingParentView;
    public TextView loadingTitle;
    public TextView loadingMent;
    public TextView loadingPercent;
    public CircularProgressIndicator loadingProgress;
    public LibraryLottieView dogLoading;
    public LibraryLottieView catLoading;
    public RelativeLayout popToothSelectView;
    public final RelativeLayout[] toothSelectViews = new RelativeLayout[3];
    public final ImageView[] toothSelectChecks = new ImageView[3];
    public final ImageView[] toothMenus = new ImageView[3];
    public ImageView bubbleEdit;
    public RelativeLayout searchParentView;
    public ImageView circleOut;
    public ImageView circleIn;
    public ImageView alphaView;
    public RelativeLayout pppView;
    public RelativeLayout pppChildView;
    public PercentView lensProgressBar;
    public MaterialCardView pickCardView;
    public MaterialCardView pauseCardView;
    public ImageView pauseButton;
    public RelativeLayout pickCompleteView;
    public TextView checkAgainButton;
    public ImageView captureButton;
    public MaterialCardView sendButton;
    public ImageView introCircle;
    public RelativeLayout guideTooth2Layout;
    public RelativeLayout guideTooth3Layout;
    public RelativeLayout guideTooth4Layout;
    public LibraryLottieView handLoading2;
    public LibraryLottieView handLoading3;
    public View bgView;
    public View bg2View;
    public ViewPager viewPager;
    public LinearLayout dotsParent;
    public BottomSheetBehavior<LinearLayout> guideBottomSheet;
    public ImageView[] dotFirstViews;
    public ImageView[] dotSecondViews;
    public ImageView[] dotOnViews;
    public ImageView[] dotOffViews;
    public Camera camera;
    public ScaleGestureDetector scaleDetector;

    // state
    public boolean modelsLoadStarted = false;
    public boolean tooth1Selected = false;
    public boolean tooth2Selected = false;
    public boolean tooth3Selected = false;
    /**
     * Indexed like the tooth selections: cleared again by applyToothGuideData, read by
     * currentTooth and by the upload.
     */
    public final boolean[] toothDone = new boolean[3];
    public int scanTicks = 0;
    public boolean isCaptureRunning = false;
    public boolean isPaused = false;
    public boolean isAnalysisBusy = false;
    public boolean isLoading = false;
    public int loadingValue = 0;
    public int downloadPercent = 1;
    public int circleOutWidth;
    public float zoomRatio = 1.0F;
    /**
     * The camera mode; frames are analysed in mode 3, which a bound camera sets.
     */
    public int kamtype = 0;
    /**
     * Set true in startScan and false in showAllControls, so it is true only while a scan is
     * running.
     */
    public boolean canProcessFrame = false;

    // thresholds from the conf
    public double minFaceArea;
    public double blurThreshold;
    public double dogThreshold;
    public double catThreshold;
    public double centerConfidence;
    public double rightConfidence;
    public double leftConfidence;

    // models, downloads, network
    public ClassificationModel classificationModel;
    public DetectionModel detectionModel;
    public ClassificationModel blurModel;
    /**
     * The queued model downloads: their URLs and, at the same index, their local file names.
     */
    public List<String> modelUrls = new ArrayList<>();
    public List<String> modelFileNames = new ArrayList<>();
    /**
     * One server row per pager page; applyToothGuideData replaces the whole list each time.
     */
    public List<JSONArray> toothEntries = new ArrayList<>();
    public SdkConfig licenseConfig;
    public FormPostClient apiClient;

    public HandlerThread analysisThread;
    public HandlerThread inference2Thread;
    public Handler analysisHandler;
    public Handler inference2Handler;
    public final Handler delayHandler = new Handler(Looper.getMainLooper());
    public ExecutorService serviceExecutor;
    public ToothDownloadListener downloadCallback;
    public CountDownTimer loadingTimer;
    public CountDownTimer loadingFinishTimer;
    public CircleProgressTimer scanTimer;
    public final MediaActionSound cameraSound = new MediaActionSound();
    public final DialogCallback refreshDialogListener = result -> {};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // With no extras, ttConf is null and the activity finishes here, so the later extras reads
        // never see null.
        String ttConf = extras == null ? null : extras.getString("ttConf");
        if (ttConf == null || ttConf.isEmpty()) {
            Toast.makeText(this, "The license key is missing", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        try {
            JSONObject object = new JSONObject(ttConf);
            // org.json's isNull is true both for an absent key and for JSON null, so a key missing
            // in either form ends the activity.
            if (object.isNull("service_region") || object.isNull("service_host") || object.isNull("clientId")
                    || object.isNull("clientKeyId") || object.isNull("clientKeySecret") || object.isNull("clientKey")) {
                Toast.makeText(this, "The license key is missing", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            String clientId = object.getString("clientId");
            licenseConfig = new SdkConfig(object.getString("service_region"), object.getString("service_host"), clientId,
                    object.getString("clientKeyId").toCharArray(), object.getString("clientKeySecret").toCharArray());
            object.getString("clientKey");
            // The partner client gets the blue texts and its own loading animation.
            isSamsung = clientId.equals("samsungfire");
            useBrandedLoading = isSamsung;
        } catch (JSONException e) {
            Toast.makeText(this, "The license key is missing", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Wide layouts need at least 1080 px and more than 360 dp. For example, 1080 px at density
        // 3.0 gives exactly 360 dp, which is not wide; 1440 px at density 3.5 gives 411 dp, which
        // is.
        if (metrics.widthPixels >= 1080) {
            Point point = getDisplaySize();
            setDeviceWidth((int) (point.x / getResources().getDisplayMetrics().density) > 360);
        } else {
            setDeviceWidth(false);
        }
        petType = extras.getString("petType");
        petName = extras.getString("petName");
        petId = extras.getString("petId");
        userId = extras.getString("userId");
        guideUrl = extras.getString("guideUrl");
        // The upload sends petId as a form part, so it gets a fixed value when the caller gives
        // none.
        if (petId == null) {
            petId = "petId";
        }
        if (petName == null) {
            // Any petType other than exactly "DOG", null included, gets the cat name.
            petName = getString("DOG".equals(petType) ? R.string.dog : R.string.cat);
        }

        // The layout must be set before initViews, since every findViewById there reads it.
        setContentView(R.layout.activity_tooth);
        initViews();

        // Both threads and the executor live until onDestroy, which quits and shuts them down.
        analysisThread = new HandlerThread("analysis");
        analysisThread.start();
        analysisHandler = new Handler(analysisThread.getLooper());
        inference2Thread = new HandlerThread("inference2");
        inference2Thread.start();
        inference2Handler = new Handler(inference2Thread.getLooper());
        serviceExecutor = Executors.newSingleThreadExecutor();
        downloadCallback = new ToothDownloadListener(this);
        apiClient = new FormPostClient();

        // The conf names the thresholds and models of the tooth check; its callback then asks for
        // the token.
        String url = licenseConfig.host + "/sdk/v1/diagnosis/conf?petType=" + petType + "&part=TOOTH&sdkVersion=3";
        // The conf request goes through AuthInterceptor as a network interceptor;
        // ErrorCheckingCallback wraps ToothConfigCallback.
        new OkHttpClient.Builder().addNetworkInterceptor(new AuthInterceptor(this)).build()
                .newCall(new Request.Builder().addHeader("TT-OS", "ANDROID").url(url).build())
                .enqueue(new ErrorCheckingCallback(new ToothConfigCallback(this)));
    }

    public final void initViews() {
        previewView = findViewById(R.id.view_finder);
        autoGuideView = findViewById(R.id.guide_text);
        toothStateText = findViewById(R.id.tooth_state_text);
        closeButton = findViewById(R.id.close);
        guideButton = findViewById(R.id.guide_btn);
        loadingParentView = findViewById(R.id.loadingparentview);
        loadingTitle = findViewById(R.id.loading_title_ment);
        loadingMent = findViewById(R.id.loading_ment);
        loadingPercent = findViewById(R.id.loading_percent);
        loadingProgress = findViewById(R.id.loading_progressbar);
        dogLoading = findViewById(R.id.check_loading);
        catLoading = findViewById(R.id.check_loading_cat);
        popToothSelectView = findViewById(R.id.pop_tooth_selectview);
        int[] selectIds = {R.id.select_tooth1, R.id.select_tooth2, R.id.select_tooth3};
        int[] checkIds = {R.id.select_tooth1_check, R.id.select_tooth2_check, R.id.select_tooth3_check};
        int[] menuIds = {R.id.tooth_menu1, R.id.tooth_menu2, R.id.tooth_menu3};
        // The three arrays share one index per tooth, so select view, check and menu i all belong
        // to the same tooth.
        for (int i = 0; i < 3; i++) {
            toothSelectViews[i] = findViewById(selectIds[i]);
            toothSelectChecks[i] = findViewById(checkIds[i]);
            toothMenus[i] = findViewById(menuIds[i]);
        }
        bubbleEdit = findViewById(R.id.bubble_edit);
        searchParentView = findViewById(R.id.search_parent);
        circleOut = findViewById(R.id.circle_out);
        circleIn = findViewById(R.id.circle_in);
        alphaView = findViewById(R.id.alpha_view);
        pppView = findViewById(R.id.ppp_view);
        pppChildView = findViewById(R.id.ppp_child);
        lensProgressBar = findViewById(R.id.lenz_progressBar_auto);
        pickCardView = findViewById(R.id.pickcardview);
        pauseCardView = findViewById(R.id.pausecardview);
        pauseButton = findViewById(R.id.pause_button);
        pickCompleteView = findViewById(R.id.pick_completeview);
        checkAgainButton = findViewById(R.id.check_again_btn);
        captureButton = findViewById(R.id.capture_button);
        sendButton = findViewById(R.id.send_btn);
        introCircle = findViewById(R.id.intro_circle);
        guideTooth2Layout = findViewById(R.id.activity_guide_tooth2);
        guideTooth3Layout = findViewById(R.id.activity_guide_tooth3);
        guideTooth4Layout = findViewById(R.id.activity_guide_tooth4);
        handLoading2 = findViewById(R.id.handloading2_tooth);
        handLoading3 = findViewById(R.id.handloading3_tooth);
        handLoading2.setAnimation("han.json");
        handLoading3.setAnimation("han.json");
        bgView = findViewById(R.id.bg);
        bg2View = findViewById(R.id.bg2);
        viewPager = findViewById(R.id.viewpager);
        dotsParent = findViewById(R.id.dots_indicator_parentview);
        guideBottomSheet = BottomSheetBehavior.from(findViewById(R.id.bottom_error_diagpopup));
        // The sheet dims the camera (bgView) and the top controls (bg2View) as it opens; its
        // confirm and a tap on the dim close it.
        guideBottomSheet.addBottomSheetCallback(new ToothCameraSheetCallback(this));
        guideBottomSheet.addBottomSheetCallback(new ToothCameraSecondSheetCallback(this));
        findViewById(R.id.error_diag_confirm).setOnClickListener(new ToothCameraCollapseClickListener(this));
        bgView.setOnClickListener(new ToothCameraCollapseClickListener2(this));
        // The three size chains each scale the scan circle to the search area once it is laid out.
        searchParentView.getViewTreeObserver().addOnGlobalLayoutListener(new ToothLayoutListener(this));
        searchParentView.getViewTreeObserver().addOnGlobalLayoutListener(new ToothCameraLayoutListener(this));
        handler.post(new ToothCameraLayoutRunnable(this));
        showAutoToothHint();
    }

    /**
     * Builds the classification, detection and blur models from the downloaded files; runs on the
     * analysis thread.
     */
    public final void loadDetectionModels() {
        // The file names are fixed; only the blur model depends on petType, and a dog gets its own
        // file.
        classificationModel = new ClassificationModel(this, "EnDTCL.tflite", ModelConfig.keyChars, ModelConfig.ivChars);
        detectionModel = new DetectionModel(this, "EnDTDT.tflite", ModelConfig.keyChars, ModelConfig.ivChars);
        blurModel = new ClassificationModel(this, petType.equals("DOG") ? "EnDTBL.tflite" : "EnDTBLC.tflite", ModelConfig.keyChars, ModelConfig.ivChars);
    }

    /**
     * Wires the controls once the models are there.
     */
    public final void setupListeners() {
        closeButton.setOnClickListener(view -> finish());
        guideButton.setOnClickListener(view -> {
            Intent intent;
            // With no guideUrl the built-in guide opens for this pet with loadType TOOTH;
            // otherwise the web guide opens that URL.
            if (guideUrl == null) {
                intent = new Intent(this, GuideActivity.class).putExtra("petType", petType).putExtra("loadType", "TOOTH");
            } else {
                intent = new Intent(this, GuideWebActivity.class).putExtra("guideUrl", guideUrl);
            }
            startActivity(intent);
        });
        for (int i = 0; i < 3; i++) {
            // A per-iteration copy, since the lambdas need an effectively final index.
            int index = i;
            toothSelectViews[i].setOnClickListener(view -> {
                // A tap only toggles the tooth and redraws the checks; menus and state change on
                // confirm.
                setToothSelected(index, !isToothSelected(index));
                updateToothCheckboxes(false);
            });
            toothMenus[i].setOnClickListener(view -> {
                // The popup reopens only between scans, so the choice cannot change mid-scan.
                if (!isCaptureRunning) {
                    popToothSelectView.setVisibility(View.VISIBLE);
                }
            });
        }
        findViewById(R.id.pop_tooth_select_yes).setOnClickListener(view -> {
            // Confirming with nothing chosen does nothing; the popup stays open.
            if (!tooth1Selected && !tooth2Selected && !tooth3Selected) {
                return;
            }
            // The choice is saved under three keys before the menus and the shooting state are
            // refreshed.
            new PreferenceWriter(activity).put("ToothSelect1", tooth1Selected).put("ToothSelect2", tooth2Selected).put("ToothSelect3", tooth3Selected);
            updateToothCheckboxes(true);
            updateShootingState();
        });
        // Cancelling with nothing chosen asks whether to check all three teeth.
        findViewById(R.id.pop_tooth_select_no).setOnClickListener(view -> {
            if (tooth1Selected || tooth2Selected || tooth3Selected) {
                // With a choice made, cancel acts exactly like the yes button.
                findViewById(R.id.pop_tooth_select_yes).performClick();
            } else {
                DialogHelper.showChoiceDialog(this, getString(R.string.pop_toothselect_title), getString(R.string.pop_toothselect_content), 22, new ToothGuideCallback(this));
            }
        });
        // The first-run guide: step 2 → 3 → 4, then it is gone.
        guideTooth2Layout.setOnClickListener(view -> handler.post(new ToothCameraBubbleRunnable(this, Locale.getDefault().getLanguage(),
                findViewById(R.id.guide3_bubble), findViewById(R.id.guide3_select))));
        guideTooth3Layout.setOnClickListener(view -> handler.post(new ToothCameraShowResultRunnable(this)));
        guideTooth4Layout.setOnClickListener(view -> {
            guideTooth4Layout.setVisibility(View.GONE);
            new PreferenceWriter(activity).put("GuideTooth", true);
        });
        captureButton.setOnClickListener(view -> startScan());
        checkAgainButton.setOnClickListener(view -> startScan());
        pauseButton.setOnClickListener(view -> stopScan());
        sendButton.setOnClickListener(view -> {
            // Disabled at once so repeated taps send nothing more; applyToothGuideData enables it
            // again.
            sendButton.setEnabled(false);
            try {
                requestToothDiagnosis();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        });
    }

    public final boolean isToothSelected(int index) {
        // Any index other than 0 or 1 reads the third tooth.
        return index == 0 ? tooth1Selected : index == 1 ? tooth2Selected : tooth3Selected;
    }

    public final void setToothSelected(int index, boolean selected) {
        if (index == 0) {
            tooth1Selected = selected;
        } else if (index == 1) {
            tooth2Selected = selected;
        } else {
            tooth3Selected = selected;
        }
    }

    /**
     * Shows the choice in the popup's checks; a confirmed choice closes the popup, shows the
     * chosen teeth's menus and, the first time, the guide.
     */
    public final void updateToothCheckboxes(boolean confirmed) {
        for (int i = 0; i < 3; i++) {
            // The checks follow every toggle; the menus change only on a confirmed choice.
            toothSelectChecks[i].setBackgroundResource(isToothSelected(i) ? R.drawable.v4_common_check_check_on : R.drawable.v4_common_check_check_off);
            if (confirmed) {
                toothMenus[i].setVisibility(isToothSelected(i) ? View.VISIBLE : View.GONE);
            }
        }
        if (confirmed) {
            popToothSelectView.setVisibility(View.GONE);
            // The guide appears on each confirm until step 4 saves GuideTooth as true.
            if (!activity.getSharedPreferences("CyvizoHos", Context.MODE_PRIVATE).getBoolean("GuideTooth", false)) {
                guideTooth2Layout.setVisibility(View.VISIBLE);
                handLoading2.setRepeatCount(LottieDrawable.INFINITE);
                handLoading2.playAnimation();
            }
        }
    }

    /**
     * The first chosen tooth not taken yet, or -1.
     */
    public final int currentTooth() {
        // Search order is front, right, left. For example, with teeth 0 and 2 chosen and
        // toothDone[0] true, it returns 2.
        for (int i = 0; i < 3; i++) {
            if (isToothSelected(i) && !toothDone[i]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Marks the tooth to scan next, or offers the send button when every chosen tooth is done.
     */
    public final void updateShootingState() {
        int current = currentTooth();
        int[] on = {R.drawable.tooth_front_on, R.drawable.tooth_right_on, R.drawable.tooth_left_on};
        int[] off = {R.drawable.tooth_front_off, R.drawable.tooth_right_off, R.drawable.tooth_left_off};
        for (int i = 0; i < 3; i++) {
            // The done icon wins over the current-tooth icon, which wins over the off icon.
            toothMenus[i].setImageResource(toothDone[i] ? R.drawable.tooth_done : i == current ? on[i] : off[i]);
        }
        // A remaining tooth shows the capture card. With every chosen tooth done, the send button
        // shows. With nothing chosen, only the icons and hint change.
        if (current >= 0) {
            toothStateText.setText(new int[]{R.string.tooth_front, R.string.tooth_right, R.string.tooth_left}[current]);
            pickCompleteView.setVisibility(View.GONE);
            sendButton.setVisibility(View.GONE);
            pickCardView.setVisibility(View.VISIBLE);
        } else if (tooth1Selected || tooth2Selected || tooth3Selected) {
            toothStateText.setText("");
            pickCardView.setVisibility(View.GONE);
            checkAgainButton.setVisibility(View.GONE);
            pickCompleteView.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.VISIBLE);
        }
        showAutoToothHint();
    }

    public final void startScan() {
        // The blur model is the last one loadDetectionModels builds, so it being set means all
        // three exist; a running scan or no tooth left also blocks.
        if (blurModel == null || isCaptureRunning || currentTooth() < 0) {
            return;
        }
        captureButton.setEnabled(false);
        isCaptureRunning = true;
        canProcessFrame = true;
        closeButton.setVisibility(View.INVISIBLE);
        guideButton.setVisibility(View.INVISIBLE);
        // Both runnables run right here on the calling thread, not posted, so their work is done
        // before the sound and timer start.
        new ResetSearchUiRunnable(this).run();
        new PostResultRunnable(this).run();
        cameraSound.play(MediaActionSound.START_VIDEO_RECORDING);
        scanTimer = new CircleProgressTimer(this);
        scanTimer.start();
    }

    public final void stopScan() {
        // cancel stops the ticks, and the direct onFinish call runs the timer's finish work as if
        // time had run out; with no scan ever started, nothing happens.
        if (scanTimer != null) {
            scanTimer.cancel();
            scanTimer.onFinish();
        }
    }

    /**
     * Restores what a scan hid.
     */
    public final void showAllControls() {
        // Clearing this flag first ends frame processing before the controls come back.
        canProcessFrame = false;
        closeButton.setVisibility(View.VISIBLE);
        guideButton.setVisibility(View.VISIBLE);
        circleIn.clearAnimation();
        circleOut.clearAnimation();
        alphaView.clearAnimation();
    }

    public final void showAutoToothHint() {
        int current = currentTooth();
        autoGuideView.setVisibility(View.VISIBLE);
        // Tooth 1 gets the right hint and tooth 2 the left; tooth 0 and -1 (none left) both get
        // the front hint.
        AnimationActivity.setHtmlText(autoGuideView, getString(current == 1 ? R.string.tooth_guide_right
                : current == 2 ? R.string.tooth_guide_left : R.string.tooth_guide_front));
    }


    /**
     * Opens the answer's pages in the bottom sheet, one page and one dot per entry of "data"; the
     * teeth it names are to be taken again.
     */
    public final void applyToothGuideData(String response) throws JSONException {
        // Each entry of "data" is an array whose first item names a part. For example, "TOOTH_2"
        // gives substring "2" and index 1, so the right tooth counts as not done and currentTooth
        // offers it again. Numbers outside 1 to 3 are ignored.
        JSONArray data = new JSONObject(response).getJSONArray("data");
        toothEntries = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            JSONArray entry = data.getJSONArray(i);
            toothEntries.add(entry);
            String part = entry.optString(0);
            if (part.startsWith("TOOTH_")) {
                int index = Integer.parseInt(part.substring(6)) - 1;
                if (index >= 0 && index < 3) {
                    toothDone[index] = false;
                }
            }
        }
        int count = toothEntries.size();
        dotFirstViews = new ImageView[count];
        dotSecondViews = new ImageView[count];
        dotOnViews = new ImageView[count];
        dotOffViews = new ImageView[count];
        // Old dots are removed so the row matches the new entry count.
        dotsParent.removeAllViews();
        for (int i = 0; i < count; i++) {
            View dot = LayoutInflater.from(this).inflate(isDeviceWidth() ? R.layout.dot_indicatorview : R.layout.dot_indicatorview_s, dotsParent, false);
            dotOnViews[i] = dot.findViewById(R.id.depth1_on);
            dotOffViews[i] = dot.findViewById(R.id.depth1_off);
            // The first page starts selected: its on dot shows and its off dot hides.
            dotOnViews[i].setVisibility(i == 0 ? View.VISIBLE : View.GONE);
            dotOffViews[i].setVisibility(i == 0 ? View.GONE : View.VISIBLE);
            dotsParent.addView(dot);
        }
        // With one page or none, the dot row is hidden.
        dotsParent.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
        viewPager.setAdapter(new ErrorDiagPagerAdapter(this, count, LayoutInflater.from(this)));
        viewPager.addOnPageChangeListener(new TabPageChangeListener(this));
        sendButton.setEnabled(true);
        updateShootingState();
        guideBottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Sends the captured teeth; an expired token is refreshed first, and its callback sends again.
     */
    public final void requestToothDiagnosis() throws UnsupportedEncodingException {
        // The stored expiry is in milliseconds like currentTimeMillis, with a 1000 ms margin. A
        // missing value reads as 0, so it always takes the refresh path.
        if (activity.getSharedPreferences("CyvizoHos", Context.MODE_PRIVATE).getLong("AccessTokenExpirationTime", 0L) + 1000L < System.currentTimeMillis()) {
            // The refresh sends the current access token and the stored refresh_token, which is
            // empty when none is saved.
            FormBody body = new FormBody.Builder().add("accessToken", getAccessToken())
                    .add("refreshToken", getSharedPreferences("CyvizoHos", Context.MODE_PRIVATE).getString("refresh_token", "")).build();
            // Nothing is uploaded now; the refresh callback calls this method again.
            apiClient.post(licenseConfig.host + "/sdk/v1/token/refresh", body, new TokenSaveThenStartCallback(this));
            return;
        }
        loadingTitle.setText(R.string.loading_ment_tooth_title);
        loadingMent.setText(R.string.loading_ment_tooth_depth1);
        loadingProgress.setProgress(0);
        loadingPercent.setText("0");
        loadingParentView.setVisibility(View.VISIBLE);
        pickCompleteView.setVisibility(View.GONE);
        // The upload fills the first half of the progress. For example, written 300 of 1000 gives
        // ceil(30.0) = 30, so progress 1500 and text "15". At the end the value is 5000, where
        // LoadingProgressTimer takes over. A total of 0 goes straight to the end branch.
        app.network.UploadProgressListener progressListener = (written, total) -> {
            if (written >= total) {
                // Both branches hand their view updates to runOnUiThread, so the views change only
                // on the main thread, whichever thread writes the body.
                runOnUiThread(() -> {
                    loadingValue = 5000;
                    loadingTimer = new LoadingProgressTimer(this);
                    loadingTimer.start();
                });
            } else if (total > 0) {
                int percent = (int) Math.ceil(written * 100.0 / total);
                runOnUiThread(() -> {
                    loadingProgress.setProgress(percent * 100 / 2);
                    loadingPercent.setText(String.valueOf(percent / 2));
                });
            }
        };
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("fileType", "IMAGE").addFormDataPart("part", "TOOTH")
                .addFormDataPart("petId", petId).addFormDataPart("petType", petType);
        // userId is sent only when the caller gave one.
        if (userId != null) {
            builder.addFormDataPart("userId", userId);
        }
        MediaType type = MediaType.parse("image/png");
        // Only teeth both chosen and done are attached, read as tooth_1.png to tooth_3.png from
        // the files directory by index plus one.
        for (int i = 0; i < 3; i++) {
            if (toothDone[i] && isToothSelected(i)) {
                String name = "tooth_" + (i + 1) + ".png";
                builder.addFormDataPart("files", name, RequestBody.create(new File(getFilesDir(), name), type));
            }
        }
        // The network interceptor wraps every request that has a body in ProgressRequestBody, so
        // progress follows the bytes written; requests without a body pass unchanged.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new AuthInterceptor(this))
                .addNetworkInterceptor(chain -> chain.request().body() == null ? chain.proceed(chain.request())
                        : chain.proceed(chain.request().newBuilder().method(chain.request().method(),
                        new ProgressRequestBody(chain.request().body(), progressListener)).build()))
                .connectTimeout(4, TimeUnit.MINUTES).readTimeout(2, TimeUnit.MINUTES).writeTimeout(2, TimeUnit.MINUTES).build();
        // The token goes after the "sdk" prefix, and the same path is used for either pet type.
        client.newCall(new Request.Builder().addHeader("Content-Type", "multipart/form-data")
                .addHeader("TT-OS", "ANDROID")
                .addHeader("Authorization", "sdk" + getAccessToken())
                .addHeader("TT-Region", licenseConfig.region).addHeader("TT-Locale", Locale.getDefault().toLanguageTag())
                .url(licenseConfig.host + "/sdk/v1/diagnosis/dog-tooth")
                .post(builder.build()).build()).enqueue(new ScanResponseCallback(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Zoom and the pinch detector reset on every resume; the camera starts only with
        // permissions, after the preview's layout pass.
        isPaused = false;
        zoomRatio = 1.0F;
        scaleDetector = new ScaleGestureDetector(this, new ToothZoomListener(this));
        if (hasAllPermissions()) {
            previewView.post(this::startCamera);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
        // Leaving mid-scan ends the scan through stopScan, the same path as the pause button.
        if (isCaptureRunning) {
            stopScan();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both threads are created together in onCreate, so one null check covers both; they stay
        // null when onCreate finished early.
        if (analysisThread != null) {
            analysisThread.quitSafely();
            inference2Thread.quitSafely();
        }
        if (serviceExecutor != null) {
            serviceExecutor.shutdown();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Pinch zoom applies only once a camera is bound; every touch is consumed either way.
        if (camera != null) {
            scaleDetector.onTouchEvent(event);
        }
        return true;
    }

    public final void startCamera() {
        ListenableFuture<ProcessCameraProvider> future = ProcessCameraProvider.getInstance(this);
        // The listener runs on the main executor. unbindAll clears any earlier binding before the
        // preview binds to this lifecycle, and kamtype becomes 3 only after a successful bind. On
        // failure the error is printed and camera keeps its old value.
        future.addListener(() -> {
            try {
                ProcessCameraProvider provider = future.get();
                Preview preview = new Preview.Builder().build();
                preview.setSurfaceProvider(previewView.getSurfaceProvider());
                provider.unbindAll();
                camera = provider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, preview);
                kamtype = 3;
            } catch (ExecutionException | InterruptedException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }, ContextCompat.getMainExecutor(this));
    }
}
