/*
 * Finishes a knee recording once the video file is saved. If more than 6 hits were counted, it
 * stores the pretest results, stops the countdown and resets the recording controls. It then trims
 * the saved movie into knee_movie2.mp4 and starts the upload with the loading overlay shown. With
 * 6 or fewer hits, nothing here changes.
 */
package com.cyvizo.pet.activity.check;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import androidx.camera.core.VideoCapture;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public final class VideoSaveCallback implements VideoCapture.OnVideoSavedCallback {

    public final KneeActivity activity;

    public VideoSaveCallback(final KneeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onVideoSaved(final VideoCapture.OutputFileResults outputFileResults) {

        // The check is strictly more than 6, so a count of exactly 6 takes no action.
        if (activity.hitCount > 6) {

            final String jdeResult = activity.pretestResults.toString();

            // MODE_PRIVATE overwrites "kneeData" on every save, so only the latest pretest
            // results are kept; the file is closed also when the write fails.
            try (FileOutputStream outputStream = activity.openFileOutput("kneeData", Context.MODE_PRIVATE)) {
                outputStream.write(jdeResult.getBytes());
                outputStream.close();
            } catch (final IOException e) {
                e.printStackTrace();
            }

            // Cancelling the countdown stops its onFinish from running the timeout reset after
            // this save.
            activity.progressCountDown.cancel();
            activity.setControlsVisible(false);

            activity.captureStart = false;

            activity.runOnUiThread(() -> {

                activity.lenzProgressbar.setPercentage(0);

                activity.pauseParentView.setVisibility(View.GONE);
                activity.movieCaptureButtion.setVisibility(View.VISIBLE);

                activity.guideText.setVisibility(View.INVISIBLE);

                activity.frontFrameView.setBackgroundColor(Color.parseColor("#33ff281b"));

            });

            // The trim writes into knee_movie2.mp4 in app storage. If it throws, the error is only
            // logged and the upload below still starts.
            final File movie = new File(activity.movieFile.getAbsolutePath());
            final File movie2 = new File(activity.getFilesDir(), "knee_movie2.mp4");

            try {
                KneeActivity.trimVideoTail(movie, movie2);
            } catch (final IOException e) {
                e.printStackTrace();
            }

            activity.runOnUiThread(() -> {
                try {

                    activity.loadingParentView.setVisibility(View.VISIBLE);
                    activity.uploadVideo();

                } catch (final UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            });

        }

    }

    @Override
    public void onError(int videoCaptureError, String message, Throwable cause) {
    }

}
