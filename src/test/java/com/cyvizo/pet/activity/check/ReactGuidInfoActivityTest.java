/*
 * Robolectric tests for ReactGuidInfoActivity, which loads a guide page into a WebView and talks
 * back to it with JavaScript URLs. The page calls WebViewJsBridge methods with the name of a
 * function. After an activity result, a permission check or a dialog choice, the activity loads
 * "javascript:name(true)" or "javascript:name(false)", and lastScript reads that back.
 * GuidWebViewClient decides which links the web view loads itself and which it hands to another
 * app or to the store.
 */
package com.cyvizo.pet.activity.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebResourceRequest;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReactGuidInfoActivityTest {
    private ReactGuidInfoActivity activity;

    @Before
    public void setUp() {
        // The isSkin extra set to true selects the skin guide page asserted in the first test.
        activity = Robolectric.buildActivity(ReactGuidInfoActivity.class,
                new Intent().putExtra("isSkin", true)).setup().get();
    }

    private String lastScript() {
        // Runs posted main-thread work first, so a script queued by a callback has been loaded
        // before the last URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    private void clickDialogButton(int which) {
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the most recent dialog as an androidx AlertDialog. The test fails here if it isn't
        // showing.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(which).performClick();
    }

    @Test
    public void loadsThePageWithItsHeadersAndHandsBackAndResultsToIt() {
        assertEquals("https://dev-web.vetguide.example/react/vet/guide/skin", shadowOf(activity.webView).getLastLoadedUrl());
        Map<String, String> headers = shadowOf(activity.webView).getLastAdditionalHttpHeaders();
        // The page request carries the OS, version "70" and the screen width as extra headers.
        assertEquals("ANDROID", headers.get("TT-OS"));
        assertEquals("70", headers.get("TT-Version"));
        assertEquals(String.valueOf(activity.screenWidth), headers.get("TT-Device-Size"));

        // Back is handed to the page as backKeyEvent() instead of closing the activity.
        activity.onBackPressed();
        assertEquals("javascript:backKeyEvent()", lastScript());
        assertFalse(activity.isFinishing());

        // The page names the function that gets the gallery's or the camera's answer.
        WebViewJsBridge bridge = new WebViewJsBridge(activity);
        bridge.openGallery("onGallery");
        // Request code 2010 answers the gallery and 2080 the camera. RESULT_OK becomes true and
        // RESULT_CANCELED false. A null data intent is enough for either.
        activity.onActivityResult(2010, Activity.RESULT_OK, null);
        assertEquals("javascript:onGallery(true)", lastScript());
        bridge.openCamera("onPhoto");
        activity.onActivityResult(2080, Activity.RESULT_CANCELED, null);
        assertEquals("javascript:onPhoto(false)", lastScript());
        activity.onActivityResult(2080, Activity.RESULT_OK, null);
        assertEquals("javascript:onPhoto(true)", lastScript());
    }

    @Test
    public void cameraRequestAnswersAtOnceWhenGrantedElseThroughTheGuide() {
        WebViewJsBridge bridge = new WebViewJsBridge(activity);
        // Without the CAMERA permission a dialog comes first. After its positive button, the
        // callback still receives false.
        bridge.requestCameraPermission("onCamera");
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("javascript:onCamera(false)", lastScript());

        // Once CAMERA is granted, the request answers true at once with no dialog.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        bridge.requestCameraPermission("onCamera2");
        assertEquals("javascript:onCamera2(true)", lastScript());

        bridge.openCamera("onPhoto");
        // openCamera starts an ACTION_IMAGE_CAPTURE activity for a result.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.getAction());
    }

    @Test
    public void micAndStorageRequestAnswersEachGrantByTheChoice() {
        WebViewJsBridge bridge = new WebViewJsBridge(activity);
        bridge.requestMicAndStoragePermission("onMedia");
        // The microphone choice reports 0, the storage choice 1.
        clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("javascript:onMedia(false)", lastScript());

        // The same request shows the dialog again. This time the positive choice is taken and the
        // callback receives true.
        bridge.requestMicAndStoragePermission("onMedia");
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("javascript:onMedia(true)", lastScript());
    }

    private boolean open(GuidWebViewClient client, String url) {
        // A minimal main-frame GET with a user gesture and no headers, enough for
        // shouldOverrideUrlLoading.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
        // True means the client handled the URL outside the web view. False means the web view
        // loads it.
        return client.shouldOverrideUrlLoading(activity.webView, request);
    }

    @Test
    public void linksToMissingAppsAndTheStoreOpenTheStorePage() {
        // With checkActivities on, starting an activity that nothing resolves throws instead of
        // being recorded.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        GuidWebViewClient client = new GuidWebViewClient(activity);
        // With nothing to open it outside, the web view opens the link itself.
        assertFalse(open(client, "https://www.instagram.com/example"));

        // Then only a browser is installed: it opens https pages.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        // The filter matches VIEW intents for https data with the default category, so the browser
        // resolves store web pages and nothing else.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, filter);

        assertTrue(open(client, "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end"));
        assertEquals("https://play.google.com/store/apps/details?id=com.example.scanner",
                shadowOf(activity).getNextStartedActivity().getDataString());

        assertTrue(open(client, "market://details?id=com.example.app"));
        assertEquals("https://play.google.com/store/apps/details?id=com.example.app",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // Guide pages on the guide host stay in the web view.
        assertFalse(open(client, "https://dev-web.vetguide.example/react/vet/guide/eye"));
    }
}
