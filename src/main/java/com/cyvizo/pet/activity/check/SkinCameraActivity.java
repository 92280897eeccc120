/*
 * Runs the camera screen that photographs up to four skin areas of a pet (ear, belly, foot,
 * other), lets the user pick which areas to shoot, and uploads the captured images for diagnosis.
 * onCreate checks a JSON license bundle from the intent extras, picks a layout and requests an SDK
 * token, while initViews wires the guide pages, the area-selection popup and, through
 * initListeners, every button. The flags earDone to etcDone and the stored selection drive one
 * repeated rule: the first selected, unfinished area in ear, belly, foot, other order is
 * highlighted and named in the focus text, and once every selected area is done the send button
 * replaces the shutter. onResume binds the camera through startCamera and bindCamera, uploadSkin
 * posts the images with upload progress, and showDiagnosisResult lists the returned per-area items
 * in a bottom sheet whose confirm button sends the affected areas back to be shot again.
 */
package com.cyvizo.pet.activity.check;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaActionSound;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.MeteringPoint;
import androidx.camera.core.MeteringPointFactory;
import androidx.camera.core.Preview;
import androidx.camera.core.SurfaceOrientedMeteringPointFactory;
import androidx.camera.core.TorchState;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieDrawable;
import com.cyvizo.pet.R;
import com.cyvizo.pet.activity.menu1.SolleRaImageActivity;
import com.cyvizo.pet.util.LibraryLottieView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.common.util.concurrent.ListenableFuture;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.prefs.PreferenceWriter;
import data.SdkConfig;
import data.TokenGenerator;
import app.dialog.DialogCallback;
import app.dialog.DialogHelper;
import app.network.FormPostClient;
import app.network.ProgressRequestBody;
import app.network.UploadProgressListener;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.AnimationActivity;
import app.util.AuthInterceptor;
import app.util.CameraTorch;
import app.util.StringConcat;
import app.util.VisibilityAnimationListener;

/**
 * Uses members inherited from AnimationActivity and its supertypes, such as activity, handler,
 * permissions, hasAllPermissions, getDisplaySize, setDeviceWidth, isDeviceWidth and the
 * isEarSelected family; none of them is declared in this class.
 */
public class SkinCameraActivity extends AnimationActivity {
    /**
     * Chooses the lens in bindCamera. The lens button flips it, and every onResume sets it back to
     * false, so returning to the screen always starts on the back camera. The flash button ignores
     * clicks while it is true.
     */
    public boolean useFrontCamera = false;
    public String petName;
    public String petPhotoUrl;
    /**
     * Set in onCreate only when the license clientId equals one specific literal. It then selects
     * alternate layouts, loading animations and drawables throughout, and where both apply it is
     * checked before the language test, so the blue drawables take precedence over the English
     * ones.
     */
    public boolean useBlueTheme;
    public MaterialCardView petPhotoCard;
    public ImageView petPhotoView;
    public TextView petNameText;
    public TextView closeButton;
    public TextView focusMentView; // 포커스 멘트
    /**
     * Clicking it requests the camera permissions; onGuideFinish also clicks it programmatically
     * when permissions are missing at the end of the guide.
     */
    public LinearLayout cameraEnableButton;
    /**
     * Shown when every selected area is captured. Several methods read its visibility to decide
     * whether the focus text may return, and onDestroy checks it to decide whether the loading
     * timers must be stopped.
     */
    public RelativeLayout pickCompleteView;
    public LinearLayout refreshButton;
    public RelativeLayout flashButton; //플래시 온오프 버튼
    public ImageView flashImage; //플래시 온오프 버튼 이미지
    public MaterialCardView pickCard;
    public ImageView captureButton; //카메라 촬영 버튼
    public MaterialCardView sendButton;
    public ImageView cameraLensButton;
    public RelativeLayout frontChangeButton;
    public LinearLayout guideButton;

    // Background Execute
    public final ExecutorService captureExecutor = Executors.newSingleThreadExecutor();

    // 카메라 파라미터
    public PreviewView viewFinder; // camera view
    /**
     * Created and started anew in each onResume and ended in onPause with quitSafely and join, so
     * one instance lives only between those two callbacks.
     */
    public HandlerThread inferenceThread;
    /**
     * Its background must be an AnimationDrawable, because onResume casts it and starts the
     * animation whenever permissions are missing.
     */
    public ImageView noiseView;
    public RelativeLayout noiseViewParent;
    /**
     * Prompt shown in place of the camera while permissions are missing; permission grant,
     * resetCapture and editor results hide it again.
     */
    public LinearLayout cameraAllowView;

    // 카메라 로딩뷰
    public RelativeLayout loadingParentView;
    public TextView loadingTitleText;
    public TextView loadingMentText;
    /**
     * The upload progress listener in uploadSkin writes half of the upload percentage here, so the
     * upload alone brings this text to at most 50.
     */
    public TextView loadingPercentText;
    public CircularProgressIndicator loadingProgressBar;

    // 오류 팝업 파라미터
    public LinearLayout errorDiagPopup;
    /**
     * Pages through the per-area result items; showDiagnosisResult gives it a fresh adapter and a
     * single page listener for every response.
     */
    public ViewPager skinViewPager;
    public TextView errorDiagConfirm;
    /**
     * Bottom-sheet behavior of errorDiagPopup, created in initViews. showDiagnosisResult expands
     * it and disables dragging, and the confirm button collapses it.
     */
    public BottomSheetBehavior errorSheetBehavior;
    public View bgView;

    // 피부 이미지 파라미터(귀/배/발/기타)
    public LinearLayout skinMenu1Parent; // 귀 부분
    public LinearLayout skinMenu2Parent; // 배 부분
    public LinearLayout skinMenu3Parent; // 발 부분
    public LinearLayout skinMenu4Parent; // 기타 부분
    /**
     * The four markers beside the area buttons; the code hides all four before it shows one, so at
     * most one marks the area to shoot next.
     */
    public ImageView skinMenu1Now;
    public ImageView skinMenu2Now;
    public ImageView skinMenu3Now;
    public ImageView skinMenu4Now;
    /**
     * Area buttons. Their image switches between on and off drawables as the highlight moves, and
     * clicking the button of a finished area opens SolleRaImageActivity for that area.
     */
    public ImageView skinMenu1;
    public ImageView skinMenu2;
    public ImageView skinMenu3;
    public ImageView skinMenu4;
    /**
     * Hint bubble shown for a few seconds after the selection is confirmed or the guide ends; its
     * delayed hide checks the field for null first.
     */
    public ImageView skinMenu5Now;
    /**
     * Reopens the area-selection popup; its click listener is only set in initSkinSelectPopup.
     */
    public ImageView skinMenuRefresh;

    /**
     * Most checks pair a Done flag with the matching selection (for example earDone with
     * isEarSelected), so an area that was captured but later deselected is neither counted nor
     * uploaded.
     */
    public boolean earDone = false;      // 귀 등록 여부
    public boolean bellyDone = false;    // 배 등록 여부
    public boolean footDone = false;     // 발 등록 여부
    public boolean etcDone = false;      // 기타 등록 여부

    // 선택하지 않았거나 등록이 끝난 부위
    public boolean earComplete = false;
    public boolean bellyComplete = false;
    public boolean footComplete = false;
    public boolean etcComplete = false;

    // 피부 선택 파라미터
    public boolean skinSelect1; // 귀 부분
    /**
     * These four hold the popup's working choice. They are written to preferences only by
     * onSkinSelectConfirm and are reloaded from the stored selection when the popup is cancelled,
     * initialised or reset.
     */
    public boolean skinSelect2; // 배 부분
    public boolean skinSelect3; // 발 부분
    public boolean skinSelect4; // 기타 부분
    /**
     * Area-selection popup; while it is visible the back button does nothing.
     */
    public RelativeLayout skinSelectView;
    public RelativeLayout skinSelect1Layout; // 귀 부분
    public RelativeLayout skinSelect2Layout; // 배 부분
    public RelativeLayout skinSelect3Layout; // 발 부분
    public RelativeLayout skinSelect4Layout; // 기타 부분
    public ImageView skinSelect1Check;
    public ImageView skinSelect2Check;
    public ImageView skinSelect3Check;
    public ImageView skinSelect4Check;

    // 팝업 파라미터
    public TextView popSkinText1;
    public TextView popFlashText;
    /**
     * Flash toggle inside the selection popup. It stays null until initSkinSelectPopup looks it
     * up, which is why turnOffFlash null-checks it.
     */
    public ImageView popFlashSelect;
    /**
     * Confirm button of the popup; updateSkinSelectState and applySkinSelection grey it out when
     * no area is chosen, and onSkinSelectConfirm ignores clicks in that state.
     */
    public TextView popSkinYes;
    public RelativeLayout popSkinNo;

    // 가이드 멘트
    public RelativeLayout guideSkin1Layout;  // 귀
    /**
     * Each guide page has a hand that loops the same Lottie animation; a page tap starts the next
     * page's loop and cancels the previous one.
     */
    public LibraryLottieView guideHand1;
    public TextView guideSkin1Text;
    public TextView popFlashGuideText;
    public RelativeLayout guideSkin2Layout; // 배
    public LibraryLottieView guideHand2;
    public TextView guideSkin2Text;
    public TextView guideFocusText;
    public RelativeLayout guideSkin3Layout;  // 발
    public LibraryLottieView guideHand3;
    public TextView guideSkin3Text;
    public ImageView guideBubble;
    public RelativeLayout guideSkin4Layout;  // 기타
    public LibraryLottieView guideHand4;
    public TextView guideSkin4Text;
    public RelativeLayout guideSkin5Layout;
    public TextView guideSkin5Text;

    /**
     * Read from the extras in onCreate. It must not be null, since initViews calls equals on it;
     * only "DOG" selects the dog assets and any other value takes the cat ones.
     */
    public String petType;
    /**
     * Falls back to the literal "petId" when the extra is missing; it is sent as the petId form
     * field of the upload.
     */
    public String petId;
    /**
     * Optional: the upload adds the userId form field only when this is non-null.
     */
    public String userId;

    public boolean flashToggling = false;  // 플래시 온오프 연속 클릭 방지용 쓰로틀 파라미터
    public boolean lensToggling = false;   // 카메라 렌즈 전환 연속 클릭 방지용 쓰로틀 파라미터

    /**
     * Only one of the two loading animations is visible, picked by petType; under the blue theme
     * uploadSkin reloads and plays the dog animation when the upload starts.
     */
    public LibraryLottieView dogLoading;
    public LibraryLottieView catLoading;

    // 촬영 파라미터
    public FrameLayout screenShotLayout;
    public ImageView focusView;   //카메라 포커스 이미지
    /**
     * Button inside the result sheet: it first clicks the sheet's confirm button and opens the
     * guide 200 ms later.
     */
    public LinearLayout popGuideButton;

    /**
     * Form-post client used for the token and refresh requests; the diagnosis upload builds its
     * own OkHttp client instead.
     */
    public FormPostClient httpClient;
    /**
     * Built from the license JSON in onCreate; it supplies the host, region, clientId and the key
     * pair used by the token request and the upload.
     */
    public SdkConfig sdkConfig;

    /**
     * Looked up in initViews and again in initSkinSelectPopup; initViews swaps their backgrounds
     * under the blue theme.
     */
    public ImageView selectSkinImage1;
    public ImageView selectSkinImage2;
    public ImageView selectSkinImage3;
    public ImageView selectSkinImage4;

    // 피부 등록 카메라 비율
    public RelativeLayout framePositionView;
    public RelativeLayout mainContainer;
    /**
     * Measured after layout through a posted task in onResume, so both stay 0 until that task has
     * run.
     */
    public int containerWidth;
    public int containerHeight;
    /**
     * Bounds of the capture frame in its parent's coordinates, from getX and getY plus the view's
     * size. They are measured after layout in onResume and again after every camera bind, where
     * they place the metering points.
     */
    public int frameLeft;
    public int frameTop;
    public int frameRight;
    public int frameBottom;
    /**
     * Read by uploadSkin, which derives a square box from these three values: the box's height is
     * set equal to cropRight minus cropLeft.
     */
    public int cropLeft;
    public int cropTop;
    public int cropRight;

    /**
     * When null the native guide screen opens; otherwise the web guide screen receives this URL.
     */
    public String guideUrl;
    /**
     * Assigned inside bindCamera's delayed task, so on the first bind it stays null for at least
     * 100 ms after startCamera; turnOffFlash, onTouchEvent and the torch checks handle that case.
     */
    public Camera camera;
    public final MediaActionSound cameraSound = new MediaActionSound();
    /**
     * Replaced on every bindCamera call, which is also where the capture button gets its touch
     * listener.
     */
    public ImageCapture imageCapture;
    /**
     * Temporary file for the shot in progress; each accepted shutter touch resets it to null
     * before an area is chosen.
     */
    public File capturedFile = null;
    /**
     * Debounce for the shutter: set on each accepted touch and cleared 1 s later, so a second
     * touch within that second is swallowed.
     */
    public boolean captureLocked = false;

    // 카메라 줌
    public CameraControl cameraControl;
    /**
     * Reset to 1.0 on every resume together with a new ScaleGestureDetector.
     */
    public float zoomRatio = 1.0F;
    public ScaleGestureDetector scaleDetector;

    // 진단 결과 항목
    public ArrayList skinItems;
    /**
     * Whether the last diagnosis response held an item for that area. skinItems, built alongside,
     * keeps the matching JSONArray items. The sheet's confirm button clears the Done flag of every
     * flagged area so it is shot again.
     */
    public boolean hasEarItem;
    public boolean hasBellyItem;
    public boolean hasFootItem;
    public boolean hasEtcItem;
    public ImageView[] pageDotsOn;
    public ImageView[] pageDotsOff;
    public LinearLayout dotsIndicatorParent;
    /**
     * One on/off dot pair per result item, built by showDiagnosisResult; only the first pair
     * starts in the on state.
     */
    public ImageView[] indicatorDotsOn;
    public ImageView[] indicatorDotsOff;

    /**
     * Finishes the activity when the confirm dialog reports result 0; the close button and the
     * back key use it once some selected area has been captured, and any other result keeps the
     * screen open.
     */
    public final DialogCallback exitDialogListener = result -> {
        if (result == 0) {
            finish();
        }
    };
    /**
     * Receives the outcome of the choice dialog that onSkinSelectCancel opens when no selection
     * has been confirmed yet.
     */
    public final SkinSelectListener skinSelectDialogListener = new SkinSelectListener(this);
    /**
     * Set to 5000 by startCountdown right before a new SkinProgressTimer starts.
     */
    public int loadingValue;
    /**
     * onDestroy calls onFinish on it and then cancels it, but only while the completion view is
     * hidden.
     */
    public SkinLoadingTimer loadingFinishTimer;
    public SkinProgressTimer loadingTimer;
    /**
     * Shared lock set while sending or while another screen opens. It blocks shutter touches,
     * resetCapture and the refresh button, and delayed posts in onResume and onActivityResult plus
     * the result confirm button release it.
     */
    public boolean clickLocked = false;
    /**
     * Passed to requestPermissions by the enable button and matched in onRequestPermissionsResult;
     * other request codes are ignored there.
     */
    public final int permissionRequestCode = 10;
    public final DialogCallback noopDialogListener = result -> {};

    /**
     * Handles the popup's No button. After a confirmed selection it throws away the unconfirmed
     * toggles by reloading the stored choice, closing the popup and repainting its rows; before
     * any confirm the popup cannot simply close, so a choice dialog is shown instead.
     */
    public final void onSkinSelectCancel(View view) {
        // A torch switched on from the popup's flash toggle is turned off here.
        turnOffFlash();
        // SkinSelect turns true only in onSkinSelectConfirm, and onCreate sets it back to false on
        // every launch.
        if (activity.getSharedPreferences("CyvizoHos", Context.MODE_PRIVATE).getBoolean("SkinSelect", false)) {
            skinSelect1 = isEarSelected();
            skinSelect2 = isBellySelected();
            skinSelect3 = isFootSelected();
            skinSelect4 = isEtcSelected();
            skinSelectView.setVisibility(View.GONE);
            refreshSkinSelectChecks();
        } else {
            // The dialog is shown on the UI thread and its outcome goes to
            // skinSelectDialogListener.
            runOnUiThread(() -> DialogHelper.showChoiceDialog(this, getString(R.string.pop_skinselect_title),
                    getString(R.string.pop_skinselect_content), 22, skinSelectDialogListener));
        }
    }

    /**
     * Handles the popup's Yes button. With no area chosen it returns and leaves the popup open;
     * otherwise it stores the four choices and the SkinSelect marker, then applySkinSelection
     * redraws the menus and the highlight.
     */
    public final void onSkinSelectConfirm(View view) {
        if (!this.skinSelect1 && !this.skinSelect2 && !this.skinSelect3 && !this.skinSelect4) {
            return;
        }
        skinSelectView.setVisibility(View.GONE);
        // The choices are written before applySkinSelection runs, because that method checks both
        // the working flags and isEarSelected and its siblings.
        new PreferenceWriter(activity).put("SkinSelect1", skinSelect1);
        new PreferenceWriter(activity).put("SkinSelect2", skinSelect2);
        new PreferenceWriter(activity).put("SkinSelect3", skinSelect3);
        new PreferenceWriter(activity).put("SkinSelect4", skinSelect4);
        new PreferenceWriter(activity).put("SkinSelect", true);
        applySkinSelection();
        // The hint bubble stays for 5 s; the delayed hide null-checks the view first.
        skinMenu5Now.setVisibility(View.VISIBLE);
        handler.postDelayed(() -> {
            if (skinMenu5Now != null) {
                skinMenu5Now.setVisibility(View.INVISIBLE);
            }
        }, 5000L);
        // Without permissions the focus frame is hidden; with them the focus text comes back
        // unless the completion view is showing.
        if (hasAllPermissions()) {
            if (pickCompleteView.getVisibility() != View.VISIBLE) {
                focusMentView.setVisibility(View.VISIBLE);
            }
        } else {
            focusView.setVisibility(View.GONE);
        }
    }

    /**
     * Called on the UI thread once the upload progress reports every byte written: it seeds
     * loadingValue with 5000 and starts a new SkinProgressTimer, which takes over the second half
     * of the loading display.
     */
    public final void startCountdown() {
        loadingValue = 5000;
        loadingTimer = new SkinProgressTimer(this);
        loadingTimer.start();
    }

    /**
     * Shutter handler installed by bindCamera. It acts only on ACTION_UP while clickLocked is
     * false, debounces through captureLocked, plays the shutter effect and saves the shot into a
     * new temporary file named after the next area to shoot; CaptureCallback receives the outcome.
     * It returns true in every case, so the touch is always consumed.
     */
    public final boolean onCaptureTouch(View view, MotionEvent event) {
        if (event != null && event.getAction() == MotionEvent.ACTION_UP && !clickLocked) {
            if (captureLocked) {
                return true;
            }
            captureLocked = true;
            // The lock clears 1 s later; for example a second tap 300 ms after the first returns
            // at the check above.
            handler.postDelayed(() -> captureLocked = false, 1000L);
            runOnUiThread(this::playShutterEffect);
            // Cleared so a file from an earlier shot is never reused when none of the branches
            // below matches.
            capturedFile = null;
            try {
                // Order ear, belly, foot, other: the first area whose menu is visible and not done
                // gets the file. Example: earDone true and the belly menu visible with bellyDone
                // false yields a belly-prefixed PNG in the app's external skin directory, with the
                // random middle part that createTempFile adds.
                if (!earDone && skinMenu1Parent.getVisibility() == View.VISIBLE) {
                    capturedFile = File.createTempFile("ear", ".png", getExternalFilesDir("skin"));
                } else if (!bellyDone && skinMenu2Parent.getVisibility() == View.VISIBLE) {
                    capturedFile = File.createTempFile("belly", ".png", getExternalFilesDir("skin"));
                } else if (!footDone && skinMenu3Parent.getVisibility() == View.VISIBLE) {
                    capturedFile = File.createTempFile("foot", ".png", getExternalFilesDir("skin"));
                } else if (!etcDone && skinMenu4Parent.getVisibility() == View.VISIBLE) {
                    capturedFile = File.createTempFile("etc", ".png", getExternalFilesDir("skin"));
                }
            } catch (IOException e) {
                // Without a file to save to, there is no capture.
                e.printStackTrace();
                return true;
            }
            // If no part matched, capturedFile is null and requireNonNull throws here before
            // takePicture.
            ImageCapture.OutputFileOptions options = new ImageCapture.OutputFileOptions.Builder(Objects.requireNonNull(capturedFile))
                    .build();
            // The save runs on the single captureExecutor thread, so CaptureCallback is invoked
            // there rather than on the UI thread.
            imageCapture.takePicture(options, captureExecutor, new CaptureCallback(this));
        }
        return true;
    }

    /**
     * Plays the platform shutter click and fades screenShotLayout from fully opaque to transparent
     * over 1400 ms; VisibilityAnimationListener receives the layout for the animation's start and
     * end events.
     */
    public final void playShutterEffect() {
        cameraSound.play(MediaActionSound.SHUTTER_CLICK);
        FrameLayout layout = screenShotLayout;
        Animation animation = new AlphaAnimation(1.0F, 0.0F);
        animation.setDuration(1400L);
        animation.setAnimationListener(new VisibilityAnimationListener(layout));
        layout.startAnimation(animation);
    }

    /**
     * Tap handler of the last guide page. It hides the guide and all four area menus, then
     * initSkinSelectPopup shows the menus again for the stored selection, and the popup opens only
     * when no area is stored as selected. It records the GuildSkin flag so initViews skips the
     * guide next time and, without camera permission, starts the permission request by clicking
     * cameraEnableButton.
     */
    public final void onGuideFinish(View view) {
        guideSkin5Layout.setVisibility(View.GONE);
        skinMenu1Parent.setVisibility(View.GONE);
        skinMenu2Parent.setVisibility(View.GONE);
        skinMenu3Parent.setVisibility(View.GONE);
        skinMenu4Parent.setVisibility(View.GONE);
        initSkinSelectPopup();
        if (!isEarSelected() && !isBellySelected() && !isFootSelected() && !isEtcSelected()) {
            skinSelectView.setVisibility(View.VISIBLE);
        } else {
            skinSelectView.setVisibility(View.GONE);
        }
        skinMenu5Now.setVisibility(View.VISIBLE);
        handler.postDelayed(() -> {
            if (skinMenu5Now != null) {
                skinMenu5Now.setVisibility(View.INVISIBLE);
            }
        }, 6000L);
        focusView.setVisibility(View.VISIBLE);
        pickCard.setVisibility(View.VISIBLE);
        // onCreate sets this key back to false when the guideInit extra is true, which shows the
        // guide again on that launch.
        new PreferenceWriter(activity).put("GuildSkin", true);
        if (hasAllPermissions()) {
            focusMentView.setVisibility(View.VISIBLE);
        } else {
            focusMentView.setVisibility(View.GONE);
            cameraEnableButton.performClick();
        }
    }

    /**
     * Checks the ttConf extra before anything else: a missing or empty string, invalid JSON or a
     * null among the six required keys shows a toast and finishes. On success it picks a layout by
     * theme and screen width, reads the pet and user extras, resets the stored SkinSelect flag,
     * calls initViews and then requests an SDK token asynchronously.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Callers must supply extras, since the next line reads from the bundle without a null
        // check.
        Bundle extras = getIntent().getExtras();
        String ttConf = extras.getString("ttConf");
        // guideInit true clears the stored guide flag, so initViews shows the guide pages again.
        if (extras.getBoolean("guideInit", false)) {
            SharedPreferences preferences = activity.getSharedPreferences("CyvizoHos", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("GuildSkin", false);
            editor.apply();
        }
        if (ttConf != null && !ttConf.isEmpty()) {
            try {
                JSONObject object = new JSONObject(ttConf);
                // isNull is true both for an absent key and for an explicit JSON null, so either
                // case ends the screen.
                if (object.isNull("service_region") || object.isNull("service_host")
                        || object.isNull("clientId") || object.isNull("clientKeyId")
                        || object.isNull("clientKeySecret") || object.isNull("clientKey")) {
                    Toast.makeText(this, "The license key is missing", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                String serviceRegion = object.getString("service_region");
                String serviceHost = object.getString("service_host");
                String clientId = object.getString("clientId");
                // The key pair is kept as char arrays inside SdkConfig and is turned back into
                // Strings only when the token form is built.
                char[] clientKeyId = object.getString("clientKeyId").toCharArray();
                char[] clientKeySecret = object.getString("clientKeySecret").toCharArray();
                object.getString("clientKey").toCharArray();
                sdkConfig = new SdkConfig(serviceRegion, serviceHost, clientId, clientKeyId, clientKeySecret);
                // One specific clientId switches every later theme choice to the blue resources.
                if (clientId.equals("partnerclient")) {
                    useBlueTheme = true;
                }
            } catch (JSONException e) {
                Toast.makeText(this, "The license key is missing", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            // The wide layout needs at least 1080 physical pixels and more than 360 dp from
            // getDisplaySize. Example: point.x 1440 at density 3.5 gives 411 dp, so the wide
            // layout; 1080 at density 3.0 gives exactly 360 and takes the small layout.
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            if (metrics.widthPixels >= 1080) {
                Point point = getDisplaySize();
                float density = getResources().getDisplayMetrics().density;
                if ((int) (point.x / density) > 360) {
                    setDeviceWidth(true);
                } else {
                    setDeviceWidth(false);
                }
            } else {
                setDeviceWidth(false);
            }
            petType = extras.getString("petType");
            petName = extras.getString("petName");
            petPhotoUrl = extras.getString("petPhoto");
            petId = extras.getString("petId");
            userId = extras.getString("userId");
            guideUrl = extras.getString("guideUrl");
            if (useBlueTheme) {
                if (isDeviceWidth()) {
                    setContentView(R.layout.activity_skincamera_samsung);
                } else {
                    setContentView(R.layout.activity_skincamera_s_samsung);
                }
            } else if (isDeviceWidth()) {
                setContentView(R.layout.activity_skincamera);
            } else {
                setContentView(R.layout.activity_skincamera_s);
            }
            // Below API 23 the window draws its own system bar background and paints the status
            // bar black.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(getResources().getColor(android.R.color.black));
            }
            // SkinSelect goes back to false on every launch, so initViews always clears the four
            // stored area choices; apply updates the in-memory preferences at once, so that read
            // already sees false.
            SharedPreferences preferences = activity.getSharedPreferences("CyvizoHos", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("SkinSelect", false);
            editor.apply();
            httpClient = new FormPostClient();
            screenShotLayout = findViewById(R.id.ScreenShotLayout);
            // petId and petName get fallbacks before initViews and the upload use them; the name
            // fallback is the dog string whatever the pet type.
            if (petId == null) {
                petId = "petId";
            }
            if (petName == null) {
                petName = getResources().getString(R.string.dog);
            }
            clickLocked = false;
            initViews();
            // The token request posts the key pair and a freshly generated client token to the
            // host's token path; TokenRequestListener handles the reply later, so nothing here
            // waits for it.
            String tokenUrl = StringConcat.concat(new StringBuilder(), sdkConfig.host, "/sdk/v1/token");
            String clientToken = TokenGenerator.generate();
            FormBody body = new FormBody.Builder().add("clientKeyId", new String(sdkConfig.clientKeyId))
                    .add("clientKeySecret", new String(sdkConfig.clientKeySecret)).add("clientToken", clientToken).build();
            httpClient.post(tokenUrl, body, new TokenRequestListener(this));
            return;
        }
        // Reached only when ttConf is null or empty; the JSON failures above have already
        // returned.
        Toast.makeText(this, "The license key is missing", Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Looks up every view, applies theme and language resources, clears or restores the area
     * selection, attaches the listeners and guide pages, and decides between showing the first-run
     * guide and the selection popup. It relies on petType, useBlueTheme and the layout chosen in
     * onCreate, and calls initListeners midway, once the buttons those listeners use have been
     * found.
     */
    public final void initViews() {
        framePositionView = findViewById(R.id.frame_position_view);
        mainContainer = findViewById(R.id.main_container);
        // Any language other than "ko" or "KO" takes the English drawables; where the blue theme
        // is checked first, its drawables win over both.
        String language = Locale.getDefault().getLanguage();
        focusView = findViewById(R.id.focusview);
        dogLoading = findViewById(R.id.check_loading);
        catLoading = findViewById(R.id.check_loading_cat);
        // Only "DOG" selects the dog animation; every other petType uses the cat one.
        if (petType.equals("DOG")) {
            dogLoading.setVisibility(View.VISIBLE);
            catLoading.setVisibility(View.GONE);
            if (useBlueTheme) {
                dogLoading.setAnimation("chacpet_loading_dog.json");
            } else {
                dogLoading.setAnimation("dog_loading.json");
            }
            dogLoading.setImageAssetsFolder("images");
        } else {
            dogLoading.setVisibility(View.GONE);
            catLoading.setVisibility(View.VISIBLE);
            if (useBlueTheme) {
                catLoading.setAnimation("chacpet_loading_cat.json");
            } else {
                catLoading.setAnimation("cat_loading.json");
            }
            catLoading.setImageAssetsFolder("images");
        }
        // 로딩 중 뒤쪽 뷰 터치 차단
        loadingParentView = findViewById(R.id.loadingparentview);
        loadingParentView.setOnClickListener(view -> {});
        loadingProgressBar = findViewById(R.id.loading_progressbar);
        loadingTitleText = findViewById(R.id.loading_title_ment);
        loadingMentText = findViewById(R.id.loading_ment);
        loadingPercentText = findViewById(R.id.loading_percent);
        TextView loadingPercentUnit = findViewById(R.id.loading_percent_unit);
        TextView loadingTitle1Text = findViewById(R.id.camera_loading_title1_txt);
        ImageView loadingMark = findViewById(R.id.loading_mark);
        skinViewPager = findViewById(R.id.viewpager);
        dotsIndicatorParent = findViewById(R.id.dots_indicator_parentview);
        petPhotoCard = findViewById(R.id.pet_photo_cardview);
        petPhotoView = findViewById(R.id.pet_photo);
        petNameText = findViewById(R.id.pet_name);
        closeButton = findViewById(R.id.close);
        // The blue theme hides the pet card entirely; otherwise it shows the name and a photo.
        if (useBlueTheme) {
            petPhotoCard.setVisibility(View.GONE);
        } else {
            if (petName != null) {
                petNameText.setText(petName);
            }
            // A non-empty photo URL is loaded without memory or network caching, so a new image
            // under the same URL is fetched fresh; without one, a placeholder matching petType is
            // used.
            if (petPhotoUrl != null && !petPhotoUrl.equals("")) {
                Bundle extras = getIntent().getExtras();
                if (extras != null && extras.containsKey("petPhoto")) {
                    Object photo = extras.get("petPhoto");
                    if (photo instanceof String) {
                        String photoUrl = (String) photo;
                        Picasso.get().load(photoUrl).memoryPolicy(MemoryPolicy.NO_CACHE)
                                .networkPolicy(NetworkPolicy.NO_CACHE).fit().centerCrop().into(petPhotoView);
                    } else if (photo instanceof Integer) {
                        int photoResId = (Integer) photo;
                        Picasso.get().load(photoResId).memoryPolicy(MemoryPolicy.NO_CACHE)
                                .networkPolicy(NetworkPolicy.NO_CACHE).fit().centerCrop().into(petPhotoView);
                    }
                }
            } else if (petType.equals("DOG")) {
                Picasso.get().load(R.drawable.dog_none_3).fit().centerCrop().into(petPhotoView);
            } else {
                Picasso.get().load(R.drawable.cat_none_3).fit().centerCrop().into(petPhotoView);
            }
        }
        popGuideButton = findViewById(R.id.pop_guide_btn);
        viewFinder = findViewById(R.id.view_finder);
        LinearLayout eyeModeMenu = findViewById(R.id.eyemode_image_menu);
        skinMenu1Parent = findViewById(R.id.skin_menu1_parent);
        skinMenu2Parent = findViewById(R.id.skin_menu2_parent);
        skinMenu3Parent = findViewById(R.id.skin_menu3_parent);
        skinMenu4Parent = findViewById(R.id.skin_menu4_parent);
        skinMenu1Now = findViewById(R.id.skin_menu1_now);
        skinMenu2Now = findViewById(R.id.skin_menu2_now);
        skinMenu3Now = findViewById(R.id.skin_menu3_now);
        skinMenu4Now = findViewById(R.id.skin_menu4_now);
        skinMenu1 = findViewById(R.id.skin_menu1);
        skinMenu2 = findViewById(R.id.skin_menu2);
        skinMenu3 = findViewById(R.id.skin_menu3);
        skinMenu4 = findViewById(R.id.skin_menu4);
        skinMenu5Now = findViewById(R.id.skin_menu5_now);
        skinMenuRefresh = findViewById(R.id.skin_menu_refresh);
        focusMentView = findViewById(R.id.focus_ment);
        pickCompleteView = findViewById(R.id.pick_completeview);
        refreshButton = findViewById(R.id.refresh_btn);
        cameraEnableButton = findViewById(R.id.camera_enable_btn);
        flashButton = findViewById(R.id.flash_btn);
        flashImage = findViewById(R.id.flash_image);
        pickCard = findViewById(R.id.pickcardview);
        captureButton = findViewById(R.id.capture_button);
        sendButton = findViewById(R.id.send_btn);
        cameraLensButton = findViewById(R.id.camera_lens_btn);
        frontChangeButton = findViewById(R.id.front_change_btn);
        ImageView changeImage = findViewById(R.id.change_image);
        guideButton = findViewById(R.id.guide_btn);
        noiseView = findViewById(R.id.noiseview);
        noiseViewParent = findViewById(R.id.noiseview_parent);
        errorDiagPopup = findViewById(R.id.bottom_error_diagpopup);
        errorDiagConfirm = findViewById(R.id.error_diag_confirm);
        errorSheetBehavior = BottomSheetBehavior.from(errorDiagPopup);
        bgView = findViewById(R.id.bg);
        cameraAllowView = findViewById(R.id.camera_allow_view);
        // All four markers start hidden; the chain further down shows at most one.
        skinMenu1Now.setVisibility(View.INVISIBLE);
        skinMenu2Now.setVisibility(View.INVISIBLE);
        skinMenu3Now.setVisibility(View.INVISIBLE);
        skinMenu4Now.setVisibility(View.INVISIBLE);
        // Default area images: ear starts on and the other three off, in the blue, English or
        // Korean set.
        if (useBlueTheme) {
            skinMenu1.setImageResource(R.drawable.common_check_skin_1_on_blue);
            skinMenu2.setImageResource(R.drawable.common_check_skin_2_off_blue);
            skinMenu3.setImageResource(R.drawable.common_check_skin_3_off_blue);
            skinMenu4.setImageResource(R.drawable.common_check_skin_4_off_blue);
            captureButton.setBackgroundResource(R.drawable.capture_default_blue);
            cameraLensButton.setBackgroundResource(R.drawable.common_check_cam_result_blue);
            errorDiagConfirm.setTextColor(Color.parseColor("#ffffff"));
            errorDiagConfirm.setBackgroundResource(R.drawable.round_radius_30_2c7fdf);
            skinMenu5Now.setBackgroundResource(R.drawable.bubble_edit_blue);
        } else if (!language.equals("ko") && !language.equals("KO")) {
            skinMenu1.setImageResource(R.drawable.common_check_skin_1_on_en);
            skinMenu2.setImageResource(R.drawable.common_check_skin_2_off_en);
            skinMenu3.setImageResource(R.drawable.common_check_skin_3_off_en);
            skinMenu4.setImageResource(R.drawable.common_check_skin_4_off_en);
        } else {
            skinMenu1.setImageResource(R.drawable.common_check_skin_1_on);
            skinMenu2.setImageResource(R.drawable.common_check_skin_2_off);
            skinMenu3.setImageResource(R.drawable.common_check_skin_3_off);
            skinMenu4.setImageResource(R.drawable.common_check_skin_4_off);
        }
        skinMenu1Parent.setVisibility(View.GONE);
        skinMenu2Parent.setVisibility(View.GONE);
        skinMenu3Parent.setVisibility(View.GONE);
        skinMenu4Parent.setVisibility(View.GONE);
        // With SkinSelect false, which onCreate guarantees before calling this method, the four
        // stored choices are reset here, so the chain below finds nothing selected on a fresh
        // launch.
        if (!activity.getSharedPreferences("CyvizoHos", Context.MODE_PRIVATE).getBoolean("SkinSelect", false)) {
            new PreferenceWriter(activity).put("SkinSelect1", false);
            new PreferenceWriter(activity).put("SkinSelect2", false);
            new PreferenceWriter(activity).put("SkinSelect3", false);
            new PreferenceWriter(activity).put("SkinSelect4", false);
        }
        // The first selected area in ear, belly, foot, other order gets its marker and its on
        // image.
        if (isEarSelected()) {
            skinMenu1Now.setVisibility(View.VISIBLE);
            if (useBlueTheme) {
                skinMenu1.setImageResource(R.drawable.common_check_skin_1_on_blue);
            } else {
                skinMenu1.setImageResource(R.drawable.common_check_skin_1_on);
            }
        } else if (isBellySelected()) {
            skinMenu2Now.setVisibility(View.VISIBLE);
            if (useBlueTheme) {
                skinMenu2.setImageResource(R.drawable.common_check_skin_2_on_blue);
            } else {
                skinMenu2.setImageResource(R.drawable.common_check_skin_2_on);
            }
        } else if (isFootSelected()) {
            skinMenu3Now.setVisibility(View.VISIBLE);
            if (useBlueTheme) {
                skinMenu3.setImageResource(R.drawable.common_check_skin_3_on_blue);
            } else {
                skinMenu3.setImageResource(R.drawable.common_check_skin_3_on);
            }
        } else if (isEtcSelected()) {
            skinMenu4Now.setVisibility(View.VISIBLE);
            if (useBlueTheme) {
                skinMenu4.setImageResource(R.drawable.common_check_skin_4_on_blue);
            } else {
                skinMenu4.setImageResource(R.drawable.common_check_skin_4_on);
            }
        }
        // Each selected area's menu is shown independently of the chain above.
        if (isEarSelected()) {
            skinMenu1Parent.setVisibility(View.VISIBLE);
        }
        if (isBellySelected()) {
            skinMenu2Parent.setVisibility(View.VISIBLE);
        }
        if (isFootSelected()) {
            skinMenu3Parent.setVisibility(View.VISIBLE);
        }
        if (isEtcSelected()) {
            skinMenu4Parent.setVisibility(View.VISIBLE);
        }
        // The working popup flags start equal to the stored selection.
        skinSelect1 = isEarSelected();
        skinSelect2 = isBellySelected();
        skinSelect3 = isFootSelected();
        skinSelect4 = isEtcSelected();
        skinSelectView = findViewById(R.id.pop_skin_selectview);
        // initListeners runs here because it needs the buttons looked up above; the guide views
        // found below are not used by it.
        initListeners();
        guideSkin1Layout = findViewById(R.id.activity_guide_skin1);
        guideHand1 = findViewById(R.id.handloading1_skin);
        guideSkin1Text = findViewById(R.id.guide_skin1_txt);
        popFlashGuideText = findViewById(R.id.pop_flash_txt_guide);
        guideSkin2Layout = findViewById(R.id.activity_guide_skin2);
        guideHand2 = findViewById(R.id.handloading2_skin);
        guideSkin2Text = findViewById(R.id.guide_skin2_txt);
        guideFocusText = findViewById(R.id.activity_guid_skin2_focus_ment);
        guideSkin3Layout = findViewById(R.id.activity_guide_skin3);
        guideHand3 = findViewById(R.id.handloading3_skin);
        guideSkin3Text = findViewById(R.id.guide_skin3_txt);
        guideBubble = findViewById(R.id.guide3_bubble);
        guideSkin4Layout = findViewById(R.id.activity_guide_skin4);
        guideHand4 = findViewById(R.id.handloading4_skin);
        guideSkin4Text = findViewById(R.id.guide_skin4_txt);
        guideSkin5Layout = findViewById(R.id.activity_guide_skin5);
        guideSkin5Text = findViewById(R.id.guide_skin5_1_txt);
        guideHand1.setAnimation("han.json");
        guideHand1.setImageAssetsFolder("images");
        guideHand2.setAnimation("han.json");
        guideHand2.setImageAssetsFolder("images");
        guideHand3.setAnimation("han.json");
        guideHand3.setImageAssetsFolder("images");
        guideHand4.setAnimation("han.json");
        guideHand4.setImageAssetsFolder("images");
        // Guide pages advance from 1 to 5 on tap; each tap shows the next page, starts that page's
        // hand loop and cancels the previous one. Leaving page 1 also hides the popup, the focus
        // frame and the send button and shows the shutter card.
        guideSkin1Layout.setOnClickListener(view -> {
            skinSelectView.setVisibility(View.GONE);
            guideSkin2Layout.setVisibility(View.VISIBLE);
            guideSkin1Layout.setVisibility(View.GONE);
            guideHand2.setRepeatCount(LottieDrawable.INFINITE);
            guideHand2.playAnimation();
            if (guideHand1 != null && guideHand1.isAnimating()) {
                guideHand1.cancelAnimation();
            }
            focusView.setVisibility(View.GONE);
            sendButton.setVisibility(View.GONE);
            pickCard.setVisibility(View.VISIBLE);
        });
        guideSkin2Layout.setOnClickListener(view -> {
            guideSkin3Layout.setVisibility(View.VISIBLE);
            guideSkin2Layout.setVisibility(View.GONE);
            guideHand3.setRepeatCount(LottieDrawable.INFINITE);
            guideHand3.playAnimation();
            if (guideHand2 != null && guideHand2.isAnimating()) {
                guideHand2.cancelAnimation();
            }
        });
        guideSkin3Layout.setOnClickListener(view -> {
            guideSkin4Layout.setVisibility(View.VISIBLE);
            guideSkin3Layout.setVisibility(View.GONE);
            guideHand4.setRepeatCount(LottieDrawable.INFINITE);
            guideHand4.playAnimation();
            if (guideHand3 != null && guideHand3.isAnimating()) {
                guideHand3.cancelAnimation();
            }
        });
        guideSkin4Layout.setOnClickListener(view -> {
            guideSkin5Layout.setVisibility(View.VISIBLE);
            guideSkin4Layout.setVisibility(View.GONE);
            if (guideHand4 != null && guideHand4.isAnimating()) {
                guideHand4.cancelAnimation();
            }
        });
        // The fifth page ends the guide through onGuideFinish.
        guideSkin5Layout.setOnClickListener(this::onGuideFinish);
        selectSkinImage1 = findViewById(R.id.select_skin_img_1);
        selectSkinImage2 = findViewById(R.id.select_skin_img_2);
        selectSkinImage3 = findViewById(R.id.select_skin_img_3);
        selectSkinImage4 = findViewById(R.id.select_skin_img_4);
        if (useBlueTheme) {
            selectSkinImage1.setBackgroundResource(R.drawable.v4_dog_skin_1_blue);
            selectSkinImage2.setBackgroundResource(R.drawable.v4_dog_skin_2_blue);
            selectSkinImage3.setBackgroundResource(R.drawable.v4_dog_skin_3_blue);
            selectSkinImage4.setBackgroundResource(R.drawable.v4_dog_skin_4_blue);
        }
        // GuildSkin true means the guide was finished before: the popup opens only when nothing is
        // selected, the hint bubble shows for 6 s and the send button starts hidden. Otherwise the
        // popup, the first guide page and all four area menus are shown.
        if (activity.getSharedPreferences("CyvizoHos", Context.MODE_PRIVATE).getBoolean("GuildSkin", false)) {
            initSkinSelectPopup();
            if (!isEarSelected() && !isBellySelected() && !isFootSelected() && !isEtcSelected()) {
                skinSelectView.setVisibility(View.VISIBLE);
            } else {
                skinSelectView.setVisibility(View.GONE);
            }
            skinMenu5Now.setVisibility(View.VISIBLE);
            handler.postDelayed(() -> {
                if (skinMenu5Now != null) {
                    skinMenu5Now.setVisibility(View.INVISIBLE);
                }
            }, 6000L);
            sendButton.setVisibility(View.INVISIBLE);
        } else {
            // 첫 실행 시 가이드 표시
            skinSelectView.setVisibility(View.VISIBLE);
            guideSkin1Layout.setVisibility(View.VISIBLE);
            skinMenu1Parent.setVisibility(View.VISIBLE);
            skinMenu2Parent.setVisibility(View.VISIBLE);
            skinMenu3Parent.setVisibility(View.VISIBLE);
            skinMenu4Parent.setVisibility(View.VISIBLE);
        }
        AnimationActivity.setHtmlText(guideSkin1Text, getResources().getString(R.string.camera_guide1_9));
        AnimationActivity.setHtmlText(guideSkin2Text, getResources().getString(R.string.camera_guide1_10));
        AnimationActivity.setHtmlText(guideSkin3Text, getResources().getString(R.string.camera_guide1_11));
        AnimationActivity.setHtmlText(guideSkin4Text, getResources().getString(R.string.camera_guide1_12));
        AnimationActivity.setHtmlText(guideSkin5Text, getResources().getString(R.string.camera_guide1_13));
        AnimationActivity.setHtmlText(popFlashGuideText, getResources().getString(R.string.v4_pop_eye_6));
        // Page 1's hand loop is started whether or not page 1 is visible.
        guideHand1.setRepeatCount(LottieDrawable.INFINITE);
        guideHand1.playAnimation();
        if (useBlueTheme) {
            AnimationActivity.setHtmlText(guideFocusText, getResources().getString(R.string.focus_skin1_blue));
            ImageView guideSkin1Check = findViewById(R.id.guide_skin1_check);
            ImageView guideSkin1Image = findViewById(R.id.guide_skin1_img);
            ImageView guideSkin2Image = findViewById(R.id.guide_skin2_img);
            guideSkin1Check.setBackgroundResource(R.drawable.v4_common_check_check_on_blue);
            guideSkin1Image.setBackgroundResource(R.drawable.v4_dog_skin_1_blue);
            guideSkin2Image.setBackgroundResource(R.drawable.capture_default_blue);
            guideBubble.setBackgroundResource(R.drawable.bubble_edit_blue);
        } else {
            AnimationActivity.setHtmlText(guideFocusText, getResources().getString(R.string.focus_skin1));
        }
        // The sheet's confirm logic runs first through performClick; the guide opens 200 ms later.
        // guideUrl chooses between the native guide, which gets petType and loadType SKIN, and the
        // web guide.
        popGuideButton.setOnClickListener(view -> {
            errorDiagConfirm.performClick();
            handler.postDelayed(() -> {
                Intent intent;
                if (guideUrl == null) {
                    intent = new Intent(this, GuideActivity.class);
                    intent.putExtra("petType", petType);
                    intent.putExtra("loadType", "SKIN");
                } else {
                    intent = new Intent(this, GuideWebActivity.class);
                    intent.putExtra("guideUrl", guideUrl);
                }
                startActivity(intent);
            }, 200L);
        });
        popSkinText1 = findViewById(R.id.pop_skin_txt1);
        popFlashText = findViewById(R.id.pop_flash_txt);
        AnimationActivity.setHtmlText(popSkinText1, getResources().getString(R.string.v4_pop_skin_8));
        AnimationActivity.setHtmlText(popFlashText, getResources().getString(R.string.v4_pop_eye_6));
        // Non-Korean locales get the English refresh, bubble, guide and lens images, except that
        // the blue theme keeps its own bubble, guide and lens images.
        if (!language.equals("ko") && !language.equals("KO")) {
            skinMenuRefresh.setBackgroundResource(R.drawable.common_check_again_en);
            skinMenu5Now.setBackgroundResource(R.drawable.bubble_edit_en);
            ImageView guideSelect = findViewById(R.id.guide3_select);
            if (!useBlueTheme) {
                guideBubble.setBackgroundResource(R.drawable.bubble_edit_en);
                guideSelect.setBackgroundResource(R.drawable.common_check_again_en);
                cameraLensButton.setBackgroundResource(R.drawable.common_check_cam_result_en);
            }
        } else if (useBlueTheme) {
            cameraLensButton.setBackgroundResource(R.drawable.common_check_cam_result_blue);
        } else {
            cameraLensButton.setBackgroundResource(R.drawable.common_check_cam_result);
        }
    }

    /**
     * Attaches the handlers of the close, send, refresh, flash, lens, guide, permission and four
     * area buttons and the result sheet callback. It must run after initViews has looked up these
     * views, and the flash handler writes popFlashSelect, which initSkinSelectPopup must have set
     * before the flash button is clicked.
     */
    public final void initListeners() {
        closeButton.setOnClickListener(view -> {
            // Leaving needs confirmation only when some selected area is already captured; with
            // nothing captured the screen closes at once.
            int earCaptured = 0;
            int bellyCaptured = 0;
            int footCaptured = 0;
            int etcCaptured = 0;
            if (earDone && isEarSelected()) {
                earCaptured = 1;
            }
            if (bellyDone && isBellySelected()) {
                bellyCaptured = 1;
            }
            if (footDone && isFootSelected()) {
                footCaptured = 1;
            }
            if (etcDone && isEtcSelected()) {
                etcCaptured = 1;
            }
            if (earCaptured == 0 && bellyCaptured == 0 && footCaptured == 0 && etcCaptured == 0) {
                finish();
            } else {
                DialogHelper.showConfirmDialog(this, getString(R.string.camera_process_title_ment),
                        getString(R.string.camera_process_ment),
                        getString(R.string.camera_exit),
                        getString(R.string.common_cancel), exitDialogListener);
            }
        });
        // clickLocked and the disabled button keep a second send from starting while one is in
        // flight; the result sheet's confirm button releases both.
        sendButton.setOnClickListener(view -> {
            clickLocked = true;
            sendButton.setEnabled(false);
            try {
                uploadSkin();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        });
        refreshButton.setOnClickListener(view -> resetCapture());
        flashButton.setOnClickListener(view -> {
            if (!hasAllPermissions()) {
                Toast.makeText(this, getResources().getString(R.string.camera_on), Toast.LENGTH_SHORT).show();
                return;
            }
            // Clicks are ignored while the front camera is selected.
            if (useFrontCamera) {
                return;
            }
            // The reset is posted before the flag check, so every click, even a rejected one,
            // queues a clear 500 ms later; after an accepted click the next one is taken once that
            // clear has run.
            handler.postDelayed(() -> flashToggling = false, 500L);
            if (flashToggling) {
                return;
            }
            flashToggling = true;
            // A torch state other than OFF is treated as on, so the click turns it off. A null state
            // takes the turn-on branch.
            if (CameraTorch.getTorchState(camera) != null && (Integer) CameraTorch.getTorchState(camera) != TorchState.OFF) {
                cameraControl.enableTorch(false);
                flashImage.setBackgroundResource(R.drawable.common_2_icon_flash_off);
                popFlashSelect.setBackgroundResource(R.drawable.v4_btn_toggle_off);
            } else {
                cameraControl.enableTorch(true);
                flashImage.setBackgroundResource(R.drawable.common_2_icon_flash_on);
                popFlashSelect.setBackgroundResource(R.drawable.v4_btn_toggle_on);
            }
        });
        frontChangeButton.setOnClickListener(view -> {
            if (!hasAllPermissions()) {
                Toast.makeText(this, getResources().getString(R.string.camera_on), Toast.LENGTH_SHORT).show();
                return;
            }
            // Blocked while a flash toggle or another lens switch is pending; the lens lock lasts
            // 2 s.
            if (!flashToggling && !lensToggling) {
                lensToggling = true;
                handler.postDelayed(() -> lensToggling = false, 2000L);
                useFrontCamera = !useFrontCamera;
                startCamera();
                // Rebinding is asynchronous (the provider future plus bindCamera's 100 ms delay),
                // so the flash icon is read from the camera's torch state 1 s later.
                handler.postDelayed(() -> {
                    if (CameraTorch.getTorchState(camera) != null && (Integer) CameraTorch.getTorchState(camera) != TorchState.OFF) {
                        flashImage.setBackgroundResource(R.drawable.common_2_icon_flash_on);
                    } else {
                        flashImage.setBackgroundResource(R.drawable.common_2_icon_flash_off);
                    }
                }, 1000L);
            }
        });
        // The button disables itself until onResume or onActivityResult enables it again, so a
        // double tap opens one guide.
        guideButton.setOnClickListener(view -> {
            guideButton.setEnabled(false);
            Intent intent;
            if (guideUrl == null) {
                intent = new Intent(this, GuideActivity.class);
                intent.putExtra("petType", petType);
                intent.putExtra("loadType", "SKIN");
            } else {
                intent = new Intent(this, GuideWebActivity.class);
                intent.putExtra("guideUrl", guideUrl);
            }
            startActivity(intent);
        });
        // The request code is matched in onRequestPermissionsResult.
        cameraEnableButton.setOnClickListener(view -> ActivityCompat.requestPermissions(this, permissions, permissionRequestCode));
        errorSheetBehavior.addBottomSheetCallback(new ErrorSheetCallback(this));
        // Area buttons open the image editor only for a finished area. isfile marks, in ear,
        // belly, foot, other order, which areas have a captured and selected image, imageCount
        // counts them, and position is the tapped area's index among them; the editor answers with
        // request code 5005.
        skinMenu1.setOnClickListener(view -> {
            if (earDone) {
                skinMenu1.setEnabled(false);
                boolean[] isFile = new boolean[4];
                int imageCount = 0;
                // Here ear counts as a file whenever it is selected, since earDone already holds;
                // position stays 0 because ear comes first.
                if (isEarSelected()) {
                    imageCount = 1;
                    isFile[0] = true;
                } else {
                    isFile[0] = false;
                }
                if (bellyDone && isBellySelected()) {
                    imageCount++;
                    isFile[1] = true;
                } else {
                    isFile[1] = false;
                }
                if (footDone && isFootSelected()) {
                    imageCount++;
                    isFile[2] = true;
                } else {
                    isFile[2] = false;
                }
                if (etcDone && isEtcSelected()) {
                    imageCount++;
                    isFile[3] = true;
                } else {
                    isFile[3] = false;
                }
                clickLocked = true;
                Intent intent = new Intent(this, SolleRaImageActivity.class);
                intent.putExtra("imageCount", imageCount);
                intent.putExtra("position", 0);
                intent.putExtra("orientation", "ear");
                intent.putExtra("isfile", isFile);
                startActivityForResult(intent, 5005);
            }
        });
        // Unlike the other three buttons, belly also requires its selection. position is 1 when
        // ear is captured and selected, otherwise 0.
        skinMenu2.setOnClickListener(view -> {
            if (bellyDone && isBellySelected()) {
                skinMenu2.setEnabled(false);
                boolean[] isFile = new boolean[4];
                int imageCount = 0;
                int position = 0;
                if (earDone && isEarSelected()) {
                    position = 1;
                    isFile[0] = true;
                    imageCount = position;
                } else {
                    isFile[0] = false;
                }
                if (bellyDone && isBellySelected()) {
                    imageCount++;
                    isFile[1] = true;
                } else {
                    isFile[1] = false;
                }
                if (footDone && isFootSelected()) {
                    imageCount++;
                    isFile[2] = true;
                } else {
                    isFile[2] = false;
                }
                if (etcDone && isEtcSelected()) {
                    imageCount++;
                    isFile[3] = true;
                } else {
                    isFile[3] = false;
                }
                clickLocked = true;
                Intent intent = new Intent(this, SolleRaImageActivity.class);
                intent.putExtra("imageCount", imageCount);
                intent.putExtra("position", position);
                intent.putExtra("orientation", "belly");
                intent.putExtra("isfile", isFile);
                startActivityForResult(intent, 5005);
            }
        });
        // position counts the captured, selected areas before foot. Example: ear and belly both
        // captured and selected give position 2; with foot selected imageCount becomes 3, or 4 if
        // other is also captured and selected.
        skinMenu3.setOnClickListener(view -> {
            if (footDone) {
                skinMenu3.setEnabled(false);
                boolean[] isFile = new boolean[4];
                int imageCount = 0;
                int position = 0;
                if (earDone && isEarSelected()) {
                    position = 1;
                    isFile[0] = true;
                    imageCount = position;
                } else {
                    isFile[0] = false;
                }
                if (bellyDone && isBellySelected()) {
                    imageCount++;
                    position++;
                    isFile[1] = true;
                } else {
                    isFile[1] = false;
                }
                if (footDone && isFootSelected()) {
                    imageCount++;
                    isFile[2] = true;
                } else {
                    isFile[2] = false;
                }
                if (etcDone && isEtcSelected()) {
                    imageCount++;
                    isFile[3] = true;
                } else {
                    isFile[3] = false;
                }
                clickLocked = true;
                Intent intent = new Intent(this, SolleRaImageActivity.class);
                intent.putExtra("imageCount", imageCount);
                intent.putExtra("position", position);
                intent.putExtra("orientation", "foot");
                intent.putExtra("isfile", isFile);
                startActivityForResult(intent, 5005);
            }
        });
        // position counts the captured, selected ear, belly and foot, so with all three it is 3
        // and other is the fourth image.
        skinMenu4.setOnClickListener(view -> {
            if (etcDone) {
                skinMenu4.setEnabled(false);
                int imageCount = 0;
                int position = 0;
                boolean[] isFile = new boolean[4];
                if (earDone && isEarSelected()) {
                    position = 1;
                    isFile[0] = true;
                    imageCount = position;
                } else {
                    isFile[0] = false;
                }
                if (bellyDone && isBellySelected()) {
                    imageCount++;
                    position++;
                    isFile[1] = true;
                } else {
                    isFile[1] = false;
                }
                if (footDone && isFootSelected()) {
                    imageCount++;
                    position++;
                    isFile[2] = true;
                } else {
                    isFile[2] = false;
                }
                if (etcDone && isEtcSelected()) {
                    imageCount++;
                    isFile[3] = true;
                } else {
                    isFile[3] = false;
                }
                clickLocked = true;
                Intent intent = new Intent(this, SolleRaImageActivity.class);
                intent.putExtra("imageCount", imageCount);
                intent.putExtra("position", position);
                intent.putExtra("orientation", "etc");
                intent.putExtra("isfile", isFile);
                startActivityForResult(intent, 5005);
            }
        });
    }

    /**
     * Restores per-visit state: a new inference thread, clickLocked released after 1 s, the back
     * camera, enabled buttons, zoom 1.0 and a new pinch detector. With permission it hides the
     * placeholder and starts the camera shortly after; without it shows the animated noise
     * placeholder and the permission prompt. Frame and container sizes are read after layout by
     * posting to those views.
     */
    @Override
    public final void onResume() {
        super.onResume();
        inferenceThread = new HandlerThread("inference");
        inferenceThread.start();
        handler.postDelayed(() -> clickLocked = false, 1000L);
        useFrontCamera = false;
        guideButton.setEnabled(true);
        skinMenu1.setEnabled(true);
        skinMenu2.setEnabled(true);
        skinMenu3.setEnabled(true);
        skinMenu4.setEnabled(true);
        zoomRatio = 1.0F;
        scaleDetector = new ScaleGestureDetector(this, new ZoomScaleListener(this));
        if (hasAllPermissions()) {
            useFrontCamera = false;
            // The focus text and frame return only while the completion view is hidden.
            if (pickCompleteView.getVisibility() != View.VISIBLE) {
                focusMentView.setVisibility(View.VISIBLE);
                focusView.setVisibility(View.VISIBLE);
            }
            noiseViewParent.setVisibility(View.GONE);
            noiseView.clearAnimation();
            cameraAllowView.setVisibility(View.GONE);
            // startCamera runs 10 ms later through the view finder's message queue.
            viewFinder.postDelayed(() -> startCamera(), 10L);
        } else {
            noiseViewParent.setVisibility(View.VISIBLE);
            cameraAllowView.setVisibility(View.VISIBLE);
            focusView.setVisibility(View.GONE);
            focusMentView.setText("");
            focusMentView.setVisibility(View.GONE);
            ((AnimationDrawable) noiseView.getBackground()).start();
        }
        // Posting defers the reads until after the layout pass, when getX, getY and the size hold
        // real values. Example: x 40, y 300 and a 1000 by 1000 frame give bounds 40, 300, 1040 and
        // 1300.
        framePositionView.post(() -> {
            int left = (int) framePositionView.getX();
            int top = (int) framePositionView.getY();
            int width = framePositionView.getWidth();
            int height = framePositionView.getHeight();
            frameLeft = left;
            frameTop = top;
            frameRight = left + width;
            frameBottom = top + height;
        });
        mainContainer.post(() -> {
            containerWidth = mainContainer.getWidth();
            containerHeight = mainContainer.getHeight();
        });
    }

    /**
     * Turns the torch off and stops the inference thread, waiting in join until it has ended; the
     * field is then nulled so onResume creates a new one. The method is synchronized on the
     * activity.
     */
    @Override
    public final synchronized void onPause() {
        super.onPause();
        turnOffFlash();
        try {
            if (inferenceThread != null) {
                inferenceThread.quitSafely();
                inferenceThread.join();
                inferenceThread = null;
            }
        } catch (NullPointerException | InterruptedException e) {
            e.getStackTrace();
        }
    }

    /**
     * While the completion view is hidden, the loading countdown is cancelled and the finish timer
     * is run to its end and cancelled. The capture executor is then shut down, which lets an
     * already queued save run but accepts no new work.
     */
    @Override
    public final void onDestroy() {
        try {
            if (pickCompleteView != null && pickCompleteView.getVisibility() != View.VISIBLE) {
                if (loadingTimer != null) {
                    loadingTimer.cancel();
                }
                if (loadingFinishTimer != null) {
                    loadingFinishTimer.onFinish();
                    loadingFinishTimer.cancel();
                }
            }
        } catch (StackOverflowError e) {
            e.getStackTrace();
        }
        captureExecutor.shutdown();
        super.onDestroy();
    }

    /**
     * Builds a Preview and an ImageCapture for the chosen lens, routes the preview to viewFinder
     * and, 100 ms later on the handler, binds both to this activity's lifecycle. After binding it
     * stores camera and cameraControl and, once the frame view is laid out, starts focus, exposure
     * and white-balance metering on two points inside the frame.
     */
    public final void bindCamera(ProcessCameraProvider provider) {
        Preview preview = new Preview.Builder().build();
        CameraSelector selector;
        if (useFrontCamera) {
            selector = new CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_FRONT).build();
        } else {
            selector = new CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_BACK).build();
        }
        // The target rotation follows the display rotation at bind time, so saved images are
        // oriented for how the screen was turned then.
        imageCapture = new ImageCapture.Builder()
                .setTargetRotation(getWindowManager().getDefaultDisplay().getRotation()).build();
        // The shutter listener is attached on every bind, replacing the previous one.
        captureButton.setOnTouchListener(this::onCaptureTouch);
        preview.setSurfaceProvider(viewFinder.getSurfaceProvider());
        // Until this delayed task runs, camera still holds its previous value, null on the first
        // bind.
        handler.postDelayed(() -> {
            ImageCapture capture = imageCapture;
            camera = provider.bindToLifecycle(this, selector, preview, capture);
            cameraControl = camera.getCameraControl();
            framePositionView.post(() -> {
                int left = (int) framePositionView.getX();
                int top = (int) framePositionView.getY();
                int width = framePositionView.getWidth();
                int height = framePositionView.getHeight();
                frameLeft = left;
                frameTop = top;
                frameRight = left + width;
                frameBottom = top + height;
                // 촬영 프레임 안쪽 두 지점으로 초점/노출 맞추기
                MeteringPointFactory factory = viewFinder.getMeteringPointFactory();
                // Each point lies 20% of the frame's size inside it. For example, frameLeft 100 and
                // width 800 give x 260, and frameTop 300 and height 1200 give y 540.
                float startX = (float) (frameLeft + width * 0.2);
                MeteringPoint startPoint = factory.createPoint(startX, (float) (frameTop + height * 0.2));
                // Example: frameRight 900 gives x 740, and frameBottom 1500 gives y 1260.
                float endX = (float) (frameRight - width * 0.2);
                MeteringPoint endPoint = factory.createPoint(endX, (float) (frameBottom - height * 0.2));
                // Focus, exposure and white balance all use both points; disableAutoCancel keeps
                // the result instead of letting the library cancel it after its default duration.
                int meteringFlags = FocusMeteringAction.FLAG_AF | FocusMeteringAction.FLAG_AE | FocusMeteringAction.FLAG_AWB;
                FocusMeteringAction action = new FocusMeteringAction.Builder(startPoint, meteringFlags)
                        .addPoint(endPoint, meteringFlags)
                        .disableAutoCancel().build();
                camera.getCameraControl().startFocusAndMetering(action);
            });
        }, 100L);
    }

    /**
     * Touches that no child view consumed drive pinch zoom and tap-to-focus once a camera is
     * bound. The metering factory takes the view finder's width and height as its surface size, so
     * the touch point is measured against that area. Returns true in every case.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (camera != null) {
            scaleDetector.onTouchEvent(event);
            // Every ACTION_UP, including the end of a pinch, starts a focus at the point where the
            // finger lifted.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                MeteringPointFactory factory = new SurfaceOrientedMeteringPointFactory(viewFinder.getWidth(),
                        viewFinder.getHeight());
                MeteringPoint point = factory.createPoint(event.getX(), event.getY());
                FocusMeteringAction action = new FocusMeteringAction.Builder(point).build();
                camera.getCameraControl().startFocusAndMetering(action);
            }
        }
        return true;
    }

    /**
     * On grant the placeholders disappear and resetCapture redraws the area state; on denial the
     * app's system settings page opens so the permission can be enabled there.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode) {
            if (hasAllPermissions()) {
                noiseViewParent.setVisibility(View.GONE);
                cameraAllowView.setVisibility(View.GONE);
                focusView.setVisibility(View.VISIBLE);
                resetCapture();
            } else {
                // 권한 거부 시 앱 설정 화면으로 이동
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                        Uri.parse("package:" + getPackageName()));
                intent.addCategory("android.intent.category.DEFAULT");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }

    /**
     * Clears all four Done flags and redraws everything from the stored selection; it does nothing
     * while clickLocked is set and locks clicks for 600 ms itself. It highlights the first
     * visible, selected, unfinished area in ear, belly, foot, other order, sets its focus text and
     * recomputes the Complete flags. It needs the popup views found by initSkinSelectPopup,
     * because refreshSkinSelectChecks paints them.
     */
    public final void resetCapture() {
        String language = Locale.getDefault().getLanguage();
        if (clickLocked) {
            return;
        }
        handler.postDelayed(() -> clickLocked = false, 600L);
        clickLocked = true;
        earDone = false;
        bellyDone = false;
        footDone = false;
        etcDone = false;
        if (useBlueTheme) {
            skinMenu1.setImageResource(R.drawable.common_check_skin_1_on_blue);
            skinMenu2.setImageResource(R.drawable.common_check_skin_2_off_blue);
            skinMenu3.setImageResource(R.drawable.common_check_skin_3_off_blue);
            skinMenu4.setImageResource(R.drawable.common_check_skin_4_off_blue);
        } else if (!language.equals("ko") && !language.equals("KO")) {
            skinMenu1.setImageResource(R.drawable.common_check_skin_1_on_en);
            skinMenu2.setImageResource(R.drawable.common_check_skin_2_off_en);
            skinMenu3.setImageResource(R.drawable.common_check_skin_3_off_en);
            skinMenu4.setImageResource(R.drawable.common_check_skin_4_off_en);
        } else {
            skinMenu1.setImageResource(R.drawable.common_check_skin_1_on);
            skinMenu2.setImageResource(R.drawable.common_check_skin_2_off);
            skinMenu3.setImageResource(R.drawable.common_check_skin_3_off);
            skinMenu4.setImageResource(R.drawable.common_check_skin_4_off);
        }
        skinMenu1Parent.setVisibility(View.GONE);
        skinMenu2Parent.setVisibility(View.GONE);
        skinMenu3Parent.setVisibility(View.GONE);
        skinMenu4Parent.setVisibility(View.GONE);
        pickCard.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.GONE);
        pickCompleteView.setVisibility(View.GONE);
        cameraAllowView.setVisibility(View.GONE);
        focusView.setVisibility(View.VISIBLE);
        // This first highlight pass is overridden below, where all markers are hidden again and
        // the highlight is chosen with menu visibility checks.
        if (isEarSelected()) {
            skinMenu1Now.setVisibility(View.VISIBLE);
            if (useBlueTheme) {
                skinMenu1.setImageResource(R.drawable.common_check_skin_1_on_blue);
            } else if (!language.equals("ko") && !language.equals("KO")) {
                skinMenu1.setImageResource(R.drawable.common_check_skin_1_on_en);
            } else {
                skinMenu1.setImageResource(R.drawable.common_check_skin_1_on);
            }
        } else if (isBellySelected()) {
            skinMenu2Now.setVisibility(View.VISIBLE);
            if (useBlueTheme) {
                skinMenu2.setImageResource(R.drawable.common_check_skin_2_on_blue);
            } else if (!language.equals("ko") && !language.equals("KO")) {
                skinMenu2.setImageResource(R.drawable.common_check_skin_2_on_en);
            } else {
                skinMenu2.setImageResource(R.drawable.common_check_skin_2_on);
            }
        } else if (isFootSelected()) {
            skinMenu3Now.setVisibility(View.VISIBLE);
            if (useBlueTheme) {
                skinMenu3.setImageResource(R.drawable.common_check_skin_3_on_blue);
            } else if (!language.equals("ko") && !language.equals("KO")) {
                skinMenu3.setImageResource(R.drawable.common_check_skin_3_on_en);
            } else {
                skinMenu3.setImageResource(R.drawable.common_check_skin_3_on);
            }
        } else if (isEtcSelected()) {
            skinMenu4Now.setVisibility(View.VISIBLE);
            if (useBlueTheme) {
                skinMenu4.setImageResource(R.drawable.common_check_skin_4_on_blue);
            } else if (!language.equals("ko") && !language.equals("KO")) {
                skinMenu4.setImageResource(R.drawable.common_check_skin_4_on_en);
            } else {
                skinMenu4.setImageResource(R.drawable.common_check_skin_4_on);
            }
        }
        if (isEarSelected()) {
            skinMenu1Parent.setVisibility(View.VISIBLE);
        }
        if (isBellySelected()) {
            skinMenu2Parent.setVisibility(View.VISIBLE);
        }
        if (isFootSelected()) {
            skinMenu3Parent.setVisibility(View.VISIBLE);
        }
        if (isEtcSelected()) {
            skinMenu4Parent.setVisibility(View.VISIBLE);
        }
        skinSelect1 = isEarSelected();
        skinSelect2 = isBellySelected();
        skinSelect3 = isFootSelected();
        skinSelect4 = isEtcSelected();
        // refreshSkinSelectChecks also runs updateSkinSelectState, which sets each menu's
        // visibility from the skinSelect flags copied just above.
        refreshSkinSelectChecks();
        skinMenu1Now.setVisibility(View.INVISIBLE);
        skinMenu2Now.setVisibility(View.INVISIBLE);
        skinMenu3Now.setVisibility(View.INVISIBLE);
        skinMenu4Now.setVisibility(View.INVISIBLE);
        // The first branch whose menu is visible, not done and selected wins. The third test is
        // inverted: when foot does not qualify, other is checked; otherwise foot is highlighted.
        // Example: belly and other selected with nothing done: belly wins, and foot and other get
        // their off images.
        if (skinMenu1Parent.getVisibility() == View.VISIBLE && !earDone && isEarSelected()) {
            if (useBlueTheme) {
                skinMenu1.setImageResource(R.drawable.common_check_skin_1_on_blue);
                setFocusMent(getResources().getString(R.string.focus_skin1_blue));
            } else {
                if (!language.equals("ko") && !language.equals("KO")) {
                    skinMenu1.setImageResource(R.drawable.common_check_skin_1_on_en);
                } else {
                    skinMenu1.setImageResource(R.drawable.common_check_skin_1_on);
                }
                setFocusMent(getResources().getString(R.string.focus_skin1));
            }
            skinMenu1Now.setVisibility(View.VISIBLE);
            if (!bellyDone) {
                if (useBlueTheme) {
                    skinMenu2.setImageResource(R.drawable.common_check_skin_2_off_blue);
                } else if (!language.equals("ko") && !language.equals("KO")) {
                    skinMenu2.setImageResource(R.drawable.common_check_skin_2_off_en);
                } else {
                    skinMenu2.setImageResource(R.drawable.common_check_skin_2_off);
                }
            }
            if (!footDone) {
                if (useBlueTheme) {
                    skinMenu3.setImageResource(R.drawable.common_check_skin_3_off_blue);
                } else if (!language.equals("ko") && !language.equals("KO")) {
                    skinMenu3.setImageResource(R.drawable.common_check_skin_3_off_en);
                } else {
                    skinMenu3.setImageResource(R.drawable.common_check_skin_3_off);
                }
            }
            if (!etcDone) {
                if (!useBlueTheme) {
                    if (!language.equals("ko") && !language.equals("KO")) {
                        skinMenu4.setImageResource(R.drawable.common_check_skin_4_off_en);
                    } else {
                        skinMenu4.setImageResource(R.drawable.common_check_skin_4_off);
                    }
                } else {
                    skinMenu4.setImageResource(R.drawable.common_check_skin_4_off_blue);
                }
            }
        } else if (skinMenu2Parent.getVisibility() == View.VISIBLE && !bellyDone && isBellySelected()) {
            if (useBlueTheme) {
                skinMenu2.setImageResource(R.drawable.common_check_skin_2_on_blue);
            } else if (!language.equals("ko") && !language.equals("KO")) {
                skinMenu2.setImageResource(R.drawable.common_check_skin_2_on_en);
            } else {
                skinMenu2.setImageResource(R.drawable.common_check_skin_2_on);
            }
            skinMenu2Now.setVisibility(View.VISIBLE);
            if (useBlueTheme) {
                setFocusMent(getResources().getString(R.string.focus_skin2_blue));
            } else {
                setFocusMent(getResources().getString(R.string.focus_skin2));
            }
            if (!footDone) {
                if (useBlueTheme) {
                    skinMenu3.setImageResource(R.drawable.common_check_skin_3_off_blue);
                } else if (!language.equals("ko") && !language.equals("KO")) {
                    skinMenu3.setImageResource(R.drawable.common_check_skin_3_off_en);
                } else {
                    skinMenu3.setImageResource(R.drawable.common_check_skin_3_off);
                }
            }
            if (!etcDone) {
                if (!useBlueTheme) {
                    if (!language.equals("ko") && !language.equals("KO")) {
                        skinMenu4.setImageResource(R.drawable.common_check_skin_4_off_en);
                    } else {
                        skinMenu4.setImageResource(R.drawable.common_check_skin_4_off);
                    }
                } else {
                    skinMenu4.setImageResource(R.drawable.common_check_skin_4_off_blue);
                }
            }
        } else if (skinMenu3Parent.getVisibility() != View.VISIBLE || footDone || !isFootSelected()) {
            if (skinMenu4Parent.getVisibility() == View.VISIBLE && !etcDone && isEtcSelected()) {
                if (useBlueTheme) {
                    skinMenu4.setImageResource(R.drawable.common_check_skin_4_on_blue);
                } else if (!language.equals("ko") && !language.equals("KO")) {
                    skinMenu4.setImageResource(R.drawable.common_check_skin_4_on_en);
                } else {
                    skinMenu4.setImageResource(R.drawable.common_check_skin_4_on);
                }
                skinMenu4Now.setVisibility(View.VISIBLE);
                if (useBlueTheme) {
                    setFocusMent(getResources().getString(R.string.focus_skin4_blue));
                } else {
                    setFocusMent(getResources().getString(R.string.focus_skin4));
                }
            }
        } else {
            if (useBlueTheme) {
                skinMenu3.setImageResource(R.drawable.common_check_skin_3_on_blue);
            } else if (!language.equals("ko") && !language.equals("KO")) {
                skinMenu3.setImageResource(R.drawable.common_check_skin_3_on_en);
            } else {
                skinMenu3.setImageResource(R.drawable.common_check_skin_3_on);
            }
            skinMenu3Now.setVisibility(View.VISIBLE);
            if (useBlueTheme) {
                setFocusMent(getResources().getString(R.string.focus_skin3_blue));
            } else {
                setFocusMent(getResources().getString(R.string.focus_skin3));
            }
            if (!etcDone) {
                if (!useBlueTheme) {
                    if (!language.equals("ko") && !language.equals("KO")) {
                        skinMenu4.setImageResource(R.drawable.common_check_skin_4_off_en);
                    } else {
                        skinMenu4.setImageResource(R.drawable.common_check_skin_4_off);
                    }
                } else {
                    skinMenu4.setImageResource(R.drawable.common_check_skin_4_off_blue);
                }
            }
        }
        // An unselected area counts as complete. All Done flags were just cleared, so everything
        // is complete only when nothing is selected, and then the focus frame is hidden.
        if (!isEarSelected()) {
            earComplete = true;
        } else {
            earComplete = earDone;
        }
        if (!isBellySelected()) {
            bellyComplete = true;
        } else {
            bellyComplete = bellyDone;
        }
        if (!isFootSelected()) {
            footComplete = true;
        } else {
            footComplete = footDone;
        }
        if (!isEtcSelected()) {
            etcComplete = true;
        } else {
            etcComplete = etcDone;
        }
        if (earComplete && bellyComplete && footComplete && etcComplete) {
            focusView.setVisibility(View.GONE);
        } else {
            focusView.setVisibility(View.VISIBLE);
        }
        // Without permission the focus text is hidden whatever the highlight chose.
        if (!hasAllPermissions()) {
            focusMentView.setText("");
            focusMentView.setVisibility(View.GONE);
        } else {
            focusMentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the captured areas for diagnosis, refreshing the access token first when it has
     * expired. It shows the loading overlay, builds a multipart form with the crop box and one PNG
     * part per captured, selected area, and posts it through a dedicated OkHttp client whose
     * network interceptor reports upload progress. DiagnosisCallback handles the response; the
     * method returns before any reply arrives.
     */
    public final void uploadSkin() throws UnsupportedEncodingException {
        long currentTimeMillis = System.currentTimeMillis();
        // 액세스 토큰이 만료되었으면 먼저 갱신
        if (activity.getSharedPreferences("CyvizoHos", Context.MODE_PRIVATE)
                .getLong("AccessTokenExpirationTime", 0L) + 1000L < currentTimeMillis) {
            // Reached when the stored expiry plus a 1 s margin lies before now. Example: expiry
            // 10,000 and now 11,001 refreshes. A missing key reads as 0, so a send without any
            // stored expiry always refreshes first.
            String refreshUrl = StringConcat.concat(new StringBuilder(), sdkConfig.host, "/sdk/v1/token/refresh");
            FormBody body = new FormBody.Builder().add("accessToken", getAccessToken())
                    .add("refreshToken",
                    getSharedPreferences("CyvizoHos", Context.MODE_PRIVATE).getString("refresh_token", "")).build();
            // No upload happens in this call; what follows the refresh is up to
            // RefreshTokenCallback.
            httpClient.post(refreshUrl, body, new RefreshTokenCallback(this));
            return;
        }
        turnOffFlash();
        // The overlay update is posted to the handler rather than run inline.
        handler.post(() -> {
            loadingTitleText.setText(getResources().getString(R.string.loading_ment_skin_title));
            loadingParentView.setVisibility(View.VISIBLE);
            if (useBlueTheme) {
                dogLoading.setAnimation("chacpet_loading_dog.json");
                dogLoading.playAnimation();
            }
            pickCompleteView.setVisibility(View.GONE);
            loadingMentText.setText(getResources().getString(R.string.loading_ment_skin_depth1));
            loadingProgressBar.setProgress(0);
            loadingPercentText.setText(String.valueOf(0));
        });
        // Receives bytes written and the total. Example: 300 of 1000 gives percent 30, a bar value
        // of 1500 and the text 15, leaving the rest of the scale to the countdown that starts once
        // written reaches total. A non-positive total with written below it skips the update.
        UploadProgressListener progressListener = (written, total) -> {
            if (written >= total) {
                runOnUiThread(this::startCountdown);
            } else if (total > 0L) {
                int percent = (int) Math.ceil(written * 100.0 / total);
                if (percent <= 100) {
                    runOnUiThread(() -> {
                        loadingProgressBar.setProgress(percent * 100 / 2);
                        loadingPercentText.setText(String.valueOf(percent / 2));
                    });
                }
            }
        };
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        MediaType type = MediaType.parse("image/png");
        builder.addFormDataPart("fileType", "IMAGE");
        builder.addFormDataPart("vendorId", sdkConfig.clientId);
        builder.addFormDataPart("petId", petId);
        // Square crop box: y2 is cropTop plus the width. Example: cropLeft 100, cropRight 500 and
        // cropTop 200 give x1 100, x2 500, y1 200 and y2 600.
        int cropSize = cropRight - cropLeft;
        JSONObject cropBox = new JSONObject();
        try {
            cropBox.put("x1", cropLeft);
            cropBox.put("y1", cropTop);
            cropBox.put("x2", cropRight);
            cropBox.put("y2", cropTop + cropSize);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        builder.addFormDataPart("skinCropBox", cropBox.toString());
        if (userId != null) {
            builder.addFormDataPart("userId", userId);
        }
        // Each captured, selected area adds a files part read from the skin directory under the
        // fixed area file name.
        if (earDone && isEarSelected()) {
            builder.addFormDataPart("files", "ear.png",
                    RequestBody.create(new File(getExternalFilesDir("skin"), "ear.png"), type));
        }
        if (bellyDone && isBellySelected()) {
            builder.addFormDataPart("files", "belly.png",
                    RequestBody.create(new File(getExternalFilesDir("skin"), "belly.png"), type));
        }
        if (footDone && isFootSelected()) {
            builder.addFormDataPart("files", "foot.png",
                    RequestBody.create(new File(getExternalFilesDir("skin"), "foot.png"), type));
        }
        if (etcDone && isEtcSelected()) {
            builder.addFormDataPart("files", "etc.png",
                    RequestBody.create(new File(getExternalFilesDir("skin"), "etc.png"), type));
        }
        MultipartBody body = builder.build();
        // AuthInterceptor is an application interceptor, while the progress wrapper is a network
        // interceptor, so the bytes counted are those written to the connection.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder().addInterceptor(new AuthInterceptor(this))
                .addNetworkInterceptor(chain -> {
            Request request = chain.request();
            // Requests without a body pass through unwrapped.
            if (request.body() == null) {
                return chain.proceed(request);
            }
            // 업로드 진행률 표시를 위해 요청 본문 감싸기
            return chain.proceed(request.newBuilder()
                    .method(request.method(), new ProgressRequestBody(request.body(), progressListener)).build());
        });
        TimeUnit unit = TimeUnit.MINUTES;
        // Timeouts are 4 minutes to connect and 2 minutes each for reads and writes.
        OkHttpClient client = clientBuilder.connectTimeout(4L, unit).readTimeout(2L, unit).writeTimeout(2L, unit).build();
        String diagnosisUrl = StringConcat.concat(new StringBuilder(), sdkConfig.host, "/sdk/v1/diagnosis/dog-skin");
        // Authorization is the access token prefixed with "sdk" and no space; the region and the
        // locale tag travel in their own TT headers.
        client.newCall(new Request.Builder().addHeader("Content-Type", "multipart/form-data")
                .addHeader("TT-OS", "ANDROID")
                .addHeader("Authorization", "sdk" + getAccessToken())
                .addHeader("TT-Region", sdkConfig.region).addHeader("TT-Locale", Locale.getDefault().toLanguageTag())
                .url(diagnosisUrl)
                .post(body).build()).enqueue(new DiagnosisCallback(this));
    }

    /**
     * Looks up the popup views, paints each row from the stored selection, copies that selection
     * into the working flags and applies it, then installs the row toggles and the Yes, No, flash
     * and refresh handlers. It must run before refreshSkinSelectChecks, updateSkinSelectState or
     * resetCapture use these views; initViews calls it when the guide was already finished and
     * onGuideFinish otherwise.
     */
    public final void initSkinSelectPopup() {
        // The empty listener makes the popup consume taps so nothing underneath reacts.
        skinSelectView.setOnClickListener(view -> {});
        skinSelect1Layout = findViewById(R.id.select_skin1);
        skinSelect2Layout = findViewById(R.id.select_skin2);
        skinSelect3Layout = findViewById(R.id.select_skin3);
        skinSelect4Layout = findViewById(R.id.select_skin4);
        skinSelect1Check = findViewById(R.id.select_skin1_check);
        skinSelect2Check = findViewById(R.id.select_skin2_check);
        skinSelect3Check = findViewById(R.id.select_skin3_check);
        skinSelect4Check = findViewById(R.id.select_skin4_check);
        popFlashSelect = findViewById(R.id.pop_flash_select);
        popSkinYes = findViewById(R.id.pop_skin_select_yes);
        popSkinNo = findViewById(R.id.pop_skin_select_no);
        selectSkinImage1 = findViewById(R.id.select_skin_img_1);
        selectSkinImage2 = findViewById(R.id.select_skin_img_2);
        selectSkinImage3 = findViewById(R.id.select_skin_img_3);
        selectSkinImage4 = findViewById(R.id.select_skin_img_4);
        if (isEarSelected()) {
            skinSelect1Layout.setBackgroundResource(R.drawable.round_radius_17_e9e9e9);
            if (useBlueTheme) {
                skinSelect1Check.setBackgroundResource(R.drawable.v4_common_check_check_on_blue);
            } else {
                skinSelect1Check.setBackgroundResource(R.drawable.v4_common_check_check_on);
            }
        } else {
            skinSelect1Layout.setBackgroundResource(R.drawable.round_radius_17_f2f2f2);
            skinSelect1Check.setBackgroundResource(R.drawable.v4_common_check_check_off);
        }
        if (isBellySelected()) {
            skinSelect2Layout.setBackgroundResource(R.drawable.round_radius_17_e9e9e9);
            if (useBlueTheme) {
                skinSelect2Check.setBackgroundResource(R.drawable.v4_common_check_check_on_blue);
            } else {
                skinSelect2Check.setBackgroundResource(R.drawable.v4_common_check_check_on);
            }
        } else {
            skinSelect2Layout.setBackgroundResource(R.drawable.round_radius_17_f2f2f2);
            skinSelect2Check.setBackgroundResource(R.drawable.v4_common_check_check_off);
        }
        if (isFootSelected()) {
            skinSelect3Layout.setBackgroundResource(R.drawable.round_radius_17_e9e9e9);
            if (useBlueTheme) {
                skinSelect3Check.setBackgroundResource(R.drawable.v4_common_check_check_on_blue);
            } else {
                skinSelect3Check.setBackgroundResource(R.drawable.v4_common_check_check_on);
            }
        } else {
            skinSelect3Layout.setBackgroundResource(R.drawable.round_radius_17_f2f2f2);
            skinSelect3Check.setBackgroundResource(R.drawable.v4_common_check_check_off);
        }
        if (isEtcSelected()) {
            skinSelect4Layout.setBackgroundResource(R.drawable.round_radius_17_e9e9e9);
            if (useBlueTheme) {
                skinSelect4Check.setBackgroundResource(R.drawable.v4_common_check_check_on_blue);
            } else {
                skinSelect4Check.setBackgroundResource(R.drawable.v4_common_check_check_on);
            }
        } else {
            skinSelect4Layout.setBackgroundResource(R.drawable.round_radius_17_f2f2f2);
            skinSelect4Check.setBackgroundResource(R.drawable.v4_common_check_check_off);
        }
        skinSelect1 = isEarSelected();
        skinSelect2 = isBellySelected();
        skinSelect3 = isFootSelected();
        skinSelect4 = isEtcSelected();
        applySkinSelection();
        // Row taps only flip the working flag and the row's look; updateSkinSelectState then shows
        // or hides the area menu and restyles the confirm button live, but nothing is stored until
        // Yes.
        skinSelect1Layout.setOnClickListener(view -> {
            if (skinSelect1) {
                skinSelect1Layout.setBackgroundResource(R.drawable.round_radius_17_f2f2f2);
                skinSelect1Check.setBackgroundResource(R.drawable.v4_common_check_check_off);
                skinSelect1 = false;
            } else {
                skinSelect1Layout.setBackgroundResource(R.drawable.round_radius_17_e9e9e9);
                if (useBlueTheme) {
                    skinSelect1Check.setBackgroundResource(R.drawable.v4_common_check_check_on_blue);
                } else {
                    skinSelect1Check.setBackgroundResource(R.drawable.v4_common_check_check_on);
                }
                skinSelect1 = true;
            }
            updateSkinSelectState();
        });
        skinSelect2Layout.setOnClickListener(view -> {
            if (skinSelect2) {
                skinSelect2Layout.setBackgroundResource(R.drawable.round_radius_17_f2f2f2);
                skinSelect2Check.setBackgroundResource(R.drawable.v4_common_check_check_off);
                skinSelect2 = false;
            } else {
                skinSelect2Layout.setBackgroundResource(R.drawable.round_radius_17_e9e9e9);
                if (useBlueTheme) {
                    skinSelect2Check.setBackgroundResource(R.drawable.v4_common_check_check_on_blue);
                } else {
                    skinSelect2Check.setBackgroundResource(R.drawable.v4_common_check_check_on);
                }
                skinSelect2 = true;
            }
            updateSkinSelectState();
        });
        skinSelect3Layout.setOnClickListener(view -> {
            if (skinSelect3) {
                skinSelect3 = false;
                skinSelect3Layout.setBackgroundResource(R.drawable.round_radius_17_f2f2f2);
                skinSelect3Check.setBackgroundResource(R.drawable.v4_common_check_check_off);
            } else {
                skinSelect3 = true;
                skinSelect3Layout.setBackgroundResource(R.drawable.round_radius_17_e9e9e9);
                if (useBlueTheme) {
                    skinSelect3Check.setBackgroundResource(R.drawable.v4_common_check_check_on_blue);
                } else {
                    skinSelect3Check.setBackgroundResource(R.drawable.v4_common_check_check_on);
                }
            }
            updateSkinSelectState();
        });
        skinSelect4Layout.setOnClickListener(view -> {
            if (skinSelect4) {
                skinSelect4 = false;
                skinSelect4Layout.setBackgroundResource(R.drawable.round_radius_17_f2f2f2);
                skinSelect4Check.setBackgroundResource(R.drawable.v4_common_check_check_off);
            } else {
                skinSelect4 = true;
                skinSelect4Layout.setBackgroundResource(R.drawable.round_radius_17_e9e9e9);
                if (useBlueTheme) {
                    skinSelect4Check.setBackgroundResource(R.drawable.v4_common_check_check_on_blue);
                } else {
                    skinSelect4Check.setBackgroundResource(R.drawable.v4_common_check_check_on);
                }
            }
            updateSkinSelectState();
        });
        // The popup's flash toggle forwards to the main flash button, so both share one handler
        // and one throttle.
        popFlashSelect.setOnClickListener(view -> flashButton.performClick());
        popSkinYes.setOnClickListener(this::onSkinSelectConfirm);
        popSkinNo.setOnClickListener(this::onSkinSelectCancel);
        // Reopening needs permission and no click lock; the rows are repainted from the stored
        // choice before the popup appears.
        skinMenuRefresh.setOnClickListener(view -> {
            if (!hasAllPermissions()) {
                return;
            }
            if (clickLocked) {
                return;
            }
            turnOffFlash();
            refreshSkinSelectChecks();
            skinSelectView.setVisibility(View.VISIBLE);
        });
    }

    /**
     * Paints each popup row and check mark from the stored selection rather than the working
     * flags, then runs updateSkinSelectState, which still uses the working flags for menu
     * visibility and the confirm button.
     */
    public final void refreshSkinSelectChecks() {
        if (isEarSelected()) {
            skinSelect1Layout.setBackgroundResource(R.drawable.round_radius_17_e9e9e9);
            if (useBlueTheme) {
                skinSelect1Check.setBackgroundResource(R.drawable.v4_common_check_check_on_blue);
            } else {
                skinSelect1Check.setBackgroundResource(R.drawable.v4_common_check_check_on);
            }
        } else {
            skinSelect1Layout.setBackgroundResource(R.drawable.round_radius_17_f2f2f2);
            skinSelect1Check.setBackgroundResource(R.drawable.v4_common_check_check_off);
        }
        if (isBellySelected()) {
            skinSelect2Layout.setBackgroundResource(R.drawable.round_radius_17_e9e9e9);
            if (useBlueTheme) {
                skinSelect2Check.setBackgroundResource(R.drawable.v4_common_check_check_on_blue);
            } else {
                skinSelect2Check.setBackgroundResource(R.drawable.v4_common_check_check_on);
            }
        } else {
            skinSelect2Layout.setBackgroundResource(R.drawable.round_radius_17_f2f2f2);
            skinSelect2Check.setBackgroundResource(R.drawable.v4_common_check_check_off);
        }
        if (isFootSelected()) {
            skinSelect3Layout.setBackgroundResource(R.drawable.round_radius_17_e9e9e9);
            if (useBlueTheme) {
                skinSelect3Check.setBackgroundResource(R.drawable.v4_common_check_check_on_blue);
            } else {
                skinSelect3Check.setBackgroundResource(R.drawable.v4_common_check_check_on);
            }
        } else {
            skinSelect3Layout.setBackgroundResource(R.drawable.round_radius_17_f2f2f2);
            skinSelect3Check.setBackgroundResource(R.drawable.v4_common_check_check_off);
        }
        if (isEtcSelected()) {
            skinSelect4Layout.setBackgroundResource(R.drawable.round_radius_17_e9e9e9);
            if (useBlueTheme) {
                skinSelect4Check.setBackgroundResource(R.drawable.v4_common_check_check_on_blue);
            } else {
                skinSelect4Check.setBackgroundResource(R.drawable.v4_common_check_check_on);
            }
        } else {
            skinSelect4Layout.setBackgroundResource(R.drawable.round_radius_17_f2f2f2);
            skinSelect4Check.setBackgroundResource(R.drawable.v4_common_check_check_off);
        }
        updateSkinSelectState();
    }

    /**
     * Shows each area menu for its working flag and styles the confirm button: grey with white
     * text when nothing is chosen, otherwise the theme colour. Example: only skinSelect3 true
     * shows just the foot menu and a coloured button.
     */
    public final void updateSkinSelectState() {
        if (skinSelect1) {
            skinMenu1Parent.setVisibility(View.VISIBLE);
        } else {
            skinMenu1Parent.setVisibility(View.GONE);
        }
        if (skinSelect2) {
            skinMenu2Parent.setVisibility(View.VISIBLE);
        } else {
            skinMenu2Parent.setVisibility(View.GONE);
        }
        if (skinSelect3) {
            skinMenu3Parent.setVisibility(View.VISIBLE);
        } else {
            skinMenu3Parent.setVisibility(View.GONE);
        }
        if (skinSelect4) {
            skinMenu4Parent.setVisibility(View.VISIBLE);
        } else {
            skinMenu4Parent.setVisibility(View.GONE);
        }
        if (!skinSelect1 && !skinSelect2 && !skinSelect3 && !skinSelect4) {
            popSkinYes.setBackgroundResource(R.drawable.round_radius_10_d3d3d3);
            popSkinYes.setTextColor(Color.parseColor("#ffffff"));
        } else {
            if (useBlueTheme) {
                popSkinYes.setBackgroundResource(R.drawable.round_radius_10_2c7fdf);
            } else {
                popSkinYes.setBackgroundResource(R.drawable.round_radius_10_fee34c);
            }
            if (useBlueTheme) {
                popSkinYes.setTextColor(Color.parseColor("#ffffff"));
            } else {
                popSkinYes.setTextColor(Color.parseColor("#191919"));
            }
        }
    }

    /**
     * Applies the working flags to the menus and, keeping the Done flags, highlights the first
     * visible, selected, unfinished area in ear, belly, foot, other order with its focus text.
     * When every selected area is done it swaps the shutter card for the send button and the
     * completion view; otherwise it restores the shutter card and the focus frame.
     */
    public final void applySkinSelection() {
        String language = Locale.getDefault().getLanguage();
        if (skinSelect1) {
            skinMenu1Parent.setVisibility(View.VISIBLE);
        } else {
            skinMenu1Parent.setVisibility(View.GONE);
        }
        if (skinSelect2) {
            skinMenu2Parent.setVisibility(View.VISIBLE);
        } else {
            skinMenu2Parent.setVisibility(View.GONE);
        }
        if (skinSelect3) {
            skinMenu3Parent.setVisibility(View.VISIBLE);
        } else {
            skinMenu3Parent.setVisibility(View.GONE);
        }
        if (skinSelect4) {
            skinMenu4Parent.setVisibility(View.VISIBLE);
        } else {
            skinMenu4Parent.setVisibility(View.GONE);
        }
        if (!skinSelect1 && !skinSelect2 && !skinSelect3 && !skinSelect4) {
            popSkinYes.setTextColor(Color.parseColor("#ffffff"));
            popSkinYes.setBackgroundResource(R.drawable.round_radius_10_d3d3d3);
        } else {
            if (useBlueTheme) {
                popSkinYes.setBackgroundResource(R.drawable.round_radius_10_2c7fdf);
            } else {
                popSkinYes.setBackgroundResource(R.drawable.round_radius_10_fee34c);
            }
            if (useBlueTheme) {
                popSkinYes.setTextColor(Color.parseColor("#ffffff"));
            } else {
                popSkinYes.setTextColor(Color.parseColor("#191919"));
            }
        }
        skinMenu1Now.setVisibility(View.INVISIBLE);
        skinMenu2Now.setVisibility(View.INVISIBLE);
        skinMenu3Now.setVisibility(View.INVISIBLE);
        skinMenu4Now.setVisibility(View.INVISIBLE);
        // The same inverted third test as in resetCapture: foot is highlighted only when its menu
        // is visible, footDone is false and foot is selected; otherwise other is tried.
        if (skinMenu1Parent.getVisibility() == View.VISIBLE && !earDone && isEarSelected()) {
            if (useBlueTheme) {
                skinMenu1.setImageResource(R.drawable.common_check_skin_1_on_blue);
                setFocusMent(getResources().getString(R.string.focus_skin1_blue));
            } else {
                if (!language.equals("ko") && !language.equals("KO")) {
                    skinMenu1.setImageResource(R.drawable.common_check_skin_1_on_en);
                } else {
                    skinMenu1.setImageResource(R.drawable.common_check_skin_1_on);
                }
                setFocusMent(getResources().getString(R.string.focus_skin1));
            }
            skinMenu1Now.setVisibility(View.VISIBLE);
            if (!bellyDone) {
                if (useBlueTheme) {
                    skinMenu2.setImageResource(R.drawable.common_check_skin_2_off_blue);
                } else if (!language.equals("ko") && !language.equals("KO")) {
                    skinMenu2.setImageResource(R.drawable.common_check_skin_2_off_en);
                } else {
                    skinMenu2.setImageResource(R.drawable.common_check_skin_2_off);
                }
            }
            if (!footDone) {
                if (useBlueTheme) {
                    skinMenu3.setImageResource(R.drawable.common_check_skin_3_off_blue);
                } else if (!language.equals("ko") && !language.equals("KO")) {
                    skinMenu3.setImageResource(R.drawable.common_check_skin_3_off_en);
                } else {
                    skinMenu3.setImageResource(R.drawable.common_check_skin_3_off);
                }
            }
            if (!etcDone) {
                if (!useBlueTheme) {
                    if (!language.equals("ko") && !language.equals("KO")) {
                        skinMenu4.setImageResource(R.drawable.common_check_skin_4_off_en);
                    } else {
                        skinMenu4.setImageResource(R.drawable.common_check_skin_4_off);
                    }
                } else {
                    skinMenu4.setImageResource(R.drawable.common_check_skin_4_off_blue);
                }
            }
        } else if (skinMenu2Parent.getVisibility() == View.VISIBLE && !bellyDone && isBellySelected()) {
            if (useBlueTheme) {
                skinMenu2.setImageResource(R.drawable.common_check_skin_2_on_blue);
            } else if (!language.equals("ko") && !language.equals("KO")) {
                skinMenu2.setImageResource(R.drawable.common_check_skin_2_on_en);
            } else {
                skinMenu2.setImageResource(R.drawable.common_check_skin_2_on);
            }
            skinMenu2Now.setVisibility(View.VISIBLE);
            if (useBlueTheme) {
                setFocusMent(getResources().getString(R.string.focus_skin2_blue));
                if (!footDone) {
                    skinMenu3.setImageResource(R.drawable.common_check_skin_3_off_blue);
                }
                if (!etcDone) {
                    skinMenu4.setImageResource(R.drawable.common_check_skin_4_off_blue);
                }
            } else {
                setFocusMent(getResources().getString(R.string.focus_skin2));
                if (!footDone) {
                    if (!language.equals("ko") && !language.equals("KO")) {
                        skinMenu3.setImageResource(R.drawable.common_check_skin_3_off_en);
                    } else {
                        skinMenu3.setImageResource(R.drawable.common_check_skin_3_off);
                    }
                }
                if (!etcDone) {
                    if (!language.equals("ko") && !language.equals("KO")) {
                        skinMenu4.setImageResource(R.drawable.common_check_skin_4_off_en);
                    } else {
                        skinMenu4.setImageResource(R.drawable.common_check_skin_4_off);
                    }
                }
            }
            if (!footDone) {
                if (useBlueTheme) {
                    skinMenu3.setImageResource(R.drawable.common_check_skin_3_off_blue);
                } else if (!language.equals("ko") && !language.equals("KO")) {
                    skinMenu3.setImageResource(R.drawable.common_check_skin_3_off_en);
                } else {
                    skinMenu3.setImageResource(R.drawable.common_check_skin_3_off);
                }
            }
            if (!etcDone) {
                if (!useBlueTheme) {
                    if (!language.equals("ko") && !language.equals("KO")) {
                        skinMenu4.setImageResource(R.drawable.common_check_skin_4_off_en);
                    } else {
                        skinMenu4.setImageResource(R.drawable.common_check_skin_4_off);
                    }
                } else {
                    skinMenu4.setImageResource(R.drawable.common_check_skin_4_off_blue);
                }
            }
        } else if (skinMenu3Parent.getVisibility() != View.VISIBLE || footDone || !isFootSelected()) {
            if (skinMenu4Parent.getVisibility() == View.VISIBLE && !etcDone && isEtcSelected()) {
                if (useBlueTheme) {
                    skinMenu4.setImageResource(R.drawable.common_check_skin_4_on_blue);
                    setFocusMent(getResources().getString(R.string.focus_skin4_blue));
                } else {
                    if (!language.equals("ko") && !language.equals("KO")) {
                        skinMenu4.setImageResource(R.drawable.common_check_skin_4_on_en);
                    } else {
                        skinMenu4.setImageResource(R.drawable.common_check_skin_4_on);
                    }
                    setFocusMent(getResources().getString(R.string.focus_skin4));
                }
                skinMenu4Now.setVisibility(View.VISIBLE);
            }
        } else {
            if (useBlueTheme) {
                skinMenu3.setImageResource(R.drawable.common_check_skin_3_on_blue);
                setFocusMent(getResources().getString(R.string.focus_skin3_blue));
            } else {
                if (!language.equals("ko") && !language.equals("KO")) {
                    skinMenu3.setImageResource(R.drawable.common_check_skin_3_on_en);
                } else {
                    skinMenu3.setImageResource(R.drawable.common_check_skin_3_on);
                }
                setFocusMent(getResources().getString(R.string.focus_skin3));
            }
            skinMenu3Now.setVisibility(View.VISIBLE);
            if (!etcDone) {
                if (!useBlueTheme) {
                    if (!language.equals("ko") && !language.equals("KO")) {
                        skinMenu4.setImageResource(R.drawable.common_check_skin_4_off_en);
                    } else {
                        skinMenu4.setImageResource(R.drawable.common_check_skin_4_off);
                    }
                } else {
                    skinMenu4.setImageResource(R.drawable.common_check_skin_4_off_blue);
                }
            }
        }
        if (!isEarSelected()) {
            earComplete = true;
        } else {
            earComplete = earDone;
        }
        if (!isBellySelected()) {
            bellyComplete = true;
        } else {
            bellyComplete = bellyDone;
        }
        if (!isFootSelected()) {
            footComplete = true;
        } else {
            footComplete = footDone;
        }
        if (!isEtcSelected()) {
            etcComplete = true;
        } else {
            etcComplete = etcDone;
        }
        // Example: ear and foot selected with earDone and footDone true; belly and other count as
        // complete because they are unselected, so the send button and completion view appear.
        if (earComplete && bellyComplete && footComplete && etcComplete) {
            pickCard.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
            skinMenu1Now.setVisibility(View.INVISIBLE);
            skinMenu2Now.setVisibility(View.INVISIBLE);
            skinMenu3Now.setVisibility(View.INVISIBLE);
            skinMenu4Now.setVisibility(View.INVISIBLE);
            pickCompleteView.setVisibility(View.VISIBLE);
            focusMentView.setText("");
            focusMentView.setVisibility(View.GONE);
            focusView.setVisibility(View.GONE);
        } else {
            pickCompleteView.setVisibility(View.GONE);
            sendButton.setVisibility(View.GONE);
            pickCard.setVisibility(View.VISIBLE);
            focusView.setVisibility(View.VISIBLE);
            if (hasAllPermissions()) {
                focusMentView.setVisibility(View.VISIBLE);
            }
        }
        // Without permission the focus text stays hidden even when the branch above showed it.
        if (!hasAllPermissions()) {
            focusMentView.setText("");
            focusMentView.setVisibility(View.GONE);
        }
    }

    /**
     * Re-enables the buttons that were disabled before another screen opened and releases
     * clickLocked 1 s later. Request 4011 finishes this screen, 1024 runs resetCapture, and an OK
     * 5005 result from the image editor applies its returned isfile array 10 ms later.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        guideButton.setEnabled(true);
        skinMenu1.setEnabled(true);
        skinMenu2.setEnabled(true);
        skinMenu3.setEnabled(true);
        skinMenu4.setEnabled(true);
        handler.postDelayed(() -> clickLocked = false, 1000L);
        if (requestCode == 4011) {
            finish();
        } else if (requestCode == 5005) {
            if (resultCode == RESULT_OK && intent != null) {
                handler.postDelayed(() -> {
                    pickCard.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.GONE);
                    cameraAllowView.setVisibility(View.GONE);
                    pickCompleteView.setVisibility(View.GONE);
                    focusView.setVisibility(View.VISIBLE);
                    // 편집 화면에서 삭제된 부위는 다시 촬영
                    boolean[] isFile = intent.getBooleanArrayExtra("isfile");
                    if (!isFile[0]) {
                        earDone = false;
                    }
                    if (!isFile[1]) {
                        bellyDone = false;
                    }
                    if (!isFile[2]) {
                        footDone = false;
                    }
                    if (!isFile[3]) {
                        etcDone = false;
                    }
                    // Cleared areas get their off image, ear its on image, and then the first
                    // selected, unfinished area is highlighted; unlike resetCapture, menu
                    // visibility is not checked here.
                    String language = Locale.getDefault().getLanguage();
                    if (!etcDone) {
                        if (useBlueTheme) {
                            skinMenu4.setImageResource(R.drawable.common_check_skin_4_off_blue);
                        } else if (!language.equals("ko") && !language.equals("KO")) {
                            skinMenu4.setImageResource(R.drawable.common_check_skin_4_off_en);
                        } else {
                            skinMenu4.setImageResource(R.drawable.common_check_skin_4_off);
                        }
                    }
                    if (!bellyDone) {
                        if (useBlueTheme) {
                            skinMenu2.setImageResource(R.drawable.common_check_skin_2_off_blue);
                        } else if (!language.equals("ko") && !language.equals("KO")) {
                            skinMenu2.setImageResource(R.drawable.common_check_skin_2_off_en);
                        } else {
                            skinMenu2.setImageResource(R.drawable.common_check_skin_2_off);
                        }
                    }
                    if (!footDone) {
                        if (useBlueTheme) {
                            skinMenu3.setImageResource(R.drawable.common_check_skin_3_off_blue);
                        } else if (!language.equals("ko") && !language.equals("KO")) {
                            skinMenu3.setImageResource(R.drawable.common_check_skin_3_off_en);
                        } else {
                            skinMenu3.setImageResource(R.drawable.common_check_skin_3_off);
                        }
                    }
                    if (!earDone) {
                        if (useBlueTheme) {
                            skinMenu1.setImageResource(R.drawable.common_check_skin_1_on_blue);
                        } else if (!language.equals("ko") && !language.equals("KO")) {
                            skinMenu1.setImageResource(R.drawable.common_check_skin_1_on_en);
                        } else {
                            skinMenu1.setImageResource(R.drawable.common_check_skin_1_on);
                        }
                    }
                    focusMentView.setVisibility(View.VISIBLE);
                    skinMenu1Now.setVisibility(View.INVISIBLE);
                    skinMenu2Now.setVisibility(View.INVISIBLE);
                    skinMenu3Now.setVisibility(View.INVISIBLE);
                    skinMenu4Now.setVisibility(View.INVISIBLE);
                    Resources resources;
                    int focusMentId;
                    if (!earDone && isEarSelected()) {
                        skinMenu1Now.setVisibility(View.VISIBLE);
                        if (useBlueTheme) {
                            skinMenu1.setImageResource(R.drawable.common_check_skin_1_on_blue);
                            resources = getResources();
                            focusMentId = R.string.focus_skin1_blue;
                        } else {
                            if (!language.equals("ko") && !language.equals("KO")) {
                                skinMenu1.setImageResource(R.drawable.common_check_skin_1_on_en);
                            } else {
                                skinMenu1.setImageResource(R.drawable.common_check_skin_1_on);
                            }
                            resources = getResources();
                            focusMentId = R.string.focus_skin1;
                        }
                    } else if (!bellyDone && isBellySelected()) {
                        skinMenu2Now.setVisibility(View.VISIBLE);
                        if (useBlueTheme) {
                            skinMenu2.setImageResource(R.drawable.common_check_skin_2_on_blue);
                            resources = getResources();
                            focusMentId = R.string.focus_skin2_blue;
                        } else {
                            if (!language.equals("ko") && !language.equals("KO")) {
                                skinMenu2.setImageResource(R.drawable.common_check_skin_2_on_en);
                            } else {
                                skinMenu2.setImageResource(R.drawable.common_check_skin_2_on);
                            }
                            resources = getResources();
                            focusMentId = R.string.focus_skin2;
                        }
                    } else if (!footDone && isFootSelected()) {
                        skinMenu3Now.setVisibility(View.VISIBLE);
                        if (useBlueTheme) {
                            skinMenu3.setImageResource(R.drawable.common_check_skin_3_on_blue);
                            resources = getResources();
                            focusMentId = R.string.focus_skin3_blue;
                        } else {
                            if (!language.equals("ko") && !language.equals("KO")) {
                                skinMenu3.setImageResource(R.drawable.common_check_skin_3_on_en);
                            } else {
                                skinMenu3.setImageResource(R.drawable.common_check_skin_3_on);
                            }
                            resources = getResources();
                            focusMentId = R.string.focus_skin3;
                        }
                    } else {
                        // With every selected area done, the task returns here with the focus text
                        // unchanged and the focus frame already shown above.
                        if (etcDone || !isEtcSelected()) {
                            return;
                        }
                        skinMenu4Now.setVisibility(View.VISIBLE);
                        if (useBlueTheme) {
                            skinMenu4.setImageResource(R.drawable.common_check_skin_4_on_blue);
                            resources = getResources();
                            focusMentId = R.string.focus_skin4_blue;
                        } else {
                            if (!language.equals("ko") && !language.equals("KO")) {
                                skinMenu4.setImageResource(R.drawable.common_check_skin_4_on_en);
                            } else {
                                skinMenu4.setImageResource(R.drawable.common_check_skin_4_on);
                            }
                            resources = getResources();
                            focusMentId = R.string.focus_skin4;
                        }
                    }
                    setFocusMent(resources.getString(focusMentId));
                    focusView.setVisibility(View.VISIBLE);
                }, 10L);
            }
        } else if (requestCode == 1024) {
            resetCapture();
        }
    }

    /**
     * Turns the torch off and shows the off icons, but only when permissions are granted; each
     * target is null-checked because the camera binds late and popFlashSelect exists only after
     * initSkinSelectPopup.
     */
    public final void turnOffFlash() {
        if (hasAllPermissions()) {
            if (camera != null) {
                camera.getCameraControl().enableTorch(false);
            }
            if (flashImage != null) {
                flashImage.setBackgroundResource(R.drawable.common_2_icon_flash_off);
            }
            if (popFlashSelect != null) {
                popFlashSelect.setBackgroundResource(R.drawable.v4_btn_toggle_off);
            }
        }
    }

    /**
     * The back key does nothing while the selection popup is open; otherwise it follows the close
     * button, asking for confirmation when any selected area is captured and closing at once when
     * none is.
     */
    @Override
    public final void onBackPressed() {
        if (skinSelectView.getVisibility() == View.VISIBLE) {
            return;
        }
        int earCaptured = 0;
        int bellyCaptured = 0;
        int footCaptured = 0;
        int etcCaptured = 0;
        if (earDone && isEarSelected()) {
            earCaptured = 1;
        }
        if (bellyDone && isBellySelected()) {
            bellyCaptured = 1;
        }
        if (footDone && isFootSelected()) {
            footCaptured = 1;
        }
        if (etcDone && isEtcSelected()) {
            etcCaptured = 1;
        }
        if (earCaptured == 0 && bellyCaptured == 0 && footCaptured == 0 && etcCaptured == 0) {
            finish();
        } else {
            DialogHelper.showConfirmDialog(this, getString(R.string.camera_process_title_ment),
                    getString(R.string.camera_process_ment),
                    getString(R.string.camera_exit),
                    getString(R.string.common_cancel), exitDialogListener);
        }
    }

    /**
     * Renders the string as HTML into focusMentView, with legacy mode on API 24 and later and the
     * single-argument call before that.
     */
    public final void setFocusMent(String ment) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            focusMentView.setText(Html.fromHtml(ment, Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
        } else {
            focusMentView.setText(Html.fromHtml(ment));
        }
    }

    /**
     * Returns early only when permissions are missing and a camera is already set; otherwise it
     * waits for the process camera provider on the main executor, unbinds every use case and
     * rebinds through bindCamera.
     */
    public final void startCamera() {
        if (!hasAllPermissions() && camera != null) {
            return;
        }
        ListenableFuture<ProcessCameraProvider> providerFuture = ProcessCameraProvider.getInstance(this);
        providerFuture.addListener(() -> {
            try {
                ProcessCameraProvider provider = providerFuture.get();
                provider.unbindAll();
                bindCamera(provider);
            } catch (ExecutionException | InterruptedException e) {
                // 카메라 초기화 실패 시 무시
            }
        }, ContextCompat.getMainExecutor(this));
    }

    /**
     * Parses the response's data array, where each item is an array whose first string names an
     * area: EAR, BELLY, FOOT and ETC items are kept and flag their area, and any other code is
     * skipped. It builds one indicator dot per kept item, hands the count to a new
     * ResultPagerAdapter and expands the sheet without dragging. Throws JSONException when data is
     * absent or an entry is not an array.
     */
    public final void showDiagnosisResult(String response) throws JSONException {
        pickCompleteView.setVisibility(View.GONE);
        loadingParentView.setVisibility(View.GONE);
        skinItems = new ArrayList<>();
        JSONArray data = new JSONObject(response).getJSONArray("data");
        hasEarItem = false;
        hasBellyItem = false;
        hasFootItem = false;
        hasEtcItem = false;
        int itemCount = 0;
        // Example: items for BELLY, EAR and one other code give itemCount 2, hasEarItem and
        // hasBellyItem true, and two dots with the first on.
        for (int index = 0; index < data.length(); index++) {
            JSONArray item = data.getJSONArray(index);
            switch (item.getString(0)) {
                case "EAR":
                    itemCount++;
                    skinItems.add(item);
                    hasEarItem = true;
                    break;
                case "ETC":
                    itemCount++;
                    skinItems.add(item);
                    hasEtcItem = true;
                    break;
                case "FOOT":
                    itemCount++;
                    skinItems.add(item);
                    hasFootItem = true;
                    break;
                case "BELLY":
                    itemCount++;
                    skinItems.add(item);
                    hasBellyItem = true;
                    break;
                default:
                    break;
            }
        }
        pageDotsOn = new ImageView[itemCount];
        pageDotsOff = new ImageView[itemCount];
        LayoutInflater inflater = LayoutInflater.from(this);
        indicatorDotsOn = new ImageView[itemCount];
        indicatorDotsOff = new ImageView[itemCount];
        dotsIndicatorParent.removeAllViews();
        for (int index = 0; index < itemCount; index++) {
            LayoutInflater dotInflater = LayoutInflater.from(this);
            View dotView;
            if (isDeviceWidth()) {
                dotView = dotInflater.inflate(R.layout.dot_indicatorview, null);
            } else {
                dotView = dotInflater.inflate(R.layout.dot_indicatorview_s, null);
            }
            indicatorDotsOn[index] = dotView.findViewById(R.id.depth1_on);
            indicatorDotsOff[index] = dotView.findViewById(R.id.depth1_off);
            if (index == 0) {
                indicatorDotsOn[index].setVisibility(View.VISIBLE);
                indicatorDotsOff[index].setVisibility(View.GONE);
            } else {
                indicatorDotsOn[index].setVisibility(View.GONE);
                indicatorDotsOff[index].setVisibility(View.VISIBLE);
            }
            dotsIndicatorParent.addView(dotView);
        }
        // A single item, or none, hides the dot row.
        if (itemCount <= 1) {
            dotsIndicatorParent.setVisibility(View.GONE);
        } else {
            dotsIndicatorParent.setVisibility(View.VISIBLE);
        }
        skinViewPager.setAdapter(new ResultPagerAdapter(this, itemCount, inflater));
        // The listener of an earlier result goes, so one listener follows the pages.
        skinViewPager.clearOnPageChangeListeners();
        skinViewPager.addOnPageChangeListener(new SkinPageChangeListener(this));
        runOnUiThread(() -> {
            errorSheetBehavior.setDraggable(false);
            errorSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        });
        // Confirming releases clickLocked and re-enables sending, sends every flagged area back to
        // be shot, highlights the first qualifying area with its focus text and collapses the
        // sheet.
        errorDiagConfirm.setOnClickListener(confirmView -> {
            clickLocked = false;
            runOnUiThread(() -> {
                String language = Locale.getDefault().getLanguage();
                pickCompleteView.setVisibility(View.GONE);
                // 오류가 난 부위는 다시 촬영
                if (hasEarItem) {
                    earDone = false;
                }
                if (hasBellyItem) {
                    bellyDone = false;
                }
                if (hasFootItem) {
                    footDone = false;
                }
                if (hasEtcItem) {
                    etcDone = false;
                }
                // Cleared areas get their off image, ear its on image, before the highlight is
                // chosen.
                if (!etcDone) {
                    if (useBlueTheme) {
                        skinMenu4.setImageResource(R.drawable.common_check_skin_4_off_blue);
                    } else if (!language.equals("ko") && !language.equals("KO")) {
                        skinMenu4.setImageResource(R.drawable.common_check_skin_4_off_en);
                    } else {
                        skinMenu4.setImageResource(R.drawable.common_check_skin_4_off);
                    }
                }
                if (!bellyDone) {
                    if (useBlueTheme) {
                        skinMenu2.setImageResource(R.drawable.common_check_skin_2_off_blue);
                    } else if (!language.equals("ko") && !language.equals("KO")) {
                        skinMenu2.setImageResource(R.drawable.common_check_skin_2_off_en);
                    } else {
                        skinMenu2.setImageResource(R.drawable.common_check_skin_2_off);
                    }
                }
                if (!footDone) {
                    if (useBlueTheme) {
                        skinMenu3.setImageResource(R.drawable.common_check_skin_3_off_blue);
                    } else if (!language.equals("ko") && !language.equals("KO")) {
                        skinMenu3.setImageResource(R.drawable.common_check_skin_3_off_en);
                    } else {
                        skinMenu3.setImageResource(R.drawable.common_check_skin_3_off);
                    }
                }
                if (!earDone) {
                    if (useBlueTheme) {
                        skinMenu1.setImageResource(R.drawable.common_check_skin_1_on_blue);
                    } else if (!language.equals("ko") && !language.equals("KO")) {
                        skinMenu1.setImageResource(R.drawable.common_check_skin_1_on_en);
                    } else {
                        skinMenu1.setImageResource(R.drawable.common_check_skin_1_on);
                    }
                }
                skinMenu1Now.setVisibility(View.INVISIBLE);
                skinMenu2Now.setVisibility(View.INVISIBLE);
                skinMenu3Now.setVisibility(View.INVISIBLE);
                skinMenu4Now.setVisibility(View.INVISIBLE);
                Resources resources;
                int focusMentId;
                // Each area is tested in order for a visible menu, no Done flag and a selection,
                // and the first match wins; when none matches, no marker is shown and the focus
                // text is left as it was.
                if (skinMenu1Parent.getVisibility() == View.VISIBLE && !earDone && isEarSelected()) {
                    skinMenu1Now.setVisibility(View.VISIBLE);
                    if (useBlueTheme) {
                        skinMenu1.setImageResource(R.drawable.common_check_skin_1_on_blue);
                        resources = getResources();
                        focusMentId = R.string.focus_skin1_blue;
                    } else {
                        if (!language.equals("ko") && !language.equals("KO")) {
                            skinMenu1.setImageResource(R.drawable.common_check_skin_1_on_en);
                        } else {
                            skinMenu1.setImageResource(R.drawable.common_check_skin_1_on);
                        }
                        resources = getResources();
                        focusMentId = R.string.focus_skin1;
                    }
                    setFocusMent(resources.getString(focusMentId));
                } else if (skinMenu2Parent.getVisibility() == View.VISIBLE && !bellyDone && isBellySelected()) {
                    skinMenu2Now.setVisibility(View.VISIBLE);
                    if (useBlueTheme) {
                        skinMenu2.setImageResource(R.drawable.common_check_skin_2_on_blue);
                        resources = getResources();
                        focusMentId = R.string.focus_skin2_blue;
                    } else {
                        if (!language.equals("ko") && !language.equals("KO")) {
                            skinMenu2.setImageResource(R.drawable.common_check_skin_2_on_en);
                        } else {
                            skinMenu2.setImageResource(R.drawable.common_check_skin_2_on);
                        }
                        resources = getResources();
                        focusMentId = R.string.focus_skin2;
                    }
                    setFocusMent(resources.getString(focusMentId));
                } else if (skinMenu3Parent.getVisibility() == View.VISIBLE && !footDone && isFootSelected()) {
                    skinMenu3Now.setVisibility(View.VISIBLE);
                    if (useBlueTheme) {
                        skinMenu3.setImageResource(R.drawable.common_check_skin_3_on_blue);
                        resources = getResources();
                        focusMentId = R.string.focus_skin3_blue;
                    } else {
                        if (!language.equals("ko") && !language.equals("KO")) {
                            skinMenu3.setImageResource(R.drawable.common_check_skin_3_on_en);
                        } else {
                            skinMenu3.setImageResource(R.drawable.common_check_skin_3_on);
                        }
                        resources = getResources();
                        focusMentId = R.string.focus_skin3;
                    }
                    setFocusMent(resources.getString(focusMentId));
                } else if (skinMenu4Parent.getVisibility() == View.VISIBLE && !etcDone && isEtcSelected()) {
                    skinMenu4Now.setVisibility(View.VISIBLE);
                    if (useBlueTheme) {
                        skinMenu4.setImageResource(R.drawable.common_check_skin_4_on_blue);
                        resources = getResources();
                        focusMentId = R.string.focus_skin4_blue;
                    } else {
                        if (!language.equals("ko") && !language.equals("KO")) {
                            skinMenu4.setImageResource(R.drawable.common_check_skin_4_on_en);
                        } else {
                            skinMenu4.setImageResource(R.drawable.common_check_skin_4_on);
                        }
                        resources = getResources();
                        focusMentId = R.string.focus_skin4;
                    }
                    setFocusMent(resources.getString(focusMentId));
                }
                sendButton.setEnabled(true);
                sendButton.setVisibility(View.GONE);
                pickCard.setVisibility(View.VISIBLE);
                pickCompleteView.setVisibility(View.GONE);
            });
            // These two run at once on the click, outside the block passed to runOnUiThread.
            if (hasAllPermissions()) {
                focusMentView.setVisibility(View.VISIBLE);
            }
            focusView.setVisibility(View.VISIBLE);
            handler.post(() -> errorSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED));
        });
    }
}
