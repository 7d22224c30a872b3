/*
 * Builds a WebView in code, makes it the whole screen with JavaScript on, and loads the address
 * that AppTutorialHelper.endpoint() returns.
 */
package com.fenvozo.livestore;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvozo.livestore.helper.AppTutorialHelper;

// Shows the panel's app tutorials page.
public class AppTutorialActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, followed links load inside this view instead of going to a
        // browser app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(AppTutorialHelper.endpoint());
    }
}
