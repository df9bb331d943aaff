/*
 * Shows one full-screen WebView with JavaScript turned on, loads the server base URL from string
 * resources, and exposes the WKManager instance to page scripts.
 */
package com.quasadex.expert;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Registered before loadUrl, so the first page that loads can already call it under the
        // name WKManager.
        webView.addJavascriptInterface(WKManager.getInstance(this), "WKManager");
        webView.loadUrl(getString(R.string.tellafen_server_base_url));
        setContentView(webView);
    }
}
