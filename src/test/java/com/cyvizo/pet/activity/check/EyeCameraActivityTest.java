/*
 * Tests EyeCameraActivity end to end under Robolectric. CheckTestSupport serves the SDK endpoints
 * and model files, and a token valid for an hour is stored first. Each test starts the screen
 * through startWithBothEyes, presses capture, and scripts the model outputs through the static
 * Interpreter.outputs hook with modelsAnswer. It then feeds a synthetic frame to the scan's
 * classification through frame and checks the guide text, the flags or the upload. Other tests
 * call EyeResponseCallback directly to check how the screen handles a retry answer and a failed
 * upload.
 */
package com.cyvizo.pet.activity.check;

import static com.cyvizo.pet.activity.check.CheckTestSupport.await;
import static com.cyvizo.pet.activity.check.CheckTestSupport.dialog;
import static com.cyvizo.pet.activity.check.CheckTestSupport.dialogMessage;
import static com.cyvizo.pet.activity.check.CheckTestSupport.idle;
import static com.cyvizo.pet.activity.check.CheckTestSupport.storeToken;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.cyvizo.pet.R;
import com.cyvizo.pet.stub.SdkServer;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.tensorflow.lite.Interpreter;

import java.io.File;
import java.io.IOException;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class EyeCameraActivityTest {
    private CheckTestSupport support;

    @Before
    public void setUp() throws IOException {
        support = new CheckTestSupport();
        storeToken(System.currentTimeMillis() + 3_600_000);
    }

    @After
    public void tearDown() {
        // The hook is static, so it is cleared here; otherwise a later test would receive this
        // test's scripted answers.
        Interpreter.outputs = null;
        support.stop();
    }

    /**
     * Started as a caller would, past the model downloads, with both eyes chosen through the guide
     * dialog that cancelling an empty choice opens.
     */
    private EyeCameraActivity startWithBothEyes() throws InterruptedException {
        // The wait on blurModel and on bgView becoming visible marks the point where the screen is
        // ready for the eye choice.
        EyeCameraActivity activity = Robolectric.buildActivity(EyeCameraActivity.class, support.intent(EyeCameraActivity.class, "DOG")).setup().get();
        assertTrue(await(() -> activity.blurModel != null && activity.bgView.getVisibility() == View.VISIBLE));
        // Pressing "no" with nothing chosen opens the guide dialog. Its negative button then
        // selects both eyes.
        activity.findViewById(R.id.pop_eye_select_no).performClick();
        idle();
        AlertDialog ask = dialog();
        assertEquals(activity.getString(R.string.pop_eyeselect_content), dialogMessage());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        return activity;
    }

    /**
     * What the models answer for the next frame: the classification's top class, one detection
     * (label, confidence, width as a share of the frame) and the depth model's top class.
     */
    private static void modelsAnswer(int animalClass, String eyeLabel, float boxWidth, int depthClass) {
        // The box's top-left corner sits at 0.3, 0.2 as a square of the given width. For example,
        // 0.3 gives {0.3, 0.2, 0.6, 0.5}, which is 192 px wide in a 640 px frame.
        modelsAnswer(animalClass, eyeLabel, new float[]{0.3f, 0.2f, 0.3f + boxWidth, 0.2f + boxWidth}, depthClass);
    }

    /**
     * The same with the detection's whole box: top, left, bottom, right as shares of the frame.
     */
    private static void modelsAnswer(int animalClass, String eyeLabel, float[] box, int depthClass) {
        Interpreter.outputs = out -> {
            // The detector's call is recognised by its four outputs: boxes, labels, scores and
            // count. Only the first slot of each is filled, with the given box and label, a score
            // of 0.9 and a count of 1.
            if (out.size() == 4) {
                float[][][] boxes = (float[][][]) out.get(0);
                boxes[0][0] = box;
                ((float[][]) out.get(1))[0][0] = Integer.parseInt(eyeLabel);
                ((float[][]) out.get(2))[0][0] = 0.9f;
                ((float[]) out.get(3))[0] = 1;
            } else {
                // Any other call has a single score row. A row of four scores is taken as the
                // animal classification and gets animalClass; any other length gets depthClass.
                // The chosen index is set to 0.9.
                float[] scores = ((float[][]) out.get(0))[0];
                scores[scores.length == 4 ? animalClass : depthClass] = 0.9f;
            }
        };
    }

    /**
     * Plays the camera: a 640 x 640 frame handed to the scan's classification, as processFrame
     * would on the inference thread.
     */
    private static void frame(EyeCameraActivity activity) {
        // A frame of one flat colour. The 320 x 320 scaled copy goes into the byte buffer, while
        // the full bitmap and its 640 x 640 size are passed too; box fractions are measured
        // against that size.
        Bitmap bitmap = Bitmap.createBitmap(640, 640, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(120, 90, 60));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 320, 320, true);
        activity.eyeScanTimer.classifyFrame(activity.bitmapToByteBuffer(scaled), new RectF(), 640, 640, bitmap);
    }

    private String guide(EyeCameraActivity activity) {
        return activity.guideText.getText().toString();
    }

    private String text(EyeCameraActivity activity, int id) {
        // Guide strings can hold HTML, so the expected value is the string after rendering, which
        // is what guideText displays.
        return android.text.Html.fromHtml(activity.getString(id), android.text.Html.FROM_HTML_MODE_LEGACY).toString();
    }

    @Test
    public void bothEyesAreScannedUploadedAndOkGoesBackToTheCaller() throws Exception {
        EyeCameraActivity activity = startWithBothEyes();
        // At start the screen asked the conf endpoint for the EYE part and saved the eye detection
        // model in its files directory.
        assertEquals("EYE", support.server.last("/sdk/v1/diagnosis/conf").fields.get("part"));
        assertTrue(new File(activity.getFilesDir(), "v2_common_detect_eye.tflite").isFile());
        assertTrue(activity.isEyeRightSelected() && activity.isEyeLeftSelected());

        // For a DOG, animal class 0 and depth class 4 pass both gates. Label "1" completes the
        // right eye, after which the state text asks for the left eye, and label "0" then
        // completes the left.
        activity.captureButton.performClick();
        assertTrue(activity.scanning);
        modelsAnswer(0, "1", 0.3f, 4);
        frame(activity);
        assertTrue(await(() -> activity.rightEyeDone));
        assertEquals(activity.getString(R.string.eye_left), activity.eyeStateText.getText().toString());

        // Capture becomes enabled again only after the first eye is done, so the test waits for
        // that before pressing it again.
        assertTrue(await(activity.captureButton::isEnabled));
        activity.captureButton.performClick();
        modelsAnswer(0, "0", 0.3f, 4);
        frame(activity);
        assertTrue(await(() -> activity.leftEyeDone));
        assertEquals(View.VISIBLE, activity.sendButton.getVisibility());

        activity.sendButton.performClick();
        // After send, the dog-eye upload must carry exactly the two eye images, and the screen
        // returns RESULT_OK with a JSON result whose status is OK.
        assertTrue(await(activity::isFinishing));
        SdkServer.Received upload = support.server.last("/sdk/v1/diagnosis/dog-eye");
        assertEquals(Set.of("eye_right.png", "eye_left.png"), upload.files.keySet());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("OK", new JSONObject(shadowOf(activity).getResultIntent().getStringExtra("result")).getString("status"));
    }

    @Test
    public void aMissingLicenceKeyFinishes() throws Exception {
        // Nulling service_host in ttConf must give the missing-key toast and finish the screen.
        support.assertMissingKeyFinishes(EyeCameraActivity.class, "service_host");
    }

    @Test
    public void theClassGateWantsTheDogClassForDogsAndTheCatClassOtherwise() throws Exception {
        // For a DOG, class 1 fails the gate with model_1_1 and no detection. Once assignedAnimalId
        // is CAT, class 0 fails with model_1_2 and class 1 passes, setting detected.
        EyeCameraActivity activity = startWithBothEyes();
        activity.captureButton.performClick();
        modelsAnswer(1, "1", 0.3f, 4);
        frame(activity);
        assertEquals(text(activity, R.string.model_1_1), guide(activity));
        assertFalse(activity.detected);

        activity.assignedAnimalId = "CAT";
        modelsAnswer(0, "1", 0.3f, 4);
        frame(activity);
        assertEquals(text(activity, R.string.model_1_2), guide(activity));
        modelsAnswer(1, "1", 0.3f, 4);
        frame(activity);
        assertTrue(activity.detected);
    }

    @Test
    public void aBoxTooNarrowOrTooWideShowsItsMessage() throws Exception {
        EyeCameraActivity activity = startWithBothEyes();
        activity.captureButton.performClick();
        // 0.05 of 640 px is 32 px, under the stand-in's 40; 0.3 of 640 px is over a 100 px maximum.
        modelsAnswer(0, "1", 0.05f, 4);
        frame(activity);
        assertEquals(text(activity, R.string.auto_camera3_4_tooth), guide(activity));
        // With maxBoxWidth lowered to 100, the same 192 px box becomes too wide, so the other
        // message shows and isNearEnough stays false.
        activity.maxBoxWidth = 100;
        modelsAnswer(0, "1", 0.3f, 4);
        frame(activity);
        assertEquals(text(activity, R.string.auto_camera3_4_tooth_1), guide(activity));
        assertFalse(activity.isNearEnough);
    }

    @Test
    public void aDetectionOfTheOtherEyeShowsWhichEyeIsWanted() throws Exception {
        EyeCameraActivity activity = startWithBothEyes();
        activity.captureButton.performClick();
        // While the right eye is wanted, label "0" shows auto_camera4_1 and leaves rightEyeDone
        // false.
        modelsAnswer(0, "0", 0.3f, 4);
        frame(activity);
        assertEquals(text(activity, R.string.auto_camera4_1), guide(activity));
        assertFalse(activity.rightEyeDone);
    }

    @Test
    public void anEyeAtTheTopEdgeIsCroppedWithinTheFrame() throws Exception {
        EyeCameraActivity activity = startWithBothEyes();
        activity.captureButton.performClick();
        // A wide, flat box at the top: squared, its crop would reach above the frame.
        modelsAnswer(0, "1", new float[]{0f, 0.3f, 0.1f, 0.6f}, 4);
        // The box is 64 px tall and 192 px wide with its top at 0, yet the frame is accepted and
        // the right eye still completes.
        frame(activity);
        assertTrue(activity.frameAccepted);
        assertTrue(await(() -> activity.rightEyeDone));
    }

    @Test
    public void aDepthClassOtherThanFourShowsItsMessage() throws Exception {
        EyeCameraActivity activity = startWithBothEyes();
        activity.captureButton.performClick();
        // Depth class 1 instead of 4 shows auto_camera3_2, and the frame is not accepted.
        modelsAnswer(0, "1", 0.3f, 1);
        frame(activity);
        assertEquals(text(activity, R.string.auto_camera3_2), guide(activity));
        assertFalse(activity.frameAccepted);
    }

    @Test
    public void aRetryAnswerOpensOnePagePerEntryWithItsDots() throws Exception {
        EyeCameraActivity activity = startWithBothEyes();
        // A RETRY body with two entries is handed straight to handleResponse. Each entry becomes
        // one pager page and one dot, the dots row is shown and the bottom sheet expands.
        new EyeResponseCallback(activity).handleResponse("{\"status\":\"RETRY\",\"data\":["
                + "[\"EYE_RIGHT\",\"BLUR\",\"<b>Right eye</b>\",\"Take it again\",\"http://127.0.0.1:1/a.png\",\"Hold still\"],"
                + "[\"EYE_LEFT\",\"BLUR\",\"<b>Left eye</b>\",\"Take it again\",\"http://127.0.0.1:1/b.png\",\"Hold still\"]]}");
        idle();
        assertEquals(2, activity.pager.getAdapter().getCount());
        assertEquals(2, activity.dotOnViews.length);
        assertEquals(View.VISIBLE, activity.dotsParent.getVisibility());
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, activity.sheetBehavior.getState());
    }

    @Test
    public void aFailedUploadKeepsTheScreenForAnotherTry() throws Exception {
        EyeCameraActivity activity = startWithBothEyes();
        // The state is set as it would be mid-upload. onFailure, called with a null call, must
        // undo both changes and keep the screen open for another try.
        activity.sendButton.setEnabled(false);
        activity.loadingParent.setVisibility(View.VISIBLE);
        new EyeResponseCallback(activity).onFailure(null, new IOException("no network"));
        idle();
        assertFalse(activity.isFinishing());
        assertTrue(activity.sendButton.isEnabled());
        assertEquals(View.GONE, activity.loadingParent.getVisibility());
    }

    @Test
    public void backAsksOnceAnEyeIsDoneAndDoesNothingWhileLoading() throws Exception {
        EyeCameraActivity activity = startWithBothEyes();
        // While loading is visible, back neither finishes nor opens a dialog. With loading gone
        // and one eye done, back shows the camera_process_ment question instead of finishing.
        activity.loadingParent.setVisibility(View.VISIBLE);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(activity.isFinishing());
        assertNull(dialog());

        activity.loadingParent.setVisibility(View.GONE);
        activity.rightEyeDone = true;
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.camera_process_ment), dialogMessage());
    }
}
