/*
 * Shows a titled web page. onCreate reads the title and URL from the launching intent's extras,
 * puts the title in the header and loads the URL into a JavaScript-enabled WebView. The progress
 * bar view is handed to a ProgressWebViewClient, and the back button gets a ClickActionListener
 * built with this activity and mode 0.
 */
package com.mitavan.studentcc.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.listeners.ClickActionListener;

import tk.fenrenix.vtopchennai.R;

public class WebViewActivity extends AppCompatActivity
{
    public static final int DEFAULT_MODE = 0;

    @Override
    public final void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view);

        findViewById(R.id.image_button_back).setOnClickListener(new ClickActionListener(this, 0));

        // Concatenating with an empty string turns a missing extra into the text "null" instead of
        // a null reference.
        String _title = "" + getIntent().getStringExtra("title");
        String _url = "" + getIntent().getStringExtra("url");

        ((TextView) findViewById(R.id.text_view_title)).setText(_title);
        WebView webView = findViewById(R.id.web_view);
        View progressBar = findViewById(R.id.progress_bar);

        webView.setWebViewClient(new ProgressWebViewClient(progressBar));
        webView.setWebChromeClient(new WebChromeClient());

        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(_url);
    }

    @Override
    public final void onResume ()
    {
        super.onResume();

        getIntent().getStringExtra("title");
    }
}
