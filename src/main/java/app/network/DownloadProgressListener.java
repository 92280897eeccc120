/*
 * One-method callback taking the bytes read so far and the content length.
 */
package app.network;

public interface DownloadProgressListener {
    void onProgress(long bytesRead, long contentLength);
}
