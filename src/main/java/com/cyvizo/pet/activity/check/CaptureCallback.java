package com.cyvizo.pet.activity.check;

import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;

import java.io.File;

/**
 * Takes a saved skin photo: it becomes the current part's file skin/<part>.png, the part is
 * marked done, the focus frame's square is mapped onto the photo as the crop box, and the menus
 * advance as the selection confirm does. Runs on the capture thread.
 */
public final class CaptureCallback implements ImageCapture.OnImageSavedCallback {
    public final SkinCameraActivity activity;

    public CaptureCallback(SkinCameraActivity cameraActivity) {
        activity = cameraActivity;
    }

    @Override
    public void onImageSaved(@NonNull ImageCapture.OutputFileResults outputFileResults) {
        File saved = activity.capturedFile;
        // The temporary file is named after its part: ear, belly, foot or etc.
        String part = saved.getName().replaceAll("[0-9]*\\.png$", "").replaceAll("[^a-z]", "");
        File target = new File(saved.getParentFile(), part + ".png");
        // File.renameTo may fail when the target exists, so the part's earlier photo is removed
        // first.
        target.delete();
        saved.renameTo(target);
        // This reads the renamed file, so it must follow the rename.
        setCropBox(target);
        // The done flags and menus are view state, so they change on the main thread.
        activity.runOnUiThread(() -> {
            switch (part) {
                case "ear":
                    activity.earDone = true;
                    break;
                case "belly":
                    activity.bellyDone = true;
                    break;
                case "foot":
                    activity.footDone = true;
                    break;
                // Any name other than ear, belly or foot counts as etc.
                default:
                    activity.etcDone = true;
                    break;
            }
            activity.applySkinSelection();
        });
    }

    /**
     * The preview fills the container, centred and cropped, so one scale maps the frame (in
     * container pixels) onto the photo.
     */
    public void setCropBox(File photo) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the size is read; no pixels are decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo.getPath(), options);
        // outWidth is not positive when the file cannot be read as an image. If the file or the
        // container size is unknown, the crop box keeps its former values.
        if (options.outWidth <= 0 || activity.containerWidth <= 0 || activity.containerHeight <= 0) {
            return;
        }
        // The larger ratio is the fill scale. For example, a 3000x4000 photo in a 1080x1920
        // container gives max(0.36, 0.48) = 0.48. Scaled, it is 1440x1920, so offsetX is 180 and
        // offsetY is 0.
        float scale = Math.max((float) activity.containerWidth / options.outWidth, (float) activity.containerHeight / options.outHeight);
        float offsetX = (options.outWidth * scale - activity.containerWidth) / 2;
        float offsetY = (options.outHeight * scale - activity.containerHeight) / 2;
        // Continuing the example, frameLeft 200 gives round((200 + 180) / 0.48) = 792 photo
        // pixels.
        activity.cropLeft = Math.round((activity.frameLeft + offsetX) / scale);
        activity.cropTop = Math.round((activity.frameTop + offsetY) / scale);
        activity.cropRight = activity.cropLeft + Math.round((activity.frameRight - activity.frameLeft) / scale);
    }

    @Override
    public void onError(@NonNull ImageCaptureException exception) {
        // On a failed capture the temporary file is removed and the lock is released, so another
        // capture can be taken.
        activity.capturedFile.delete();
        activity.runOnUiThread(() -> activity.captureLocked = false);
    }
}
