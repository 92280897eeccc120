/*
 * Shared fixture for the check-screen tests. Constructing it sets up Picasso and starts an
 * SdkServer on a free port; ttConf and intent build start extras that point a screen at that
 * server, and stop must run after each test. Static helpers store a token in shared preferences,
 * advance the main looper, poll a condition while background threads work, and read the latest
 * AlertDialog.
 */
package com.cyvizo.pet.activity.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.cyvizo.pet.stub.SdkServer;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What the check tests share: the SDK stand-in, the caller's start extras, a stored token (the
 * tests begin behind the licence check, as the token callback would leave things) and waiting for
 * the network while the main looper runs.
 */
public final class CheckTestSupport {
    public final SdkServer server;

    public CheckTestSupport() throws IOException {
        Robolectric.setupContentProvider(PicassoProvider.class);
        server = new SdkServer(0);
    }

    /**
     * service_host is this server's URL, and the client fields are fixed values.
     * assertMissingKeyFinishes nulls one key of this object.
     */
    public String ttConf() {
        return "{\"service_region\":\"US\",\"service_host\":\"" + server.url()
                + "\",\"clientId\":\"client\",\"clientKeyId\":\"key-id\",\"clientKeySecret\":\"secret\",\"clientKey\":\"key\"}";
    }

    /**
     * Every screen gets the same pet and user ids, with only the screen class and the pet type
     * varying.
     */
    public Intent intent(Class<? extends Activity> screen, String petType) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("ttConf", ttConf())
                .putExtra("petType", petType).putExtra("petName", "Coco").putExtra("petId", "pet-1")
                .putExtra("userId", "user-1");
    }

    /**
     * Starts the screen with a ttConf whose key is null: it must say so and finish.
     */
    public void assertMissingKeyFinishes(Class<? extends Activity> screen, String key) throws JSONException {
        // JSONObject.NULL keeps the key present with a JSON null rather than removing it.
        String conf = new JSONObject(ttConf()).put(key, JSONObject.NULL).toString();
        // Only create() runs, so the screen must show the toast and finish during onCreate itself.
        Activity activity = Robolectric.buildActivity(screen, intent(screen, "DOG").putExtra("ttConf", conf)).create().get();
        assertTrue(activity.isFinishing());
        assertEquals("The license key is missing", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The expiry is in epoch milliseconds; EyeCameraActivityTest passes the current time plus one
     * hour. apply() updates the in-memory preferences at once, so a screen started right
     * afterwards already sees the token.
     */
    public static void storeToken(long expiry) {
        RuntimeEnvironment.getApplication().getSharedPreferences("CyvizoHos", Context.MODE_PRIVATE).edit()
                .putString("access_token", "token-1").putString("refresh_token", "refresh-1")
                .putLong("AccessTokenExpirationTime", expiry).apply();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds or the time (ten seconds) has passed.
     */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        return await(condition, 10_000);
    }

    public static boolean await(BooleanSupplier condition, long millis) throws InterruptedException {
        // Each round advances the looper clock 100 ms and sleeps 20 ms of real time so OkHttp
        // threads can finish. The final check means a condition that becomes true on the last
        // round still returns true.
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    public static AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when the latest dialog is not an AlertDialog or has been dismissed, and
        // dialogMessage then returns null as well.
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    public static String dialogMessage() {
        AlertDialog dialog = dialog();
        return dialog == null ? null : ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    public void stop() {
        server.stop();
    }
}
