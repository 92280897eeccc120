package androidx.camera.core;

import java.io.File;
import java.util.concurrent.Executor;

/**
 * Stand-in for CameraX's former VideoCapture use case, which no CameraX served here has. A device
 * would record into the output file; this records nothing, and stopping a recording reports that
 * no camera gave a video.
 */
public final class VideoCapture extends UseCase {
    public static final int ERROR_CAMERA_CLOSED = 5;

    public final int frameRate;
    public Executor executor;
    public OnVideoSavedCallback callback;

    VideoCapture(int frameRate) {
        super(null);
        this.frameRate = frameRate;
    }

    public void startRecording(OutputFileOptions options, Executor executor, OnVideoSavedCallback callback) {
        this.executor = executor;
        this.callback = callback;
    }

    /**
     * Unlike CameraX's VideoCapture, which writes the file and calls onVideoSaved, this always
     * reports onError.
     */
    public void stopRecording() {
        OnVideoSavedCallback done = callback;
        callback = null;
        if (done != null) {
            executor.execute(() -> done.onError(ERROR_CAMERA_CLOSED, "No camera recorded a video", null));
        }
    }

    @Override
    public androidx.camera.core.impl.UseCaseConfig<?> getDefaultConfig(boolean applyDefaultConfig,
            androidx.camera.core.impl.UseCaseConfigFactory factory) {
        return null;
    }

    @Override
    public androidx.camera.core.impl.UseCaseConfig.Builder<?, ?, ?> getUseCaseConfigBuilder(
            androidx.camera.core.impl.Config config) {
        return null;
    }

    public static final class Builder {
        public int frameRate = 30;

        public Builder setVideoFrameRate(int frameRate) {
            this.frameRate = frameRate;
            return this;
        }

        public VideoCapture build() {
            return new VideoCapture(frameRate);
        }
    }

    public static final class OutputFileOptions {
        public final File file;

        OutputFileOptions(File file) {
            this.file = file;
        }

        public static final class Builder {
            public final File file;

            public Builder(File file) {
                this.file = file;
            }

            public OutputFileOptions build() {
                return new OutputFileOptions(file);
            }
        }
    }

    public static final class OutputFileResults {
    }

    public interface OnVideoSavedCallback {
        void onVideoSaved(OutputFileResults outputFileResults);

        void onError(int videoCaptureError, String message, Throwable cause);
    }
}
