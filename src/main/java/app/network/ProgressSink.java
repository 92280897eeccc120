/*
 * Forwards each upload write to the real sink, then reports the running byte total and the body's
 * length, possibly -1, to the body's listener.
 */
package app.network;

import java.io.IOException;

import okio.Buffer;
import okio.ForwardingSink;
import okio.Sink;

public final class ProgressSink extends ForwardingSink {

    public final ProgressRequestBody body;

    public long bytesWritten = 0;


    public ProgressSink(ProgressRequestBody body, Sink delegate) {
        super(delegate);
        this.body = body;
    }


    @Override
    public void write(Buffer source, long byteCount) throws IOException {
        super.write(source, byteCount);
        bytesWritten += byteCount;
        // The listener must not be null.
        body.listener.onProgress(bytesWritten, body.contentLength());
    }

}
