/*
 * Shows a guide web page whose address comes from the "guideUrl" intent extra, with a close button
 * that finishes the activity. initWebView binds the views, applies the settings and starts
 * loading, so it runs only after setContentView.
 */
package com.cyvizo.pet.activity.check;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvizo.pet.R;

public class GuideWebActivity extends AppCompatActivity {

  public WebView webView;
  public RelativeLayout closeButton;
  public String guideUrl;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_guide);

    // The URL is read once here and loaded as given.
    guideUrl = getIntent().getStringExtra("guideUrl");

    initWebView();
  }


  public final void initWebView() {
    closeButton = findViewById(R.id.top_close);
    webView = findViewById(R.id.webview);

    // JavaScript and DOM storage are enabled so that script-driven pages render.
    webView.getSettings().setJavaScriptEnabled(true);
    // Wide viewport together with overview mode scales the page to fit the screen width, and zoom
    // is turned off.
    webView.getSettings().setUseWideViewPort(true);
    webView.getSettings().setLoadWithOverviewMode(true);
    webView.getSettings().setSupportZoom(false);
    webView.getSettings().setBuiltInZoomControls(false);
    webView.getSettings().setDomStorageEnabled(true);
    // Pages loaded from file URLs cannot read other files or other origins.
    webView.getSettings().setAllowFileAccessFromFileURLs(false);
    webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
    webView.getSettings().setLoadsImagesAutomatically(true);
    // A fixed 100 percent text zoom keeps the page layout from following the system font-size
    // setting.
    webView.getSettings().setTextZoom(100);

    webView.loadUrl(guideUrl);

    // Closing finishes without a custom transition, unlike GuideActivity.
    closeButton.setOnClickListener(v -> finish());
  }


}
