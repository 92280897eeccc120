package callback;

/**
 * Told on the main thread whether FileDownloadTask saved its file.
 */
public interface DownloadCallback {
    /**
     * false means FileDownloadTask did not save the file.
     */
    void onResult(boolean success);
}
