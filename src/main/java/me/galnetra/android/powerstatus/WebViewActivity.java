/*
 * Shows a URL in a full-screen WebView: start() puts the URL in the intent extra, and onCreate()
 * reads it back and loads it.
 */
package me.galnetra.android.powerstatus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the page at the given URL in a WebView.
 */
public class WebViewActivity extends androidx.appcompat.app.AppCompatActivity {
    private static final String EXTRA_URL = "url";

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in code and set as the whole content view, so no layout resource is used.
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
