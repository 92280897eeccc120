/*
 * Hosts a web page in a WebView and connects it to native features. onCreate enables JavaScript,
 * installs GuidWebViewClient for link routing and exposes WebViewJsBridge to the page as JSBridge.
 * It then loads the page with headers describing the device, the app and the stored user session.
 * Results flow back to the page as javascript: URLs that call functions the page named. Permission
 * listeners use callJsWithBoolean, onActivityResult maps request codes to the gallery, camera or
 * pending callback, and the back key is forwarded to the page's backKeyEvent.
 */
package com.cyvizo.pet.activity.check;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.cyvizo.pet.R;
import com.cyvizo.pet.util.LibraryLottieView;
import com.airbnb.lottie.LottieAnimationView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.base.BaseActivity;

public class ReactGuidInfoActivity extends BaseActivity {

    public WebView webView;
    public String url;

    /**
     * The page functions that get the camera's and the gallery's result, named by the page as it
     * opens them; pendingCallbackName is a final empty string, so 1040 runs "javascript:()".
     */
    public final String pendingCallbackName = "";
    public String cameraCallbackName = "";
    public String galleryCallbackName = "";
    public String jsCallbackName = "";

    /**
     * These are the permission outcomes the listeners send to jsCallbackName; each defaults to
     * false.
     */
    public boolean cameraGranted, storageGranted, micGranted;

    public final JsPermissionListener permissionListener = new JsPermissionListener(this);
    public final JsMultiPermissionListener multiPermissionListener = new JsMultiPermissionListener(this);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_react);

        lottieView = (LibraryLottieView) findViewById(R.id.loadingview);
        RelativeLayout loadingParentView = findViewById(R.id.loadingparentview);
        // The empty click listener makes the loading overlay consume taps, so the views under it
        // don't receive them.
        loadingParentView.setOnClickListener(view -> { });

        boolean isSkin = getIntent().getBooleanExtra("isSkin", false);

        url = "https://dev-web.vetguide.example/react/vet/guide/skin";

        ((LottieAnimationView) lottieView).setAnimation("c_Loading2.json");
        ((LottieAnimationView) lottieView).setImageAssetsFolder("images");

        String language = Locale.getDefault().getLanguage();

        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // LOAD_NO_CACHE loads every resource from the network instead of the HTTP cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setUseWideViewPort(true);
        // A fixed text zoom of 100 keeps the page's text size independent of the system font
        // scale.
        webView.getSettings().setTextZoom(100);
        webView.setWebViewClient(new GuidWebViewClient(this));
        webView.addJavascriptInterface(new WebViewJsBridge(this), "JSBridge");

        Map<String, String> headers = new HashMap<>();
        headers.put("TT-OS", "ANDROID");
        headers.put("TT-OS-Version", String.valueOf(Build.VERSION.SDK_INT));
        headers.put("TT-Version", "70");
        // Session values come from shared preferences. A missing key sends an empty header value
        // rather than leaving the header out.
        headers.put("TT-Auth", activity.getSharedPreferences("CyvizoHos", Context.MODE_PRIVATE).getString("AccessToken", ""));
        headers.put("TT-Margin-Top", "0");
        headers.put("TT-Margin-Bottom", "0");
        headers.put("TT-Device-Size", String.valueOf(screenWidth));
        headers.put("TT-UserId", activity.getSharedPreferences("CyvizoHos", Context.MODE_PRIVATE).getString("UserId", ""));
        headers.put("TT-Time-Zone", activity.getSharedPreferences("CyvizoHos", Context.MODE_PRIVATE).getString("TimeZone", ""));
        headers.put("TT-Locale", Locale.getDefault().toLanguageTag());

        // The extra headers go with this request only; loadUrl does not add them to later
        // navigations or subresource requests.
        webView.loadUrl(url, headers);
    }

    @Override
    public final void onBackPressed() {
        // super.onBackPressed is not called, so the back key does not close the activity here;
        // only the page's backKeyEvent runs.
        runOnUiThread(this::sendBackKeyEvent);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Clearing the cache and history comes before destroy, since the WebView can't be used
        // after destroy.
        if(webView != null) {
            webView.clearCache(true);
            webView.clearHistory();
            webView.destroy();
        }

    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 2010 answers galleryCallbackName and 2080 answers cameraCallbackName, with true only for
        // RESULT_OK. 1040 calls the pending callback with no argument, whatever the result code.
        if(requestCode == 2010) {

            runOnUiThread(() -> {
                if (resultCode == RESULT_OK) {
                    callJsWithBoolean(galleryCallbackName,true);
                }else {
                    callJsWithBoolean(galleryCallbackName,false);
                }
            });

        }
        else if(requestCode == 2080){

            runOnUiThread(() -> {
                if (resultCode == RESULT_OK) {
                    callJsWithBoolean(cameraCallbackName,true);
                }else {
                    callJsWithBoolean(cameraCallbackName,false);
                }
            });

        }
        else if (requestCode == 1040) {

            runOnUiThread(this::invokePendingCallback);

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public final void callJsWithBoolean(String callbackName, boolean result) {

        // Builds a call such as javascript:onPicked(true); with an empty name it becomes
        // javascript:(true).
        String queryString = "javascript:" + callbackName + "(" + result +")";
        webView.loadUrl(queryString);

    }

    public final void invokePendingCallback() {

        String queryString = "javascript:" + pendingCallbackName + "()";
        webView.loadUrl(queryString);

    }

    public final void sendBackKeyEvent() {

        webView.loadUrl("javascript:backKeyEvent()");

    }

}
