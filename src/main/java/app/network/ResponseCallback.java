/*
 * Receives a request's outcome: body text, a bare error signal, or an IOException.
 */
package app.network;

import java.io.IOException;

public interface ResponseCallback {
    void onSuccess(String responseData);
    void onError();
    void onFailure(IOException e);
}
