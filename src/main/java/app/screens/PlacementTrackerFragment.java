/*
 * Shows a careers web page inside a WebView, with a toolbar and a progress bar. onViewCreated
 * enables JavaScript and DOM storage, fits the page to the screen width and loads the page. The
 * WebViewClient keeps every navigation inside the same view, while the chrome client and
 * onPageFinished drive the progress bar. onDestroyView destroys the WebView before the fragment's
 * view is torn down.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.MaterialToolbar;

import app.analytics.ClickDispatcher;
import tk.fenrenix.vtopchennai.R;

public class PlacementTrackerFragment extends Fragment {
    public static final int defaultFlag = 0;
    public WebView webView;
    public ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_placement_tracker, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        MaterialToolbar toolbar = view.findViewById(R.id.toolbar_placement_tracker);
        toolbar.setNavigationOnClickListener(new ClickDispatcher(this, 7));

        webView = view.findViewById(R.id.webview_placement_tracker);
        progressBar = view.findViewById(R.id.progress_bar_placement_tracker);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Compatibility mode lets a secure page load some insecure subresources instead of
        // blocking all of them.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Every link is loaded in this same WebView and true is returned, so navigation
                // never hands the URL to another app.
                view.loadUrl(request.getUrl().toString());
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar stays visible while progress is under 100 and is hidden at 100;
                // onPageFinished hides it as well.
                progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
            }
        });

        webView.loadUrl("https://careers-board.example/");
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            // destroy releases the WebView's internal state while the fragment's view is being
            // torn down.
            webView.destroy();
        }
        super.onDestroyView();
    }
}
