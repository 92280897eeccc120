/*
 * Lets JavaScript in the guide page ask for camera, microphone and storage permissions and open
 * the camera or gallery. The permission methods run on the UI thread. They save the callback name
 * and the grant flags on the activity, then either answer the page at once with true or show a
 * guide dialog whose listener, held by the activity, finishes the job. openCamera and openGallery
 * save their callback names on the activity and start an activity for result under their own
 * request code.
 */
package com.cyvizo.pet.activity.check;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.MediaStore;
import android.webkit.JavascriptInterface;

import androidx.core.content.ContextCompat;

import com.cyvizo.pet.R;

import app.dialog.DialogHelper;

/**
 * What the guide page calls as "JSBridge". Each permission request names the page function that
 * gets the answer; a missing grant is explained in a guide dialog whose choice answers the page.
 */
public final class WebViewJsBridge {
    /**
     * Holds all state shared with the page: callback names, grant flags and the dialog listeners.
     */
    public final ReactGuidInfoActivity activity;

    public WebViewJsBridge(ReactGuidInfoActivity activity) {
        this.activity = activity;
    }

    /**
     * True only when the check returns PERMISSION_GRANTED.
     */
    public boolean granted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @JavascriptInterface
    public void requestCameraPermission(String callbackName) {
        // WebView calls JavascriptInterface methods on a background thread, so this work is posted
        // to the UI thread, where the dialog can be shown.
        activity.runOnUiThread(() -> {
            // Saved before the dialog opens so the dialog's listener knows which page function to
            // answer.
            activity.jsCallbackName = callbackName;
            activity.cameraGranted = granted(Manifest.permission.CAMERA);
            if (activity.cameraGranted) {
                activity.callJsWithBoolean(callbackName, true);
            } else {
                DialogHelper.showGuideDialog(activity, 1, activity.getString(R.string.permission_camera_title),
                        activity.getString(R.string.permission_camera_body), activity.getString(R.string.common_confirm),
                        null, activity.permissionListener);
            }
        });
    }

    /**
     * Storage needs a grant only up to API 28; later the app's own folders need none.
     */
    @JavascriptInterface
    public void requestMicAndStoragePermission(String callbackName) {
        activity.runOnUiThread(() -> {
            activity.jsCallbackName = callbackName;
            activity.micGranted = granted(Manifest.permission.RECORD_AUDIO);
            activity.storageGranted = Build.VERSION.SDK_INT > Build.VERSION_CODES.P
                    || granted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Both must hold: microphone granted but storage not (API 28 or lower) still opens the
            // dialog.
            if (activity.micGranted && activity.storageGranted) {
                activity.callJsWithBoolean(callbackName, true);
            } else {
                // Dialog type 2 gets two button texts, microphone and storage, and the
                // multi-permission listener instead of the single one.
                DialogHelper.showGuideDialog(activity, 2, activity.getString(R.string.permission_mic_storage_title),
                        activity.getString(R.string.permission_mic_storage_body), activity.getString(R.string.permission_mic),
                        activity.getString(R.string.permission_storage), activity.multiPermissionListener);
            }
        });
    }

    @JavascriptInterface
    public void openCamera(String callbackName) {
        // Saved before launching so the result for request code 2080 can be routed to this page
        // function.
        activity.cameraCallbackName = callbackName;
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 2080);
    }

    @JavascriptInterface
    public void openGallery(String callbackName) {
        // Saved before launching so the picked image, returned under request code 2010, can be
        // sent to this page function.
        activity.galleryCallbackName = callbackName;
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), 2010);
    }
}
