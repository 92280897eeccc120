/*
 * Robolectric tests for KneeActivity, which records a video in landscape and uploads it with the
 * detections it accepted along the way. Each test starts the activity with an intent from
 * CheckTestSupport and a token that stays valid for an hour, and waits for its asynchronous setup
 * before touching fields. No camera is bound. startReady sets the use case and camera fields
 * itself, landscape drives the orientation listener, and recordingSaved writes the clip and calls
 * VideoSaveCallback directly. The upload, the short-recording cutoff and the error dialogs then
 * run against the SdkServer that CheckTestSupport holds.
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
import android.content.Context;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.View;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.VideoCapture;
import androidx.lifecycle.MutableLiveData;

import com.cyvizo.pet.R;
import com.cyvizo.pet.stub.SdkServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import detector.Recognition;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

@RunWith(RobolectricTestRunner.class)
public class KneeActivityTest {
    /**
     * Created fresh in setUp and stopped in tearDown, so each test gets its own server and
     * recorded requests.
     */
    private CheckTestSupport support;

    @Before
    public void setUp() throws IOException {
        support = new CheckTestSupport();
        // Expiry one hour ahead: now + 3,600,000 ms. This means the activity treats the stored
        // token as unexpired and makes no refresh call before uploading.
        storeToken(System.currentTimeMillis() + 3_600_000);
    }

    @After
    public void tearDown() {
        // Runs after every test, including failed ones, so whatever CheckTestSupport started does
        // not outlive the test.
        support.stop();
    }

    private KneeActivity startReady() throws InterruptedException {
        // setup() drives create, start and resume, but part of the initialisation finishes later.
        // await polls initialized and returns false if the wait runs out.
        KneeActivity activity = Robolectric.buildActivity(KneeActivity.class, support.intent(KneeActivity.class, "DOG")).setup().get();
        assertTrue(await(() -> activity.initialized));
        // What binding a camera would have left: the video use case and a camera whose torch is off.
        activity.videoCapture = new VideoCapture.Builder().setVideoFrameRate(30).build();
        // A dynamic proxy answers getTorchState with LiveData holding 0 and returns null from
        // every other CameraInfo method.
        CameraInfo info = (CameraInfo) Proxy.newProxyInstance(CameraInfo.class.getClassLoader(), new Class<?>[]{CameraInfo.class},
                (proxy, method, args) -> method.getName().equals("getTorchState") ? new MutableLiveData<>(0) : null);
        // The Camera proxy only answers getCameraInfo, with the info proxy above. Any other call
        // returns null.
        activity.camera = (Camera) Proxy.newProxyInstance(Camera.class.getClassLoader(), new Class<?>[]{Camera.class},
                (proxy, method, args) -> method.getName().equals("getCameraInfo") ? info : null);
        return activity;
    }

    private void landscape(KneeActivity activity) {
        // Reports 270 degrees to the listener. It then advances the main looper's clock by 2.1 s,
        // so work the activity posts with a delay after a rotation runs before the test goes on.
        activity.orientationListener.onOrientationChanged(270);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
    }

    /**
     * Plays the camera: the recording it would have saved, with the detections the frame loop
     * would have accepted.
     */
    private void recordingSaved(KneeActivity activity, int accepted, byte[] video) throws Exception {
        // Sets what the frame loop would have filled: the hit count, a direction and one
        // pretestResults object per accepted detection. Seven calls give seven entries in the
        // upload.
        activity.hitCount = accepted;
        activity.direction = "LTOR";
        for (int i = 0; i < accepted; i++) {
            activity.pretestResults.put(new JSONObject().put("index", i));
        }
        // Writes the clip to movieFile, the path the activity reads back after the save.
        Files.write(activity.movieFile.toPath(), video);
        // Registers a 320x240 AVC track lasting 5,000,000 µs (5 s) with Robolectric's
        // ShadowMediaExtractor for that path, so a MediaExtractor opened on the file finds a video
        // track.
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 320, 240);
        format.setLong(MediaFormat.KEY_DURATION, 5_000_000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(activity.movieFile.getPath()), format, video);
        // Calls the save callback as CameraX would. The OutputFileResults is empty, so the
        // activity has to rely on movieFile.
        new VideoSaveCallback(activity).onVideoSaved(new VideoCapture.OutputFileResults());
    }

    @Test
    public void aRecordingWithEnoughStepsIsUploadedAndPendingGoesBackToTheCaller() throws Exception {
        KneeActivity activity = startReady();
        // The model file was downloaded into the app's files directory during setup.
        assertTrue(new File(activity.getFilesDir(), "EnJDE.tflite").isFile());
        // The configuration request names the part JOINT.
        assertEquals("JOINT", support.server.last("/sdk/v1/diagnosis/conf").fields.get("part"));

        landscape(activity);
        activity.onRecordClick(activity.movieCaptureButtion);
        idle();
        assertTrue(activity.captureStart);
        assertEquals(View.VISIBLE, activity.pauseParentView.getVisibility());

        // Seven accepted detections, one more than the six that the short-recording test shows are
        // not uploaded.
        recordingSaved(activity, 7, "a recorded walk".getBytes());
        assertTrue(await(activity::isFinishing));

        SdkServer.Received upload = support.server.last("/sdk/v1/diagnosis/dog-joint");
        // The pretestResults form field carries all seven entries as a JSON array.
        assertEquals(7, new JSONArray(upload.fields.get("pretestResults")).length());
        // The video part is named after the direction with ".mp4" added: "LTOR" becomes
        // "LTOR.mp4".
        assertTrue(upload.files.containsKey("LTOR.mp4"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The upload only hands back PENDING, with RESULT_OK.
        assertEquals("PENDING", new JSONObject(shadowOf(activity).getResultIntent().getStringExtra("result")).getString("status"));
    }

    @Test
    public void aMissingLicenceKeyFinishes() throws Exception {
        // Shared check from CheckTestSupport, given the field name clientKeySecret for this
        // activity.
        support.assertMissingKeyFinishes(KneeActivity.class, "clientKeySecret");
    }

    @Test
    public void calcAngleFoldsEachQuadrant() {
        // The angle does not depend on which way x runs. The points (1,1) and (-1,1) both give 45
        // degrees, (1,-1) and (-1,-1) both give -45, and (-1,0) gives 0 rather than 180.
        assertEquals(45, KneeActivity.calcAngle(0, 0, 1, 1), 1e-9);
        assertEquals(45, KneeActivity.calcAngle(0, 0, -1, 1), 1e-9);
        assertEquals(-45, KneeActivity.calcAngle(0, 0, -1, -1), 1e-9);
        assertEquals(-45, KneeActivity.calcAngle(0, 0, 1, -1), 1e-9);
        assertEquals(0, KneeActivity.calcAngle(0, 0, -1, 0), 1e-9);
    }

    @Test
    public void compareByConfidencePutsTheMostConfidentFirst() {
        List<Recognition> list = new ArrayList<>(List.of(new Recognition("0", "0", 0.3f, new RectF()),
                new Recognition("1", "0", 0.9f, new RectF()), new Recognition("2", "1", 0.5f, new RectF())));
        // Sorting is by confidence, highest first: 0.9, then 0.5, then 0.3. The differing labels
        // do not change the order.
        list.sort(KneeActivity::compareByConfidence);
        assertEquals("1", list.get(0).id);
        assertEquals("0", list.get(2).id);
    }

    @Test
    public void recordWaitsForLandscapeAndAShortRecordingIsNotUploaded() throws Exception {
        KneeActivity activity = startReady();
        activity.onRecordClick(activity.movieCaptureButtion);
        // Before the screen is in landscape, a record click starts nothing.
        assertFalse(activity.captureStart);

        landscape(activity);
        activity.onRecordClick(activity.movieCaptureButtion);
        recordingSaved(activity, 6, "a short walk".getBytes());
        // The condition is never true, so this always waits the full 1500 ms and gives a wrongly
        // sent upload time to reach the server.
        await(() -> false, 1500);
        // last returns null when no request reached that path.
        assertNull(support.server.last("/sdk/v1/diagnosis/dog-joint"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anUnusableVideoOrAnUnreadableReplyShowsTheDialogAndTheCompletionPopup() throws Exception {
        KneeActivity activity = startReady();
        landscape(activity);
        activity.onRecordClick(activity.movieCaptureButtion);
        // An empty byte array gives a track with no data. The activity answers with the
        // diag_error2 dialog and the completion popup instead of uploading.
        recordingSaved(activity, 7, new byte[0]);

        assertTrue(await(() -> activity.complatePopup.getVisibility() == View.VISIBLE));
        assertEquals(activity.getString(R.string.diag_error2), dialogMessage());
        assertEquals(View.GONE, activity.loadingParentView.getVisibility());
        assertFalse(activity.isFinishing());

        // Resets the dialog, popup and loading view, so the assertions below show that the reply
        // callback set them again.
        dialog().dismiss();
        activity.complatePopup.setVisibility(View.GONE);
        activity.loadingParentView.setVisibility(View.VISIBLE);
        // A 502 reply whose body is HTML, not JSON. The body is created with a null media type.
        Response reply = new Response.Builder().request(new Request.Builder().url(support.server.url()).build())
                .protocol(Protocol.HTTP_1_1).code(502).message("Bad Gateway")
                .body(ResponseBody.create("<html>status: bad gateway</html>", null)).build();
        // The reply goes straight to onResponse with no call object. It ends in the same dialog,
        // hidden loading view and visible popup as the unusable video.
        new KneeResponseCallback(activity).onResponse(null, reply);
        idle();
        assertEquals(activity.getString(R.string.diag_error2), dialogMessage());
        assertEquals(View.GONE, activity.loadingParentView.getVisibility());
        assertEquals(View.VISIBLE, activity.complatePopup.getVisibility());
    }

    @Test
    public void aModelListThatCannotBeReadShowsTheNetworkDialog() throws Exception {
        KneeActivity activity = startReady();
        // The licence refusal's dialog goes first.
        assertTrue(await(() -> dialog() != null));
        dialog().dismiss();
        // A model list whose status is ERROR brings up the network_error_tt dialog.
        new ModelListCallback(activity).parseModelList("{\"status\":\"ERROR\"}");
        idle();
        assertEquals(activity.getString(R.string.network_error_tt), dialogMessage());
    }

    @Test
    public void leavingTheScreenStopsItsOrientationListener() throws Exception {
        // Adds an accelerometer to the shadow sensor manager, so the activity's orientation
        // listener has a sensor to register on. Exactly one listener is then counted.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActivityController<KneeActivity> controller = Robolectric.buildActivity(KneeActivity.class, support.intent(KneeActivity.class, "DOG")).setup();
        assertTrue(await(() -> controller.get().initialized));
        assertEquals(1, shadowOf(sensors).getListeners().size());

        // Pausing, stopping and destroying removes that listener.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void closeDuringARecordingOffersTheGuideFirst() throws Exception {
        KneeActivity activity = startReady();
        landscape(activity);
        activity.onRecordClick(activity.movieCaptureButtion);

        // While recording, the first close only shows memo_btn and leaves the screen open. The
        // second close finishes it.
        activity.close.performClick();
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.memo_btn.getVisibility());
        activity.close.performClick();
        assertTrue(activity.isFinishing());
    }
}
