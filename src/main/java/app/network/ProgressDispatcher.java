package app.network;

import callback.DownloadCallback;

public final class ProgressDispatcher implements DownloadProgressListener {

    public final FileDownloadTask task;


    public ProgressDispatcher(FileDownloadTask task) {
        this.task = task;
    }

    @Override
    public void onProgress(long bytesRead, long contentLength) {
        // Post to the main thread; the callback is not given the progress value
        DownloadCallback l = task.listener;
        if (l != null) {
            // Posted to the main looper.
            task.handler.post(() -> l.getClass());
        }
    }
}
