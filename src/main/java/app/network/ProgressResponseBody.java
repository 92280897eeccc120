/*
 * Wraps a ResponseBody so reads go through a ProgressForwardingSource; type and length are the
 * delegate's, and source() hands out one cached buffered stream.
 */
package app.network;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.Okio;

public final class ProgressResponseBody extends ResponseBody {
    public final ResponseBody delegate;
    public final DownloadProgressListener listener;
    public BufferedSource bufferedSource;


    public ProgressResponseBody(ResponseBody responseBody, ProgressDispatcher progressListener) {
        delegate = responseBody;
        listener = progressListener;
    }


    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() {
        return delegate.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Cached so repeated calls share one count and one underlying source; a new wrapper each
        // time would restart the count at zero.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(new ProgressForwardingSource(this, delegate.source()));
        }
        return bufferedSource;
    }
}
