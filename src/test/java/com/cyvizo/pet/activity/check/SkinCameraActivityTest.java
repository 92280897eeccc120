/*
 * Robolectric tests for SkinCameraActivity, where the user chooses skin parts, photographs each
 * and sends the photos to the SdkServer that CheckTestSupport holds. The capture helper writes a
 * photo file, an image or plain text, into capturedFile and calls CaptureCallback as the camera
 * would. The activity then moves on to the next chosen part. The tests follow the upload and its
 * result, the licence and token failures, the part selection dialog, the RETRY sheet and the close
 * confirmation.
 */
package com.cyvizo.pet.activity.check;

import static com.cyvizo.pet.activity.check.CheckTestSupport.await;
import static com.cyvizo.pet.activity.check.CheckTestSupport.dialog;
import static com.cyvizo.pet.activity.check.CheckTestSupport.dialogMessage;
import static com.cyvizo.pet.activity.check.CheckTestSupport.idle;
import static com.cyvizo.pet.activity.check.CheckTestSupport.storeToken;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.camera.core.ImageCapture;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SkinCameraActivityTest {
    private CheckTestSupport support;

    @Before
    public void setUp() throws IOException {
        support = new CheckTestSupport();
        // Expiry one hour ahead, so sending uses the stored token without a refresh.
        storeToken(System.currentTimeMillis() + 3_600_000);
        // The first-run guide has been seen.
        RuntimeEnvironment.getApplication().getSharedPreferences("CyvizoHos", Context.MODE_PRIVATE).edit()
                .putBoolean("GuildSkin", true).apply();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    private SkinCameraActivity start() {
        SkinCameraActivity activity = Robolectric.buildActivity(SkinCameraActivity.class,
                support.intent(SkinCameraActivity.class, "DOG")).setup().get();
        // Runs the startup work queued on the main looper before the test looks at views.
        idle();
        return activity;
    }

    private SkinCameraActivity startWithEarAndBelly() {
        SkinCameraActivity activity = start();
        // Chooses two parts and confirms. The upload later holds exactly ear.png and belly.png.
        activity.findViewById(R.id.select_skin1).performClick();
        activity.findViewById(R.id.select_skin2).performClick();
        activity.popSkinYes.performClick();
        idle();
        return activity;
    }

    /**
     * Plays the camera: saves a photo where the capture touch would have and hands it to the
     * capture callback.
     */
    private void capture(SkinCameraActivity activity, String part, boolean usable) throws IOException {
        // Temporary file in the external "skin" directory with the part as its name prefix. The
        // callback leaves the captured part saved as ear.png or belly.png in that directory.
        activity.capturedFile = File.createTempFile(part, ".png", activity.getExternalFilesDir("skin"));
        if (usable) {
            try (FileOutputStream out = new FileOutputStream(activity.capturedFile)) {
                // A blank 400x600 PNG, enough for the activity to decode and crop.
                Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } else {
            // Bytes that don't decode as an image, so the server's answer for this part can come
            // back as RETRY.
            Files.write(activity.capturedFile.toPath(), "not an image".getBytes());
        }
        // The results carry a null saved URI. The photo is the one at capturedFile.
        new CaptureCallback(activity).onImageSaved(new ImageCapture.OutputFileResults(null));
        idle();
    }

    @Test
    public void capturedPartsAreUploadedAndTheResultGoesBackToTheCaller() throws Exception {
        SkinCameraActivity activity = startWithEarAndBelly();
        assertEquals(View.VISIBLE, activity.skinMenu1Now.getVisibility());

        capture(activity, "ear", true);
        // After the first part, its flag and file exist and the menu marker moves to the second
        // part.
        assertTrue(activity.earDone);
        assertTrue(new File(activity.getExternalFilesDir("skin"), "ear.png").isFile());
        assertEquals(View.VISIBLE, activity.skinMenu2Now.getVisibility());
        capture(activity, "belly", true);
        // The send button shows once every chosen part has a photo.
        assertEquals(View.VISIBLE, activity.sendButton.getVisibility());

        activity.sendButton.performClick();
        assertTrue(await(activity::isFinishing));

        SdkServer.Received upload = support.server.last("/sdk/v1/diagnosis/dog-skin");
        assertEquals(Set.of("ear.png", "belly.png"), upload.files.keySet());
        // The authorization header carries the bare token with no scheme prefix.
        assertEquals("sdktoken-1", upload.headers.get("authorization"));
        JSONObject crop = new JSONObject(upload.fields.get("skinCropBox"));
        // The crop box starts at cropLeft, is square (x2 - x1 equals y2 - y1) and has a positive
        // width.
        assertEquals(activity.cropLeft, crop.getInt("x1"));
        assertEquals(crop.getInt("x2") - crop.getInt("x1"), crop.getInt("y2") - crop.getInt("y1"));
        assertTrue(crop.getInt("x2") > crop.getInt("x1"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("OK", new JSONObject(shadowOf(activity).getResultIntent().getStringExtra("result")).getString("status"));
    }

    @Test
    public void aMissingLicenceKeyFinishesAndARefusedLicenceAsksToLeave() throws Exception {
        // With no ttConf extra at all, create() alone finishes the activity with this toast.
        SkinCameraActivity noConf = Robolectric.buildActivity(SkinCameraActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SkinCameraActivity.class).putExtra("petType", "DOG")).create().get();
        assertTrue(noConf.isFinishing());
        assertEquals("The license key is missing", ShadowToast.getTextOfLatestToast());

        // A conf whose clientKey is JSON null also finishes at create.
        String conf = new JSONObject(support.ttConf()).put("clientKey", JSONObject.NULL).toString();
        SkinCameraActivity noKey = Robolectric.buildActivity(SkinCameraActivity.class,
                support.intent(SkinCameraActivity.class, "DOG").putExtra("ttConf", conf)).create().get();
        assertTrue(noKey.isFinishing());

        // A normal start reaches the token endpoint, and this run ends in the network_error_tt
        // dialog. Its positive button finishes the activity.
        SkinCameraActivity refused = start();
        assertTrue(await(() -> dialog() != null));
        assertEquals(refused.getString(R.string.network_error_tt), dialogMessage());
        assertNotNull(support.server.last("/sdk/v1/token"));
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(refused.isFinishing());
    }

    @Test
    public void confirmNeedsAPartAndCancellingAsksThenSelectsAll() {
        SkinCameraActivity activity = start();
        // Confirming with no part chosen leaves the selection view open.
        activity.popSkinYes.performClick();
        assertEquals(View.VISIBLE, activity.skinSelectView.getVisibility());

        activity.popSkinNo.performClick();
        idle();
        AlertDialog ask = dialog();
        assertEquals(activity.getString(R.string.pop_skinselect_content), dialogMessage());
        // The "close" choice reports 0, which selects all four parts.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isEarSelected() && activity.isBellySelected() && activity.isFootSelected() && activity.isEtcSelected());
        // After the dialog's choice, the selection view is hidden.
        assertEquals(View.GONE, activity.skinSelectView.getVisibility());
    }

    @Test
    public void anExpiredTokenIsRefreshedFirstAndItsRefusalShowsTheDialog() throws Exception {
        SkinCameraActivity activity = startWithEarAndBelly();
        capture(activity, "ear", true);
        capture(activity, "belly", true);
        // Clears the startup dialog, if it comes within the wait, so the next dialog found is the
        // one the send raises.
        await(() -> dialog() != null);
        dialog().dismiss();
        // The token expired a minute ago, so sending must refresh it first.
        storeToken(System.currentTimeMillis() - 60_000);

        activity.sendButton.performClick();
        assertTrue(await(() -> dialog() != null));
        SdkServer.Received refresh = support.server.last("/sdk/v1/token/refresh");
        // The refresh sends the refresh token stored by storeToken.
        assertEquals("refresh-1", refresh.fields.get("refreshToken"));
        // After the refused refresh, no upload is attempted.
        assertEquals(null, support.server.last("/sdk/v1/diagnosis/dog-skin"));
        assertEquals(activity.getString(R.string.network_error_tt), dialogMessage());
    }

    @Test
    public void aRetryAnswerOpensTheSheetAndItsConfirmAsksForThosePartsAgain() throws Exception {
        SkinCameraActivity activity = startWithEarAndBelly();
        capture(activity, "ear", true);
        capture(activity, "belly", false);
        activity.sendButton.performClick();
        // The unusable belly photo brings a RETRY answer, which expands the error sheet.
        assertTrue(await(() -> activity.errorSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED));

        // One page, for belly only.
        assertEquals(1, activity.skinViewPager.getAdapter().getCount());
        assertTrue(activity.hasBellyItem);
        // Confirming clears bellyDone, keeps the ear photo and moves the menu marker back to the
        // second part, so only belly is taken again.
        activity.errorDiagConfirm.performClick();
        idle();
        assertFalse(activity.bellyDone);
        assertTrue(activity.earDone);
        assertEquals(View.VISIBLE, activity.skinMenu2Now.getVisibility());

        // An entry for a part the check doesn't know is left out, its page and its dot alike.
        activity.showDiagnosisResult("{\"status\":\"RETRY\",\"data\":[[\"TAIL\",\"UNUSABLE\",\"<b>TAIL</b>\",\"a\",\"http://127.0.0.1:1/t.png\",\"b\"],"
                + "[\"FOOT\",\"UNUSABLE\",\"<b>FOOT</b>\",\"a\",\"http://127.0.0.1:1/f.png\",\"b\"]]}");
        idle();
        // Only the FOOT entry makes a page. A single page gets a single dot, and the dots row is
        // hidden.
        assertEquals(1, activity.skinViewPager.getAdapter().getCount());
        assertEquals(1, activity.dotsIndicatorParent.getChildCount());
        assertEquals(View.GONE, activity.dotsIndicatorParent.getVisibility());
    }

    @Test
    public void closingWithCapturedPartsAsksFirst() throws IOException {
        SkinCameraActivity activity = startWithEarAndBelly();
        capture(activity, "ear", true);
        // With one part captured, close asks with camera_process_ment before leaving.
        activity.closeButton.performClick();
        idle();
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.camera_process_ment), dialogMessage());
        // "Exit" reports 0 and finishes.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}
