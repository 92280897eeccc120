/*
 * Sends form-encoded POSTs asynchronously on one shared OkHttpClient; enqueue returns at once and
 * ErrorCheckingCallback later reports success, HTTP error or IO failure on an OkHttp worker
 * thread.
 */
package app.network;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class FormPostClient {
    public final OkHttpClient client;

    public FormPostClient() {
        client = new OkHttpClient();
    }

    public void post(String url, FormBody formBody, ResponseCallback callback) {
        Request request = new Request.Builder()
                .post(formBody)
                .url(url)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new ErrorCheckingCallback(callback));
    }
}
