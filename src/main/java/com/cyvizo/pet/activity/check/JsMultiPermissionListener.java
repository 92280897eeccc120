/*
 * Reports a permission dialog's outcome to the page on the UI thread. Result 0 sends micGranted
 * and result 1 sends storageGranted to jsCallbackName; any other result sends nothing.
 */
package com.cyvizo.pet.activity.check;

import app.dialog.DialogCallback;

public final class JsMultiPermissionListener implements DialogCallback {

    public final ReactGuidInfoActivity activity;

    public JsMultiPermissionListener(final ReactGuidInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(final int permissionOK) {

        if (0 == permissionOK) {

            // The flag is read when the posted lambda runs, not when onResult is called.
            activity.runOnUiThread(() -> activity.callJsWithBoolean(activity.jsCallbackName, activity.micGranted));

        } else if (1 == permissionOK) {

            activity.runOnUiThread(() -> activity.callJsWithBoolean(activity.jsCallbackName, activity.storageGranted));

        }

    }

}
