/*
 * Receives the bytes written so far and the total length, -1 if unknown.
 */
package app.network;

public interface UploadProgressListener {

    void onProgress(long bytesWritten, long contentLength);

}
