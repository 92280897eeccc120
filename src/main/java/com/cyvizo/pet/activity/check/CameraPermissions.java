/*
 * Picks the runtime permissions the camera screens request. The choice is made once, when the
 * class loads, from the device's Android API level.
 */
package com.cyvizo.pet.activity.check;

import android.os.Build;

public abstract class CameraPermissions {

    public static String[] permissions;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions = new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO};
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            // API 28 and below also need WRITE_EXTERNAL_STORAGE. API 29 to 32 fall to the else
            // branch and, like 33 and up, get camera and microphone only.
            permissions = new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        } else {
            permissions = new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO};
        }
    }
}
