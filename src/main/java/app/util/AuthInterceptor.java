/*
 * OkHttp interceptor that sends each request on unchanged and, when the reply is 401 or 503,
 * finishes the given activity; the response still goes back to the caller either way.
 */
package app.util;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class AuthInterceptor implements Interceptor {

  public final AnimationActivity activity;

  public AuthInterceptor(AnimationActivity activity) {
    this.activity = activity;
  }

  @NonNull
  @Override
  public final Response intercept(Chain chain) throws IOException {

    Request request = chain.request();

    Response response = chain.proceed(request);

    if (response.code() == 503 || response.code() == 401) {
      activity.finish();
    }
    return response;
  }
}
