/*
 * Adapts OkHttp's Callback to ResponseCallback; transport failures pass their IOException straight
 * to onFailure.
 */
package app.network;

import java.io.IOException;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Forwards success bodies as strings; a non-2xx response is closed and reported to onError.
 */
public final class StringCallback implements Callback {
    public final ResponseCallback callback;


    public StringCallback(ResponseCallback responseCallback) {
        callback = responseCallback;
    }


    @Override
    public void onFailure(Call call, IOException e) {
        callback.onFailure(e);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (response.isSuccessful()) {
            // string() buffers the whole body in memory and closes it afterwards, so no explicit
            // close is needed here.
            String responseData = Objects.requireNonNull(response.body()).string();
            callback.onSuccess(responseData);
        } else {
            // The unread body must be closed here to release the connection.
            response.close();
            callback.onError();
        }
    }
}
