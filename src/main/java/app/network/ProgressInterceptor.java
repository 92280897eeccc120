/*
 * Replaces each response's body with a ProgressResponseBody that reports to the download task's
 * ProgressDispatcher, so reading the body drives progress callbacks.
 */
package app.network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class ProgressInterceptor implements Interceptor {

    public final FileDownloadTask task;


    public ProgressInterceptor(FileDownloadTask task) {
        this.task = task;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // proceed runs the rest of the chain; only the body is wrapped afterwards, leaving status
        // and headers as they were.
        Response originalResponse = chain.proceed(request);

        // Wrap the response body with progress monitoring
        return originalResponse.newBuilder()
                .body(new ProgressResponseBody(originalResponse.body(), task.progressCallback))
                .build();
    }
}
