/*
 * Runs a pet eye check. onCreate parses the "ttConf" extra into sdkConfig, binds the views and
 * requests the eye conf, and setupListeners wires the controls. The user chooses eyes in a popup.
 * startScan runs an EyeScanTimer for the pending eye, saveCapture writes the accepted frame to
 * eye_right.png or eye_left.png and marks that eye done, and refreshEyeState moves on to the next
 * eye or to the send button. uploadImages posts the stored files with progress, and setupPages
 * shows a returned answer in the sheet's pager. State sits in public fields that the helpers given
 * this activity can reach.
 */
package com.cyvizo.pet.activity.check;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaActionSound;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.dialog.DialogCallback;
import app.dialog.DialogHelper;
import app.network.FormPostClient;
import app.network.ProgressRequestBody;
import app.network.UploadProgressListener;
import app.prefs.PreferenceWriter;
import app.util.AnimationActivity;
import app.util.AuthInterceptor;
import app.util.StringConcat;
import data.SdkConfig;
import model.ClassificationModel;
import model.DetectionModel;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The eye check: the caller's licence, the eye models' download, the choice of eyes, one
 * automatic scan per chosen eye and the upload of the captured eyes.
 */
public class EyeCameraActivity extends AnimationActivity {
    public String petType;
    public String petName;
    public String petId;
    public String userId;
    public String guideUrl;
    public String assignedAnimalId;
    public boolean isSamsung = false;

    // views
    public PreviewView previewView;
    public PercentView lensProgress;
    public MaterialCardView pickCardView;
    public MaterialCardView pauseCardView;
    public ImageView pauseButton;
    public RelativeLayout pickCompleteView;
    public ImageView captureButton;
    public MaterialCardView sendButton;
    public LinearLayout checkAgainButton;
    public TextView guideText;
    public TextView eyeStateText;
    public TextView closeButton;
    public LinearLayout guideButton;
    public RelativeLayout searchParent;
    public ImageView circleOut;
    public ImageView circleIn;
    public ImageView alphaView;
    public RelativeLayout pppView;
    public RelativeLayout pppChild;
    public ImageView bubbleEdit;
    public View bgView;
    public View dimBackground;
    public RelativeLayout popGuide;
    public RelativeLayout guideDialogLayout;
    public RelativeLayout selectRightView;
    public RelativeLayout selectLeftView;
    public ImageView selectRightCheck;
    public ImageView selectLeftCheck;
    public ImageView eyeRightMenu;
    public ImageView eyeLeftMenu;
    public ImageView introCircle;
    public LibraryLottieView checkLoadingDog;
    public LibraryLottieView checkLoadingCat;
    public RelativeLayout loadingParent;
    public TextView loadingTitle;
    public TextView loadingMent;
    public TextView loadingPercent;
    public CircularProgressIndicator loadingProgress;
    public ViewPager pager;
    public LinearLayout dotsParent;
    public TextView errorDiagConfirm;
    public BottomSheetBehavior<LinearLayout> sheetBehavior;
    public ImageView[] dotOn;
    public ImageView[] dotOff;
    public ImageView[] dotOnViews;
    public ImageView[] dotOffViews;

    // scan state
    /**
     * The camera mode; frames are analysed in mode 3, which a bound camera sets.
     */
    public int kamtype = 0;
    public boolean paused = false;
    /**
     * startScan sets this together with scanActive, timerRunning and canProcessFrame, and clears
     * frameAccepted; resetScan clears only scanning and canProcessFrame. While it is set,
     * startScan and reopenSelection do nothing and onPause ends the scan.
     */
    public boolean scanning = false;
    public boolean scanActive = false;
    public boolean timerRunning = false;
    public int scanTicks = 0;
    public boolean canProcessFrame = false;
    public boolean frameAccepted = false;
    public boolean detected;
    public boolean isNearEnough;
    public boolean isDepthEnough;
    public boolean captureReady;
    /**
     * The eyes chosen in the popup; confirming stores both as "EyeRightSelect" and "EyeLeftSelect"
     * in the "CyvizoHos" preferences.
     */
    public boolean rightEyeSelected = false;
    public boolean leftEyeSelected = false;
    /**
     * Set by saveCapture once that eye's file is written, and cleared by the error sheet's confirm
     * for each eye the answer names.
     */
    public boolean rightEyeDone = false;
    public boolean leftEyeDone = false;
    public boolean guideShown = false;
    public boolean cameraBound = false;
    public boolean analyzing = false;
    public boolean capturePaused = false;
    /**
     * Bar position in the units loadingProgress takes: the upload fills 0 to 5000, and the value
     * is set to 5000 once every byte is written.
     */
    public int loadingValue = 0;
    public int downloadPercent = 1;
    public int circleOutWidth;
    /**
     * Reset to 1 on every resume, when a new ScaleGestureDetector is built.
     */
    public float zoomRatio = 1.0F;

    // thresholds from the conf
    public double minBoxWidth;
    public double maxBoxWidth;
    public double depthThreshold;
    public double dogThreshold;
    public double catThreshold;
    public double leftEyeThreshold;
    public double rightEyeThreshold;

    // models, downloads, network
    public DetectionModel detectionModel;
    public ClassificationModel classificationModel;
    public ClassificationModel blurModel;
    /**
     * The queued model downloads: their URLs and, at the same index, their local file names.
     */
    public ArrayList<String> modelUrls = new ArrayList<>();
    public ArrayList<String> modelFileNames = new ArrayList<>();
    /**
     * The answer's "data" entries, one per page; the first element of each names the part,
     * "EYE_RIGHT" or "EYE_LEFT", which the error sheet's confirm reads.
     */
    public ArrayList<JSONArray> eyeDataList = new ArrayList<>();
    public SdkConfig sdkConfig;
    public FormPostClient diagnosisService;
    public Camera camera;
    public ScaleGestureDetector scaleDetector;
    public final MediaActionSound cameraSound = new MediaActionSound();

    /**
     * Started in onCreate before their Handlers are made, and quit safely in onDestroy.
     */
    public HandlerThread inferenceThread;
    public HandlerThread captureThread;
    public Handler inferenceHandler;
    public Handler captureHandler;
    /**
     * A single thread, so tasks given to it run one at a time in order; it is shut down in
     * onDestroy.
     */
    public ExecutorService requestExecutor;
    public QueueAdvanceListener downloadCallback;
    public CountDownTimer loadingTimer;
    public CountDownTimer loadingFinishTimer;
    public EyeScanTimer eyeScanTimer;

    /**
     * Result 0 closes the check; any other result leaves it open.
     */
    public final DialogCallback exitDialogCallback = result -> {
        if (result == 0) {
            finish();
        }
    };
    /**
     * Ignores every result.
     */
    public final DialogCallback guideDialogRetry = result -> {};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras give a null ttConf, so the same toast and finish cover them; the return
        // is needed because finish() does not end onCreate.
        Bundle extras = getIntent().getExtras();
        String ttConf = extras == null ? null : extras.getString("ttConf");
        if (ttConf == null || ttConf.isEmpty()) {
            Toast.makeText(this, "The license key is missing", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        try {
            JSONObject object = new JSONObject(ttConf);
            // isNull is true both for an absent key and for a JSON null, so either one ends the
            // check.
            if (object.isNull("service_region") || object.isNull("service_host") || object.isNull("clientId")
                    || object.isNull("clientKeyId") || object.isNull("clientKeySecret") || object.isNull("clientKey")) {
                Toast.makeText(this, "The license key is missing", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            String clientId = object.getString("clientId");
            // The key id and the secret are kept in the SdkConfig as char arrays.
            sdkConfig = new SdkConfig(object.getString("service_region"), object.getString("service_host"), clientId,
                    object.getString("clientKeyId").toCharArray(), object.getString("clientKeySecret").toCharArray());
            object.getString("clientKey");
            // The partner client gets the blue texts and its own loading animation.
            isSamsung = clientId.equals("samsungfire");
        } catch (JSONException e) {
            // Text that is not a JSON object ends the check the same way.
            Toast.makeText(this, "The license key is missing", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Only displays at least 1080 px wide are measured, and their width in dp must exceed 360.
        // For example, 1440 px at density 3.5 is 411 dp and counts as wide, while 1080 px at
        // density 3 is exactly 360 and does not.
        if (metrics.widthPixels >= 1080) {
            Point point = getDisplaySize();
            setDeviceWidth((int) (point.x / getResources().getDisplayMetrics().density) > 360);
        } else {
            setDeviceWidth(false);
        }
        // extras is non-null here, since a null Bundle already ended onCreate.
        petType = extras.getString("petType");
        petName = extras.getString("petName");
        petId = extras.getString("petId");
        userId = extras.getString("userId");
        guideUrl = extras.getString("guideUrl");
        // A missing petId is replaced by the literal "petId".
        if (petId == null) {
            petId = "petId";
        }
        if (petName == null) {
            // Without a name, the species word is used: "DOG" gives the dog string, and any other
            // petType, or null, gives the cat string.
            petName = getString("DOG".equals(petType) ? R.string.dog : R.string.cat);
        }
        assignedAnimalId = petType;

        // The layout must be set before initViews looks the views up.
        setContentView(R.layout.activity_eye);
        initViews();

        // Each thread is started before its looper is taken, since getLooper returns null for a
        // thread that has not started.
        inferenceThread = new HandlerThread("inference");
        inferenceThread.start();
        inferenceHandler = new Handler(inferenceThread.getLooper());
        captureThread = new HandlerThread("capture");
        captureThread.start();
        captureHandler = new Handler(captureThread.getLooper());
        requestExecutor = Executors.newSingleThreadExecutor();
        downloadCallback = new QueueAdvanceListener(this);
        diagnosisService = new FormPostClient();
        // Back presses go to EyeCameraBackCallback, and so does the close button, which routes
        // through the dispatcher.
        getOnBackPressedDispatcher().addCallback(this, new EyeCameraBackCallback(this));

        // The conf names the thresholds and models of the eye check; its callback then asks for
        // the token.
        String url = StringConcat.concat(new StringBuilder(), sdkConfig.host, "/sdk/v1/diagnosis/conf?petType=" + petType + "&part=EYE&sdkVersion=3");
        // A client built for this one call; its reply arrives on an OkHttp thread through
        // ErrorCheckingCallback, which wraps EyeConfigCallback.
        new OkHttpClient.Builder().addNetworkInterceptor(new AuthInterceptor(this)).build()
                .newCall(new Request.Builder().addHeader("TT-OS", "ANDROID").url(url).build())
                .enqueue(new app.network.ErrorCheckingCallback(new EyeConfigCallback(this)));
    }

    public final void initViews() {
        previewView = findViewById(R.id.view_finder);
        lensProgress = findViewById(R.id.lenz_progressBar_auto);
        pickCardView = findViewById(R.id.pickcardview);
        pauseCardView = findViewById(R.id.pausecardview);
        pauseButton = findViewById(R.id.pause_button);
        pickCompleteView = findViewById(R.id.pick_completeview);
        captureButton = findViewById(R.id.capture_button);
        sendButton = findViewById(R.id.send_btn);
        checkAgainButton = findViewById(R.id.check_again_btn);
        guideText = findViewById(R.id.guide_text);
        eyeStateText = findViewById(R.id.eye_state_text);
        closeButton = findViewById(R.id.close);
        guideButton = findViewById(R.id.guide_btn);
        searchParent = findViewById(R.id.search_parent);
        circleOut = findViewById(R.id.circle_out);
        circleIn = findViewById(R.id.circle_in);
        alphaView = findViewById(R.id.alpha_view);
        pppView = findViewById(R.id.ppp_view);
        pppChild = findViewById(R.id.ppp_child);
        bubbleEdit = findViewById(R.id.bubble_edit);
        bgView = findViewById(R.id.bg);
        dimBackground = findViewById(R.id.dim_background);
        popGuide = findViewById(R.id.pop_guide);
        guideDialogLayout = findViewById(R.id.pop_eye_selectview);
        selectRightView = findViewById(R.id.select_eye_right);
        selectLeftView = findViewById(R.id.select_eye_left);
        selectRightCheck = findViewById(R.id.select_eye_right_check);
        selectLeftCheck = findViewById(R.id.select_eye_left_check);
        eyeRightMenu = findViewById(R.id.eye_menu_right);
        eyeLeftMenu = findViewById(R.id.eye_menu_left);
        introCircle = findViewById(R.id.intro_circle);
        checkLoadingDog = findViewById(R.id.check_loading);
        checkLoadingCat = findViewById(R.id.check_loading_cat);
        loadingParent = findViewById(R.id.loadingparentview);
        loadingTitle = findViewById(R.id.loading_title_ment);
        loadingMent = findViewById(R.id.loading_ment);
        loadingPercent = findViewById(R.id.loading_percent);
        loadingProgress = findViewById(R.id.loading_progressbar);
        pager = findViewById(R.id.viewpager);
        dotsParent = findViewById(R.id.dots_indicator_parentview);
        errorDiagConfirm = findViewById(R.id.error_diag_confirm);
        LinearLayout sheet = findViewById(R.id.bottom_error_diagpopup);
        sheetBehavior = BottomSheetBehavior.from(sheet);
        // The sheet callback is registered before any answer opens the sheet.
        sheetBehavior.addBottomSheetCallback(new BottomSheetVisibilityCallback(this));
        // The three size chains each scale the scan circle to the search area once it is laid out.
        searchParent.getViewTreeObserver().addOnGlobalLayoutListener(new EyeLayoutListener(this));
        searchParent.getViewTreeObserver().addOnGlobalLayoutListener(new SizeLayoutListener(this));
        handler.post(new LayoutWaitRunnable(this));
        // With nothing chosen yet, showGuideText shows the right-eye guide, since !leftEyeSelected
        // is true.
        showGuideText();
    }

    /**
     * Wires the controls once the models are there.
     */
    public final void setupListeners() {
        // Closing goes through the back dispatcher, so it behaves exactly like a back press.
        closeButton.setOnClickListener(view -> getOnBackPressedDispatcher().onBackPressed());
        // With no guideUrl, the built-in GuideActivity opens for this pet type and the EYE part;
        // otherwise the web guide loads the given URL.
        guideButton.setOnClickListener(view -> {
            guideShown = true;
            Intent intent;
            if (guideUrl == null) {
                intent = new Intent(this, GuideActivity.class).putExtra("petType", petType).putExtra("loadType", "EYE");
            } else {
                intent = new Intent(this, GuideWebActivity.class).putExtra("guideUrl", guideUrl);
            }
            popGuide.setVisibility(View.GONE);
            startActivity(intent);
        });
        findViewById(R.id.pop_guide_open).setOnClickListener(view -> guideButton.performClick());
        findViewById(R.id.pop_guide_close).setOnClickListener(view -> finish());
        // Toggles only redraw the checks; the popup stays open until a confirm.
        selectRightView.setOnClickListener(view -> {
            rightEyeSelected = !rightEyeSelected;
            updateEyeSelection(false);
        });
        selectLeftView.setOnClickListener(view -> {
            leftEyeSelected = !leftEyeSelected;
            updateEyeSelection(false);
        });
        findViewById(R.id.pop_eye_select_yes).setOnClickListener(view -> {
            // Confirming with no eye chosen does nothing, so the popup stays.
            if (!rightEyeSelected && !leftEyeSelected) {
                return;
            }
            new PreferenceWriter(activity).put("EyeRightSelect", rightEyeSelected);
            new PreferenceWriter(activity).put("EyeLeftSelect", leftEyeSelected);
            updateEyeSelection(true);
            refreshEyeState();
        });
        // Cancelling with nothing chosen asks whether to check both eyes.
        findViewById(R.id.pop_eye_select_no).setOnClickListener(view -> {
            if (rightEyeSelected || leftEyeSelected) {
                // With at least one eye chosen, cancelling acts exactly like confirming.
                findViewById(R.id.pop_eye_select_yes).performClick();
            } else {
                DialogHelper.showChoiceDialog(this, getString(R.string.pop_eyeselect_title), getString(R.string.pop_eyeselect_content), 22, new EyeGuideListener(this));
            }
        });
        // Either menu icon reopens the popup, which reopenSelection refuses while a scan or
        // analysis runs.
        eyeRightMenu.setOnClickListener(view -> reopenSelection());
        eyeLeftMenu.setOnClickListener(view -> reopenSelection());
        // Capturing and checking again both start the same scan; startScan ignores taps while one
        // runs.
        captureButton.setOnClickListener(view -> startScan());
        pauseButton.setOnClickListener(view -> {
            if (eyeScanTimer != null) {
                // onFinish is called directly after cancel, so the scan's end handling runs at
                // once.
                eyeScanTimer.cancel();
                eyeScanTimer.onFinish();
            }
        });
        checkAgainButton.setOnClickListener(view -> startScan());
        sendButton.setOnClickListener(view -> {
            // The button is disabled first so a second tap cannot send twice; uploadImages may go
            // to a token refresh before it sends.
            sendButton.setEnabled(false);
            try {
                uploadImages();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        });
        errorDiagConfirm.setOnClickListener(view -> {
            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            // The eyes the answer names are taken again.
            for (JSONArray entry : eyeDataList) {
                String part = entry.optString(0);
                if (part.equals("EYE_RIGHT")) {
                    rightEyeDone = false;
                } else if (part.equals("EYE_LEFT")) {
                    leftEyeDone = false;
                }
            }
            sendButton.setEnabled(true);
            refreshEyeState();
        });
    }

    public final void reopenSelection() {
        // The eye choice is frozen during a scan or an analysis.
        if (scanning || analyzing) {
            return;
        }
        bgView.setVisibility(View.VISIBLE);
        guideDialogLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the choice in the popup's checks and the eye menu; a confirmed choice closes the
     * popup.
     */
    public final void updateEyeSelection(boolean confirmed) {
        selectRightCheck.setBackgroundResource(rightEyeSelected ? R.drawable.v4_common_check_check_on : R.drawable.v4_common_check_check_off);
        selectLeftCheck.setBackgroundResource(leftEyeSelected ? R.drawable.v4_common_check_check_on : R.drawable.v4_common_check_check_off);
        if (confirmed) {
            guideDialogLayout.setVisibility(View.GONE);
            bgView.setVisibility(View.GONE);
            eyeRightMenu.setVisibility(rightEyeSelected ? View.VISIBLE : View.GONE);
            eyeLeftMenu.setVisibility(leftEyeSelected ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Marks the eye to scan next, or offers the send button when every chosen eye is done.
     */
    public final void refreshEyeState() {
        // The right eye takes precedence, and left is next only when no right scan is pending.
        // With both chosen and none done, right is next; after right comes left; once both are
        // done, the send button shows.
        boolean rightNext = rightEyeSelected && !rightEyeDone;
        boolean leftNext = !rightNext && leftEyeSelected && !leftEyeDone;
        // Each icon shows done before next, and next before idle.
        eyeRightMenu.setImageResource(rightEyeDone ? R.drawable.eye_right_done : rightNext ? R.drawable.eye_right_on : R.drawable.eye_right_off);
        eyeLeftMenu.setImageResource(leftEyeDone ? R.drawable.eye_left_done : leftNext ? R.drawable.eye_left_on : R.drawable.eye_left_off);
        if (rightNext || leftNext) {
            eyeStateText.setText(rightNext ? R.string.eye_right : R.string.eye_left);
            pickCompleteView.setVisibility(View.GONE);
            sendButton.setVisibility(View.GONE);
            pickCardView.setVisibility(View.VISIBLE);
        } else if (rightEyeSelected || leftEyeSelected) {
            eyeStateText.setText("");
            pickCardView.setVisibility(View.GONE);
            checkAgainButton.setVisibility(View.GONE);
            pickCompleteView.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.VISIBLE);
        }
        showGuideText();
    }

    public final void startScan() {
        // A scan needs the classification model loaded, no scan running and at least one eye
        // chosen.
        if (classificationModel == null || scanning || (!rightEyeSelected && !leftEyeSelected)) {
            return;
        }
        captureButton.setEnabled(false);
        scanning = true;
        scanActive = true;
        // A fresh scan may take frames again and has accepted none yet.
        timerRunning = true;
        canProcessFrame = true;
        frameAccepted = false;
        checkAgainButton.setVisibility(View.GONE);
        pickCardView.setVisibility(View.GONE);
        pauseCardView.setVisibility(View.VISIBLE);
        cameraSound.play(MediaActionSound.START_VIDEO_RECORDING);
        // A new timer for each scan; the pause button, onPause and saveCapture end it with cancel
        // followed by onFinish.
        eyeScanTimer = new EyeScanTimer(this);
        eyeScanTimer.start();
    }

    /**
     * Called when a scan ends, accepted or not.
     */
    public final void resetScan() {
        // Only scanning and canProcessFrame are cleared; scanActive, timerRunning and
        // frameAccepted keep their values.
        scanning = false;
        canProcessFrame = false;
    }

    public final void showGuideMessage(String message) {
        AnimationActivity.setHtmlText(guideText, message);
    }

    public final void showGuideText() {
        guideText.setVisibility(View.VISIBLE);
        // && binds before ||, so the right guide shows when right is chosen and pending, or when
        // left is not chosen; otherwise the left guide shows. Only left chosen gives left; both
        // chosen with right done gives left; none chosen gives right.
        showGuideMessage(getString(rightEyeSelected && !rightEyeDone || !leftEyeSelected ? R.string.eye_guide_right : R.string.eye_guide_left));
    }

    public final void onFrameError() {
        showGuideText();
    }


    /**
     * Runs on the capture thread: the accepted frame becomes the file the upload sends for the eye
     * being scanned, then the scan ends and the next eye follows.
     */
    public final void saveCapture(Bitmap bitmap) {
        // The right eye is taken while it is not done and isEyeRightSelected() holds; otherwise
        // the file goes to the left eye.
        boolean right = !rightEyeDone && isEyeRightSelected();
        try (FileOutputStream out = new FileOutputStream(new File(getFilesDir(), right ? "eye_right.png" : "eye_left.png"))) {
            // PNG is lossless, so the quality of 100 is ignored; try-with-resources closes the
            // stream even when compress throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            // On a failed write, the eye is not marked done and the scan is left running.
            return;
        }
        // Flags and views change on the UI thread, where refreshEyeState and the listeners read
        // them.
        runOnUiThread(() -> {
            if (right) {
                rightEyeDone = true;
            } else {
                leftEyeDone = true;
            }
            if (eyeScanTimer != null) {
                eyeScanTimer.cancel();
                eyeScanTimer.onFinish();
            }
            refreshEyeState();
        });
    }

    /**
     * Opens the answer's pages in the bottom sheet: one page and one dot per entry of "data".
     */
    public final void setupPages(String response) throws JSONException {
        // A reply without a "data" array, or with an entry that is not an array, throws
        // JSONException to the caller.
        JSONArray data = new JSONObject(response).getJSONArray("data");
        eyeDataList = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            eyeDataList.add(data.getJSONArray(i));
        }
        int count = eyeDataList.size();
        dotOn = new ImageView[count];
        dotOff = new ImageView[count];
        dotOnViews = new ImageView[count];
        dotOffViews = new ImageView[count];
        // Old dots are removed so that a second answer does not add to the first one's.
        dotsParent.removeAllViews();
        for (int i = 0; i < count; i++) {
            // isDeviceWidth picks one of the two dot layouts.
            View dot = LayoutInflater.from(this).inflate(isDeviceWidth() ? R.layout.dot_indicatorview : R.layout.dot_indicatorview_s, dotsParent, false);
            dotOnViews[i] = dot.findViewById(R.id.depth1_on);
            dotOffViews[i] = dot.findViewById(R.id.depth1_off);
            // Page 0 starts with its on-dot shown, and every other page with its off-dot.
            dotOnViews[i].setVisibility(i == 0 ? View.VISIBLE : View.GONE);
            dotOffViews[i].setVisibility(i == 0 ? View.GONE : View.VISIBLE);
            dotsParent.addView(dot);
        }
        // A single page shows no dots.
        dotsParent.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
        pager.setAdapter(new DiagPagerAdapter(this, count, LayoutInflater.from(this)));
        pager.addOnPageChangeListener(new EyePageChangeListener(this));
        // The sheet cannot be dragged away; the error sheet's confirm collapses it.
        sheetBehavior.setDraggable(false);
        sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Sends the captured eyes; an expired token is refreshed first, and its callback sends again.
     */
    public final void uploadImages() throws UnsupportedEncodingException {
        // A token is refreshed once the clock is more than 1000 ms past its stored expiry: an
        // expiry of 50000 ms refreshes from a clock of 51001 ms on. A missing expiry reads as 0
        // and always refreshes.
        if (activity.getSharedPreferences("CyvizoHos", Context.MODE_PRIVATE).getLong("AccessTokenExpirationTime", 0L) + 1000L < System.currentTimeMillis()) {
            FormBody body = new FormBody.Builder().add("accessToken", getAccessToken())
                    .add("refreshToken", getSharedPreferences("CyvizoHos", Context.MODE_PRIVATE).getString("refresh_token", "")).build();
            diagnosisService.post(sdkConfig.host + "/sdk/v1/token/refresh", body, new TokenRequestCallback2(this));
            return;
        }
        // The loading screen starts from 0 each time and replaces the pick view.
        loadingTitle.setText(R.string.loading_ment_eye_title);
        loadingMent.setText(R.string.loading_ment_eye_depth1);
        loadingProgress.setProgress(0);
        loadingPercent.setText("0");
        loadingParent.setVisibility(View.VISIBLE);
        pickCompleteView.setVisibility(View.GONE);
        UploadProgressListener progressListener = (written, total) -> {
            // Completion is tested first, so a total of 0 counts as done at once.
            if (written >= total) {
                runOnUiThread(() -> {
                    loadingValue = 5000;
                    loadingTimer = new EyeDepthTimer(this);
                    loadingTimer.start();
                });
            } else if (total > 0) {
                // The upload fills half the bar: 1 of 3 bytes gives ceil(33.3) = 34, so the bar
                // value is 34 * 100 / 2 = 1700 and the text is 34 / 2 = 17 in integer division.
                int percent = (int) Math.ceil(written * 100.0 / total);
                runOnUiThread(() -> {
                    loadingProgress.setProgress(percent * 100 / 2);
                    loadingPercent.setText(String.valueOf(percent / 2));
                });
            }
        };
        // Fixed fields mark an image upload for the EYE part, followed by the pet id and type.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("fileType", "IMAGE").addFormDataPart("part", "EYE")
                .addFormDataPart("petId", petId).addFormDataPart("petType", petType);
        if (userId != null) {
            builder.addFormDataPart("userId", userId);
        }
        MediaType type = MediaType.parse("image/png");
        // Only an eye that is both done and still chosen is sent, and each goes under the same
        // "files" name.
        if (rightEyeDone && rightEyeSelected) {
            builder.addFormDataPart("files", "eye_right.png", RequestBody.create(new File(getFilesDir(), "eye_right.png"), type));
        }
        if (leftEyeDone && leftEyeSelected) {
            builder.addFormDataPart("files", "eye_left.png", RequestBody.create(new File(getFilesDir(), "eye_left.png"), type));
        }
        // AuthInterceptor runs as an application interceptor, while the network interceptor wraps
        // any body in a ProgressRequestBody tied to progressListener; a request without a body
        // passes unchanged.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new AuthInterceptor(this))
                .addNetworkInterceptor(chain -> chain.request().body() == null ? chain.proceed(chain.request())
                        : chain.proceed(chain.request().newBuilder().method(chain.request().method(),
                        new ProgressRequestBody(chain.request().body(), progressListener)).build()))
                .connectTimeout(4, TimeUnit.MINUTES).readTimeout(2, TimeUnit.MINUTES).writeTimeout(2, TimeUnit.MINUTES).build();
        // The Authorization value is the token placed straight after "sdk"; the region and the
        // device's language tag go in their own headers, and the reply goes to
        // EyeResponseCallback.
        client.newCall(new Request.Builder().addHeader("Content-Type", "multipart/form-data")
                .addHeader("TT-OS", "ANDROID")
                .addHeader("Authorization", "sdk" + getAccessToken())
                .addHeader("TT-Region", sdkConfig.region).addHeader("TT-Locale", Locale.getDefault().toLanguageTag())
                .url(sdkConfig.host + "/sdk/v1/diagnosis/dog-eye")
                .post(builder.build()).build()).enqueue(new EyeResponseCallback(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        zoomRatio = 1.0F;
        scaleDetector = new ScaleGestureDetector(this, new ScaleListener(this));
        if (hasAllPermissions()) {
            // Posting to previewView runs startCamera on the UI thread after the current pass,
            // once the view is attached; without the permissions, the camera is not started here.
            previewView.post(this::startCamera);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        // Leaving ends a running scan the same way the pause button does.
        if (eyeScanTimer != null && scanning) {
            eyeScanTimer.cancel();
            eyeScanTimer.onFinish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (inferenceThread != null) {
            // quitSafely lets messages that are already due run before each looper stops;
            // captureThread was created together with inferenceThread, so one check covers both.
            inferenceThread.quitSafely();
            captureThread.quitSafely();
        }
        if (requestExecutor != null) {
            // shutdown accepts no new tasks but lets submitted ones finish.
            requestExecutor.shutdown();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Pinch gestures reach the detector only once a camera is bound, and every touch is
        // consumed.
        if (camera != null) {
            scaleDetector.onTouchEvent(event);
        }
        return true;
    }

    public final void startCamera() {
        ListenableFuture<ProcessCameraProvider> future = ProcessCameraProvider.getInstance(this);
        // The provider listener runs on the main executor, where the binding to this lifecycle is
        // done.
        future.addListener(() -> {
            try {
                ProcessCameraProvider provider = future.get();
                Preview preview = new Preview.Builder().build();
                preview.setSurfaceProvider(previewView.getSurfaceProvider());
                // Unbinding first keeps each resume's new Preview from stacking on the previous
                // one.
                provider.unbindAll();
                // Only the Preview use case is bound here, on the back camera.
                camera = provider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, preview);
                kamtype = 3;
            } catch (ExecutionException | InterruptedException | IllegalArgumentException e) {
                // Errors, including a device without a matching camera, are printed and leave
                // camera and kamtype unchanged.
                e.printStackTrace();
            }
        }, ContextCompat.getMainExecutor(this));
    }
}
