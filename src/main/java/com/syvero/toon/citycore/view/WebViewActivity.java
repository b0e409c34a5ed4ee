/*
 * A full-screen WebView for the url in EXTRA_URL: it starts LocalServer, enables JavaScript and
 * keeps navigation inside the view with a plain WebViewClient, then loads the page.
 */
package com.syvero.toon.citycore.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvero.toon.mwap.browserhttpserver.server.LocalServer;

/**
 * Shows the app's pages and H5 apps; their scripts reach the app through LocalServer.
 */
public class WebViewActivity extends AppCompatActivity {
    public static final String EXTRA_URL = "url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started before the page loads, so the page's scripts can reach it from their first
        // request.
        LocalServer.getInstance().start(this);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
