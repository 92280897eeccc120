package com.cyvizo.pet.activity.check;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URISyntaxException;

public final class GuidWebViewClient extends WebViewClient {

    public String currentUrl;
    public final ReactGuidInfoActivity activity;

    public GuidWebViewClient(final ReactGuidInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

        currentUrl = request.getUrl().toString();

        // This is a substring test, so any URL containing this text anywhere, even in its query,
        // is handed to an external viewer.
        if (currentUrl.contains("https://www.instagram.com")) {

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(currentUrl));

            try {
                activity.startActivity(intent);
            } catch ( final ActivityNotFoundException anfe ) {
                // The retry uses the same intent; if it finds no handler either, the web view
                // opens the link itself.
                Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(currentUrl));
                try {
                    activity.startActivity(intent2);
                } catch (final ActivityNotFoundException e) {
                    return false;
                }
            }

            return true;
        }

        else if (currentUrl.startsWith("intent://")) {
            Intent intent = null;
            try {
                intent = Intent.parseUri(currentUrl, Intent.URI_INTENT_SCHEME);
                if (intent != null) {
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // Clearing the component and selector leaves the intent to be resolved by its
                    // action, data and browsable category alone, not by a target the page named.
                    intent.setComponent(null);
                    intent.setSelector(null);
                    activity.startActivity(intent);
                }
            } catch (final URISyntaxException e) {
            } catch (final ActivityNotFoundException e) {
                // app not installed: open its store page instead
                final String packageName = intent.getPackage();
                // intent is non-null here, because the launch that failed could only run after a
                // successful parse.
                if (packageName != null && !packageName.equals("")) {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                    activity.startActivity(intent);
                }
            }
            return true;
        }

        else if (currentUrl.startsWith("https://play.google.com/store/apps/details?id=") || currentUrl.startsWith("market://details?id=")) {

            Uri uri = Uri.parse(currentUrl);
            String appId = uri.getQueryParameter("id");
            if (appId != null && !appId.equals("")) {
                activity.startActivity(new Intent( Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appId)));
            }

            return true;
        }

        return false;

    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(final WebView view, String url) {
        super.onPageFinished(view, url);
    }

}
