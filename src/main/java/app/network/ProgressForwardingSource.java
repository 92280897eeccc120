/*
 * Counts bytes pulled through a response body's source and, after each read, reports the running
 * total and the declared length to the body's listener.
 */
package app.network;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;

public final class ProgressForwardingSource extends ForwardingSource {

    public final ProgressResponseBody body;

    public long bytesRead = 0;

    public ProgressForwardingSource(ProgressResponseBody body, BufferedSource delegate) {
        super(delegate);
        this.body = body;
    }

    @Override
    public long read(Buffer sink, long byteCount) throws IOException {
        long b = super.read(sink, byteCount);
        // Increment the total bytes read so far
        bytesRead += (b != -1) ? b : 0;
        // Notify progress listener if available
        DownloadProgressListener l = body.listener;
        if (l != null) {
            // Also reported on the final -1 read, with the total unchanged; contentLength is -1
            // when the length is unknown.
            l.onProgress(bytesRead, body.delegate.contentLength());
        }
        return b;
    }
}
