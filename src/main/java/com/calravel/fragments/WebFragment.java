/*
 * Shows one web page in a WebView with a centred progress bar above it. The URL and action bar
 * title come from the fragment arguments; without a URL the page stays blank, and without a title
 * the bar keeps its current one. The WebView is created with the view and destroyed with it.
 */
package com.calravel.fragments;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import com.calravel.app.BaseFragment;

import dagger.hilt.android.AndroidEntryPoint;

/**
 * A web page shown in the main screen (the menu's WebPage items). Arguments: "url" and "title".
 */
@AndroidEntryPoint(BaseFragment.class)
public class WebFragment extends Hilt_WebFragment {
    public static final String ARG_URL = "url";
    public static final String ARG_TITLE = "title";

    private WebView webView;
    private ProgressBar progressBar;

    /**
     * JavaScript is switched on on purpose, and the lint warning about it is suppressed.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        webView = new WebView(inflater.getContext());
        // The WebView fills the frame, and the progress bar is added after it, so it is drawn on
        // top, centred.
        root.addView(webView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(inflater.getContext());
        progressBar.setVisibility(View.GONE);
        root.addView(progressBar, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        webView.getSettings().setJavaScriptEnabled(true);
        // DOM storage is enabled alongside JavaScript for pages that keep data in local storage.
        webView.getSettings().setDomStorageEnabled(true);
        // The client shows the spinner while a page loads: it appears when loading starts and
        // hides when loading finishes.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Missing arguments or a missing url key give null, and then nothing is loaded.
        String url = args == null ? null : args.getString(ARG_URL);
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ActionBar actionBar = getActionBar();
        Bundle args = getArguments();
        // The title is set only when the action bar exists and a title argument was given.
        if (actionBar != null && args != null && args.getString(ARG_TITLE) != null) {
            actionBar.setTitle(args.getString(ARG_TITLE));
        }
    }

    @Override
    public void onDestroyView() {
        // The WebView is destroyed with the view so its resources are freed; onCreateView makes a
        // new one if the view is created again.
        webView.destroy();
        super.onDestroyView();
    }
}
