/*
 * Opens the URL passed through start in a WebView that fills the activity. JavaScript is on and
 * media may start without a tap. The WebView is created in onCreate and destroyed in onDestroy.
 */
package com.calravel.pma.feature.pbs.mm.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calravel.app.BaseActivity;

/**
 * Plays a PBS video the app's player can't play: its page on pbs.org, in the app.
 */
public class PbsVideoBackupActivity extends BaseActivity {
    private static final String EXTRA_URL = key(PbsVideoBackupActivity.class, "URL");

    private WebView webView;

    public static void start(Context context, String fallbackUrl) {
        context.startActivity(new Intent(context, PbsVideoBackupActivity.class).putExtra(EXTRA_URL, fallbackUrl));
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Lets the page's video start without the user tapping it first.
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        // With a WebViewClient set, links the page follows load in this WebView instead of being
        // handed to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        setContentView(webView);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    protected void onDestroy() {
        // Destroyed before super so that the WebView's resources are released while the activity
        // is still being torn down.
        webView.destroy();
        super.onDestroy();
    }
}
