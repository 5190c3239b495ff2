/*
 * Loads the login page in a WebView with JavaScript turned on. After each page on the login host
 * finishes loading, read_meta.js is injected, and AndroidInterface lets that script report an
 * account name. A report is accepted only if the name is non-empty and the current URL is on the
 * login host. It then sets RESULT_OK with EXTRA_ACCOUNT_NAME and finishes. mCurrentUrl is written
 * from the WebViewClient callbacks and read from the JavaScript bridge method, which WebView runs
 * on a different thread, so it is volatile.
 */
package com.calravel.pra.allegsw.membership;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calravel.App;
import com.calravel.R;
import com.calravel.app.BaseActivity;
import com.calravel.commons.lang.LangUtils;
import com.calravel.pra.allegsw.membership.model.Model;
import com.calravel.pra.common.android.Assets;
import com.calravel.pra.common.view.WebViews;

public class AllegswMembershipWebLoginActivity extends BaseActivity {

    private static final String TAG = "AllegswMembershipWebLoginActivity";

    public static final String EXTRA_ACCOUNT_NAME = App.keys.extra("ACCOUNT_NAME");

    private WebView mWebView;

    private volatile String mCurrentUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mWebView = createWebView());
        mWebView.loadUrl(Model.url(R.string.allegsw__login_page_url));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onStop() {
        mWebView.stopLoading();
        super.onStop();
    }

    private WebView createWebView() {
        final WebView webView = WebViews.withoutAutocorrection(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new MetadataWatcher());
        webView.addJavascriptInterface(new AndroidInterface(), "AndroidInterface");
        return webView;
    }

    class AndroidInterface {

        @JavascriptInterface
        public void onDataFound(final String accountName) {
            // The check uses the most recent URL, so a name reported after navigating to another
            // host is ignored.
            if (LangUtils.isNotEmpty(accountName) && isLoginHost(mCurrentUrl)) {
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_ACCOUNT_NAME, accountName));
                finish();
            }
        }
    }

    class MetadataWatcher extends WebViewClient {

        private final String mInjection = Assets.loadJsAsOneliner("allegsw/membership/js/read_meta.js");

        @Override
        public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
            // Set at page start as well, so a report that comes in while a page on another host is
            // loading is rejected.
            mCurrentUrl = url;
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {
            mCurrentUrl = url;
            if (isLoginHost(url)) {
                // A javascript: URL runs the one-line script inside the page that has just
                // finished loading.
                view.loadUrl("javascript:" + mInjection);
            }
        }
    }

    /**
     * Compares only the host names, ignoring case. A null URL, or one with no host such as
     * "about:blank", gives false.
     */
    private boolean isLoginHost(final String url) {
        if (url == null) {
            return false;
        }
        final String host = Uri.parse(url).getHost();
        final String loginHost = Uri.parse(Model.url(R.string.allegsw__login_page_url)).getHost();
        return host != null && loginHost != null && host.equalsIgnoreCase(loginHost);
    }

}
