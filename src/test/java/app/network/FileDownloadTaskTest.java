/*
 * Runs FileDownloadTask and the form-post client against a local SdkServer on a free port, under
 * Robolectric. Each test builds a Host activity to give the task a Context with a files directory.
 * call() runs the download on the test thread and returns whether it worked, while the result
 * callback is posted to the main looper and arrives only once that looper is idled. The last test
 * uses the asynchronous network callbacks and waits on a latch instead.
 */
package app.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cyvizo.pet.stub.SdkServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.util.AnimationActivity;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class FileDownloadTaskTest {

    /**
     * Empty subclass so that Robolectric can build a concrete AnimationActivity to serve as the
     * task's Context.
     */
    public static class Host extends AnimationActivity {
    }

    private SdkServer server;
    private Host activity;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the server take any free port. server.url() then gives the base that every
        // request URL in these tests is built on.
        server = new SdkServer(0);
        activity = Robolectric.buildActivity(Host.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void downloadsAModelIntoFilesDirAndReportsOnTheMainLooper() throws Exception {
        List<Boolean> results = new ArrayList<>();
        FileDownloadTask task = new FileDownloadTask(activity, server.url() + "/sdk/v1/models/tooth_detect.tflite",
                "EnDTDT.tflite", results::add);

        // call() has already returned true while the list is still empty, because the report is
        // only posted to the main looper and runs when that looper is idled.
        assertTrue(task.call());
        assertTrue(results.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(true), results);
        File file = new File(activity.getFilesDir(), "EnDTDT.tflite");
        // The saved file is named by the constructor's second argument, not by the URL's last
        // segment. Its content must equal the server's body byte for byte.
        assertArrayEquals("placeholder model tooth_detect.tflite".getBytes(), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void reportsFalseWhenTheServerRefusesOrIsGone() {
        List<Boolean> results = new ArrayList<>();
        // First a path the server does not serve, then a valid path after the server has stopped.
        // Both calls must return false, and each one adds a single false report, so the list ends
        // at two.
        assertFalse(new FileDownloadTask(activity, server.url() + "/sdk/v1/missing.tflite", "EnDTDT.tflite", results::add).call());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(false), results);

        String url = server.url() + "/sdk/v1/models/tooth_detect.tflite";
        server.stop();
        assertFalse(new FileDownloadTask(activity, url, "EnDTDT.tflite", results::add).call());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(false, false), results);
    }

    @Test
    public void theLicenceServerRefusesATokenRequest() throws InterruptedException {
        // The count is two because the refusal must reach onError from both the FormPostClient
        // post and the plain OkHttp call wrapped in StringCallback. onSuccess and onFailure do
        // nothing, so a success or a transport failure leaves the latch short.
        CountDownLatch refused = new CountDownLatch(2);
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess(String responseData) {
            }

            @Override
            public void onError() {
                refused.countDown();
            }

            @Override
            public void onFailure(IOException e) {
            }
        };
        new FormPostClient().post(server.url() + "/sdk/v1/token",
                new FormBody.Builder().add("clientKeyId", "id").add("clientKeySecret", "secret").add("clientToken", "t").build(),
                callback);
        // StringCallback hands the refusal on too.
        new OkHttpClient().newCall(new Request.Builder().url(server.url() + "/sdk/v1/token/refresh").build())
                .enqueue(new StringCallback(callback));
        // await returns false after ten seconds without both refusals, and the assertion then
        // fails.
        assertTrue(refused.await(10, TimeUnit.SECONDS));
        // server.last gives the most recent request on that path, and its parsed form fields show
        // that the key id was actually sent.
        assertEquals("id", server.last("/sdk/v1/token").fields.get("clientKeyId"));
    }
}
