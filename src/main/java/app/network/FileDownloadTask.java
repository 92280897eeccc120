/*
 * Downloads one URL into the app's internal files directory and reports true or false, both as the
 * return value and through the listener on the main thread. A fresh OkHttpClient per call carries
 * a ProgressInterceptor, so the body read here flows through ProgressResponseBody and
 * ProgressForwardingSource to the ProgressDispatcher built in the constructor.
 */
package app.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;
import java.util.concurrent.Callable;

import callback.DownloadCallback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import app.util.AnimationActivity;

public final class FileDownloadTask implements Callable<Boolean> {

    public final ProgressDispatcher progressCallback;
    public final Context context;
    public final String url;
    public final String fileName;
    public final DownloadCallback listener;
    public final Handler handler;

    public FileDownloadTask(AnimationActivity context, String url, String fileName, DownloadCallback listener) {
        this.context = context;
        this.listener = listener;
        this.url = url;
        this.fileName = fileName;
        this.progressCallback = new ProgressDispatcher(this);
        // Bound to the main looper, so listener callbacks run on the UI thread whatever thread
        // call() runs on.
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public Boolean call() {
        boolean result = false;

        // Built per call; as a network interceptor, ProgressInterceptor wraps each network
        // response body before it comes back here.
        OkHttpClient client = new OkHttpClient.Builder()
                .addNetworkInterceptor(new ProgressInterceptor(this))
                .build();

        Request request = new Request.Builder()
                .addHeader("TT-Service", "HOSPITAL_US")
                .url(url)
                .build();


        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                Log.e("DownloadFileTask", "Failed to download file: " + response);
                // The listener hears of an unsuccessful response as false too.
                result = false;
            } else {
                // FileOutputStream truncates an existing file of the same name, so a download
                // replaces it.
                File file = new File(context.getFilesDir(), fileName);

                InputStream inputStream = Objects.requireNonNull(response.body()).byteStream();
                // The file is closed also if read or write throws; the response closes the input.
                try (OutputStream outputStream = new FileOutputStream(file)) {
                    byte[] buffer = new byte[4096];
                    int count;
                    // read returns up to 4096 bytes, or -1 at the end; a 10000-byte body may
                    // arrive as 4096, 4096 and 1808, each written with its exact count.
                    while ((count = inputStream.read (buffer)) != -1) {
                        outputStream.write(buffer, 0, count);
                    }
                    inputStream.close();
                    outputStream.flush();
                    outputStream.close();
                    result = true;
                }
            }
        } catch (IOException e) {
            Log.e("DownloadFileTask", "Error while downloading and saving file: ", e);
            result = false;
        }
        // A copy is needed because the lambda can capture only an effectively final local, and
        // result is reassigned above.
        boolean saved = result;

        // Reached on success, an unsuccessful response or IOException, so the listener always
        // sees true or false.
        handler.post(() -> {
            // 执行回调操作
            if (listener != null) listener.onResult(saved);
        });

        return result;
    }
}
