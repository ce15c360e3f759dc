package com.mitavan.studentcc.activities;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the progress bar while a page loads and hides it when the page has finished.
 */
public final class ProgressWebViewClient extends WebViewClient {
    public final View progressBar;

    public ProgressWebViewClient(View progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (progressBar != null) progressBar.setVisibility(View.GONE);
    }
}
