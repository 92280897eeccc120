/*
 * Robolectric tests for ToothCameraActivity, which checks camera frames for up to three teeth with
 * TensorFlow Lite models during a timed scan, then uploads one image per tooth. Interpreter
 * exposes a static outputs hook that modelsAnswer sets and tearDown clears, so answers from one
 * test never reach the next. frame hands a bitmap to scanTimer.classifyFrame as the camera loop
 * would. The assertions then read the guide hint, the toothDone flags, the upload on the
 * SdkServer, the result given back and the model downloads.
 */
package com.cyvizo.pet.activity.check;

import static com.cyvizo.pet.activity.check.CheckTestSupport.await;
import static com.cyvizo.pet.activity.check.CheckTestSupport.dialog;
import static com.cyvizo.pet.activity.check.CheckTestSupport.dialogMessage;
import static com.cyvizo.pet.activity.check.CheckTestSupport.idle;
import static com.cyvizo.pet.activity.check.CheckTestSupport.storeToken;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.text.Html;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.cyvizo.pet.R;
import com.cyvizo.pet.stub.SdkServer;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.json.JSONArray;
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
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ToothCameraActivityTest {
    private CheckTestSupport support;

    @Before
    public void setUp() throws IOException {
        support = new CheckTestSupport();
        // Expiry one hour ahead, so the upload uses the stored token without a refresh.
        storeToken(System.currentTimeMillis() + 3_600_000);
    }

    @After
    public void tearDown() {
        // Clears the hook so the next test starts with no scripted model answers.
        Interpreter.outputs = null;
        support.stop();
    }

    /**
     * Started as a caller would, past the model downloads, with all three teeth chosen through the
     * guide dialog that cancelling an empty choice opens.
     */
    private ToothCameraActivity startWithAllTeeth(String petType) throws InterruptedException {
        ToothCameraActivity activity = Robolectric.buildActivity(ToothCameraActivity.class, support.intent(ToothCameraActivity.class, petType)).setup().get();
        // Waits until the blur model is loaded and the tooth selection popup is showing.
        assertTrue(await(() -> activity.blurModel != null && activity.popToothSelectView.getVisibility() == View.VISIBLE));
        // Cancelling an empty choice opens the guide dialog. Its negative button selects all three
        // teeth, as the first test asserts.
        activity.findViewById(R.id.pop_tooth_select_no).performClick();
        idle();
        AlertDialog ask = dialog();
        assertEquals(activity.getString(R.string.pop_toothselect_content), dialogMessage());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        return activity;
    }

    /**
     * What the models answer for the next frame: the classification's top class, one detection
     * (label and box side as a share of the frame) and the blur model's top class.
     */
    private static void modelsAnswer(int animalClass, int toothLabel, float boxSide, int blurClass) {
        // Every model run passes its output map to the hook, which fills the map in place.
        Interpreter.outputs = out -> {
            // A four-output run is the detector: boxes, classes, scores and count. With a boxSide
            // of 0.5, the box spans 0.2 to 0.7 on both axes, half the frame, with score 0.9 and a
            // count of 1.
            if (out.size() == 4) {
                ((float[][][]) out.get(0))[0][0] = new float[]{0.2f, 0.2f, 0.2f + boxSide, 0.2f + boxSide};
                ((float[][]) out.get(1))[0][0] = toothLabel;
                ((float[][]) out.get(2))[0][0] = 0.9f;
                ((float[]) out.get(3))[0] = 1;
            } else {
                // A single output with 4 scores is the animal classifier. Any other length is the
                // blur model. The chosen class gets 0.9.
                float[] scores = ((float[][]) out.get(0))[0];
                scores[scores.length == 4 ? animalClass : blurClass] = 0.9f;
            }
        };
    }

    /**
     * Plays the camera: a frame handed to the tooth analysis, as processFrame would.
     */
    private static void frame(ToothCameraActivity activity) {
        Bitmap bitmap = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        // The bitmap is converted to the model input buffer and passed along with it, as the
        // camera loop would pass it.
        activity.scanTimer.classifyFrame(activity.bitmapToByteBuffer(bitmap), bitmap);
        idle();
    }

    private static String hint(ToothCameraActivity activity, int id) {
        // Strips the HTML from the string resource, so it compares equal to the TextView's plain
        // text.
        return Html.fromHtml(activity.getString(id), Html.FROM_HTML_MODE_LEGACY).toString();
    }

    @Test
    public void allTeethAreScannedUploadedAndTheAnswerGoesBackToTheCaller() throws Exception {
        ToothCameraActivity activity = startWithAllTeeth("DOG");
        // The configuration request named the part TOOTH, and a model file was saved to the files
        // directory.
        assertEquals("TOOTH", support.server.last("/sdk/v1/diagnosis/conf").fields.get("part"));
        assertTrue(new File(activity.getFilesDir(), "EnDTCL.tflite").isFile());
        assertTrue(activity.isToothSelect1() && activity.isToothSelect2() && activity.isToothSelect3());

        // One pass per tooth, indices 0 to 2. Each waits for the capture button, starts the scan
        // and feeds one frame.
        for (int tooth = 0; tooth < 3; tooth++) {
            int current = tooth;
            assertTrue(await(activity.captureButton::isEnabled));
            activity.captureButton.performClick();
            assertTrue(activity.isCaptureRunning);
            // Animal class 0, a detection labelled with the current tooth index covering half the
            // frame, and blur class 4. For a dog, this frame completes the tooth.
            modelsAnswer(0, tooth, 0.5f, 4);
            frame(activity);
            assertTrue(await(() -> activity.toothDone[current]));
        }
        assertEquals(View.VISIBLE, activity.sendButton.getVisibility());

        activity.sendButton.performClick();
        assertTrue(await(activity::isFinishing));
        SdkServer.Received upload = support.server.last("/sdk/v1/diagnosis/dog-tooth");
        // Upload names are 1-based: tooth index 0 is sent as tooth_1.png.
        assertEquals(Set.of("tooth_1.png", "tooth_2.png", "tooth_3.png"), upload.files.keySet());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("OK", new JSONObject(shadowOf(activity).getResultIntent().getStringExtra("result")).getString("status"));
    }

    @Test
    public void aMissingLicenceKeyFinishes() throws Exception {
        support.assertMissingKeyFinishes(ToothCameraActivity.class, "clientId");
    }

    @Test
    public void aFailedClassificationShowsTheDogOrCatHintForThatClass() throws Exception {
        ToothCameraActivity activity = startWithAllTeeth("DOG");
        activity.captureButton.performClick();
        // For a dog, animal class 2 fails and shows the auto_camera2_3_tooth hint.
        modelsAnswer(2, 0, 0.5f, 4);
        frame(activity);
        assertEquals(hint(activity, R.string.auto_camera2_3_tooth), activity.autoGuideView.getText().toString());

        // The pet type is switched directly. For a cat, class 0 fails and shows
        // auto_camera2_2_tooth, and the tooth stays undone.
        activity.petType = "CAT";
        modelsAnswer(0, 0, 0.5f, 3);
        frame(activity);
        assertEquals(hint(activity, R.string.auto_camera2_2_tooth), activity.autoGuideView.getText().toString());
        assertFalse(activity.toothDone[0]);
    }

    @Test
    public void aFailedBlurGateShowsThePetHint() throws Exception {
        ToothCameraActivity activity = startWithAllTeeth("DOG");
        activity.captureButton.performClick();
        // Classification and detection pass, but blur class 1 fails and shows the mouth hint.
        modelsAnswer(0, 0, 0.5f, 1);
        frame(activity);
        assertEquals(hint(activity, R.string.auto_camera4_3_mouth), activity.autoGuideView.getText().toString());
        assertFalse(activity.toothDone[0]);
    }

    @Test
    public void aRetryAnswerOpensOnePagePerEntryWithItsDots() throws Exception {
        ToothCameraActivity activity = startWithAllTeeth("DOG");
        // All three teeth are marked done, so the answer's effect on each flag can be seen.
        activity.toothDone[0] = activity.toothDone[1] = activity.toothDone[2] = true;
        // Two entries, TOOTH_1 and TOOTH_3, give two pages and two dots and expand the sheet.
        // TOOTH_1 clears toothDone[0], while index 1, not named, stays done.
        new ScanResponseCallback(activity).handleResponse("{\"status\":\"RETRY\",\"data\":["
                + "[\"TOOTH_1\",\"BLUR\",\"<b>Front</b>\",\"Take it again\",\"http://127.0.0.1:1/a.png\",\"Hold still\",\"http://127.0.0.1:1/b.png\"],"
                + "[\"TOOTH_3\",\"BLUR\",\"<b>Left</b>\",\"Take it again\",\"http://127.0.0.1:1/c.png\",\"Hold still\",\"http://127.0.0.1:1/d.png\"]]}");
        idle();
        assertEquals(2, activity.viewPager.getAdapter().getCount());
        assertEquals(2, activity.dotOnViews.length);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, activity.guideBottomSheet.getState());
        assertFalse(activity.toothDone[0]);
        assertTrue(activity.toothDone[1]);
    }

    @Test
    public void anErrorOrUnreadableAnswerShowsTheDialogAndGivesBackTheSendButton() throws Exception {
        ToothCameraActivity activity = startWithAllTeeth("DOG");
        // An ERROR status and a body that isn't JSON end the same way.
        for (String answer : new String[]{"{\"status\":\"ERROR\"}", "<html>Bad gateway</html>"}) {
            // Disables the send button and shows loading before each answer, so the assertions
            // prove the callback restored both.
            activity.sendButton.setEnabled(false);
            activity.loadingParentView.setVisibility(View.VISIBLE);
            new ScanResponseCallback(activity).handleResponse(answer);
            idle();
            assertEquals(activity.getString(R.string.diag_error2), dialogMessage());
            assertTrue(activity.sendButton.isEnabled());
            assertEquals(View.GONE, activity.loadingParentView.getVisibility());
            dialog().dismiss();
        }
    }

    @Test
    public void aModelWhoseVersionChangesIsFetchedOnceAndNotAgain() throws Exception {
        ToothCameraActivity activity = startWithAllTeeth("DOG");
        // The server now lists the dog crop-blur model at version 2, the others still at 1.
        JSONObject conf;
        // Reads the configuration the server serves, so only the one version needs changing.
        try (InputStream in = new URL(support.server.url() + "/sdk/v1/diagnosis/conf?petType=DOG&part=TOOTH").openStream()) {
            conf = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        JSONArray models = conf.getJSONArray("models");
        for (int i = 0; i < models.length(); i++) {
            if (models.getJSONObject(i).getString("name").equals("dog_crop_blur_tooth")) {
                models.getJSONObject(i).put("version", 2);
            }
        }
        ToothConfigCallback callback = new ToothConfigCallback(activity);
        callback.applyConfigResponse(conf.toString());
        // Only the model whose version changed is queued: EnDTCB.tflite.
        assertEquals(List.of("EnDTCB.tflite"), activity.modelFileNames);
        // The queued URLs are consumed as the download finishes.
        assertTrue(await(() -> activity.modelUrls.isEmpty()));

        // The same configuration again queues nothing, because the version fetched now matches.
        callback.applyConfigResponse(conf.toString());
        assertEquals(List.of(), activity.modelFileNames);
    }

    @Test
    public void theEndOfTheScanCountdownRestoresTheControlsAndTheHint() throws Exception {
        ToothCameraActivity activity = startWithAllTeeth("DOG");
        // Starting the scan hides the pick card and makes close invisible.
        activity.captureButton.performClick();
        assertEquals(View.GONE, activity.pickCardView.getVisibility());
        assertEquals(View.INVISIBLE, activity.closeButton.getVisibility());

        // Advances the main looper 37 s with no frames fed, past the end of the countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(37));
        assertTrue(await(activity.captureButton::isEnabled));
        assertFalse(activity.isCaptureRunning);
        assertEquals(View.VISIBLE, activity.pickCardView.getVisibility());
        assertEquals(View.VISIBLE, activity.checkAgainButton.getVisibility());
        assertEquals(View.VISIBLE, activity.closeButton.getVisibility());
        // The controls come back and the hint returns to the front-tooth guide.
        assertEquals(hint(activity, R.string.tooth_guide_front), activity.autoGuideView.getText().toString());
    }
}
