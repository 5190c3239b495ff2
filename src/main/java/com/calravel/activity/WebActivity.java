/*
 * Shows a web page in a WebView with JavaScript and DOM storage turned on, a progress bar while
 * each page loads, and the app's player beneath it. The intent extras choose the page, the screen
 * title, whether the player row shows and an optional audio to queue. Back first walks the page
 * history before leaving the screen, and the WebView is destroyed together with the activity.
 */
package com.calravel.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calravel.App;
import com.calravel.app.BaseActivity;
import com.calravel.commons.android.util.Ui;
import com.calravel.commons.lang.LangUtils;
import com.calravel.databinding.LayoutWebBinding;
import com.calravel.pra.player.Player;
import com.calravel.rbm.data.Segment;

import dagger.hilt.android.AndroidEntryPoint;

/**
 * Shows a web page inside the app, with the player below it.
 * Extras: "urlKey" (Uri) the page, "title" the screen title, "showPlayer" (default true) whether the player
 * is shown, "audioUrl" an audio the player gets ready to play (when nothing is playing).
 */
@AndroidEntryPoint(BaseActivity.class)
public class WebActivity extends Hilt_WebActivity {
    public static final String EXTRA_URL = "urlKey";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_AUDIO_URL = "audioUrl";
    public static final String EXTRA_SHOW_PLAYER = "showPlayer";

    private LayoutWebBinding vb;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        vb = LayoutWebBinding.inflate(getLayoutInflater());
        setContentView(vb.getRoot());

        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if (title != null) {
                // The title may contain HTML; fromHtml removes tags and decodes entities, so "A
                // &amp; B" shows as "A & B".
                getSupportActionBar().setTitle(Html.fromHtml(title).toString());
            }
        }

        boolean showPlayer = getIntent().getBooleanExtra(EXTRA_SHOW_PLAYER, true);
        // The player and its margin are shown or hidden together; the extra defaults to shown.
        Ui.setDisplaying(vb.player, showPlayer);
        Ui.setDisplaying(vb.playerMargin, showPlayer);
        String audioUrl = getIntent().getStringExtra(EXTRA_AUDIO_URL);
        // Audio is queued only when the player row is visible and a non-empty URL was given.
        if (showPlayer && LangUtils.isNotEmpty(audioUrl)) {
            prepareAudio(audioUrl, title);
        }

        vb.webView.getSettings().setJavaScriptEnabled(true);
        vb.webView.getSettings().setDomStorageEnabled(true);
        // With a client set, links open inside this WebView. The client shows the progress bar at
        // each page start and hides it when the page finishes.
        vb.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                vb.progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                vb.progressBar.setVisibility(View.GONE);
            }
        });

        // The page must be passed as a Uri; without it the WebView stays empty.
        Uri url = getIntent().getParcelableExtra(EXTRA_URL);
        if (url != null) {
            vb.webView.loadUrl(url.toString());
        }
    }

    @Override
    public void onBackPressed() {
        // Back moves through the WebView's own history first and leaves the screen only when there
        // is nothing left to go back to.
        if (vb.webView.canGoBack()) {
            vb.webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy.
        vb.webView.destroy();
        super.onDestroy();
    }

    private static void prepareAudio(String audioUrl, String title) {
        Player player = App.getAudioService();
        // Audio already playing is left alone, and the page's audio is not queued.
        if (player.isPlaying()) {
            return;
        }
        // The audio URL and title are wrapped in a new Segment so the player can take it as
        // on-demand content.
        Segment segment = new Segment();
        segment.setTitle(title);
        segment.setAudioUrl(audioUrl);
        player.playOnDemand(segment, title, false);
    }
}
