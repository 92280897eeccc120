package app.network;

import callback.DownloadCallback;

public final class ProgressDispatcher implements DownloadProgressListener {

    public final FileDownloadTask task;


    public ProgressDispatcher(FileDownloadTask task) {
        this.task = task;
    }

    @Override
    public void onProgress(long bytesRead, long contentLength) {
        // Compute progress
        float progress = (bytesRead * 100f) / contentLength;
        // Post to the main thread; the callback is not given the progress value
        FileDownloadTask t = task;
        DownloadCallback l = t.listener;
        if (l != null) {
            // Posted to the main looper.
            t.handler.post(() -> l.getClass());
        }
    }
}
