/*
 * Wraps a RequestBody for upload progress: type and length come from the delegate, while writing
 * passes through a ProgressSink that reports bytes written to the UploadProgressListener.
 */
package app.network;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.Okio;

public final class ProgressRequestBody extends RequestBody {

    public final UploadProgressListener listener;

    public final RequestBody delegate;


    public ProgressRequestBody(RequestBody delegate, UploadProgressListener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }


    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() {
        long result;
        try {
            result = delegate.contentLength();
        } catch (IOException e) {
            e.printStackTrace();
            // -1 tells OkHttp the length is unknown.
            result = -1L;
        }
        return result;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        ProgressSink ps = new ProgressSink(this, sink);
        BufferedSink bs = Okio.buffer(ps);
        delegate.writeTo(bs);
        // Without this flush, bytes still held in the buffer would never reach the sink or be
        // counted.
        bs.flush();
    }
}
