/*
 * Adapts OkHttp's Callback to ResponseCallback: IO failures reach onFailure, 2xx bodies reach
 * onSuccess as text, and other statuses call onError with no details.
 */
package app.network;

import java.io.IOException;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class ErrorCheckingCallback implements Callback {

    public final ResponseCallback callback;

    public ErrorCheckingCallback(ResponseCallback responseCallback) {
        this.callback = responseCallback;
    }


    @Override
    public void onFailure(Call call, IOException e) {
        callback.onFailure(e);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (!response.isSuccessful()) {
            // Reading the body with string() consumes and closes it, so the connection is released
            // in this branch too.
            String errorBody = Objects.requireNonNull(response.body()).string();
            callback.onError();
        } else {
            String responseData = Objects.requireNonNull(response.body()).string();
            callback.onSuccess(responseData);
        }
    }
}
