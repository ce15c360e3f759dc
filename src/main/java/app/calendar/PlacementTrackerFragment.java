/*
 * Shows a fixed web page inside the fragment, with a toolbar and a progress bar that follows
 * loading. onViewCreated turns on the WebView features the page needs. It installs clients that
 * keep every link inside the view and hide the bar when loading completes, then loads the page.
 * onDestroyView destroys the WebView along with the view.
 */
package app.calendar;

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

import app.listeners.ClickActionListener;

import tk.fenrenix.vtopchennai.R;

public class PlacementTrackerFragment extends Fragment {
    public static final int DEFAULT_INDEX = 0;
    public ProgressBar progressBar;
    public WebView webView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_placement_tracker, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MaterialToolbar toolbar = view.findViewById(R.id.toolbar_placement_tracker);
        // The navigation click goes through ClickActionListener with this fragment and its code.
        toolbar.setNavigationOnClickListener(new ClickActionListener(this, 8));
        this.webView = view.findViewById(R.id.webview_placement_tracker);
        this.progressBar = view.findViewById(R.id.progress_bar_placement_tracker);
        WebSettings webSettings = this.webView.getSettings();
        // JavaScript and DOM storage are enabled, so pages that depend on scripts and local
        // storage work.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        // A wide viewport together with overview mode shows wide pages scaled to the screen width
        // at first load.
        webSettings.setUseWideViewPort(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public final void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the bar whenever a page finishes, including pages reached through in-view
                // links.
                PlacementTrackerFragment.this.progressBar.setVisibility(View.GONE);
            }

            @Override
            public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Every link, whatever its host, loads in this same WebView; returning true keeps
                // the system from handling it elsewhere.
                view.loadUrl(request.getUrl().toString());
                return true;
            }
        });
        this.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public final void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Any progress below 100 shows the bar, so it reappears when a new page starts
                // loading.
                PlacementTrackerFragment.this.progressBar.setVisibility(
                        newProgress == 100 ? View.GONE : View.VISIBLE);
            }
        });
        this.webView.loadUrl("https://jobs-board.example/");
    }

    @Override
    public final void onDestroyView() {
        if (this.webView != null) {
            // Releases the WebView's resources when the fragment's view goes away.
            this.webView.destroy();
        }
        super.onDestroyView();
    }
}
