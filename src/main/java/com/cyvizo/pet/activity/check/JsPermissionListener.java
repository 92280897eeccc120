/*
 * Sends cameraGranted to the page's jsCallbackName on the UI thread when the dialog returns 0; any
 * other result sends nothing.
 */
package com.cyvizo.pet.activity.check;

import app.dialog.DialogCallback;

public final class JsPermissionListener implements DialogCallback {

    public final ReactGuidInfoActivity activity;

    public JsPermissionListener(final ReactGuidInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(final int permissionOK) {

        if (0 == permissionOK) {

            activity.runOnUiThread(() -> activity.callJsWithBoolean(activity.jsCallbackName, activity.cameraGranted));

        }

    }

}
