/*
 * Builds WebView instances that report an email-address input type to the keyboard, and turns on
 * cookie acceptance, including third-party and file-scheme cookies, for a given WebView.
 */
package com.calravel.pra.common.view;

import android.content.Context;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.CookieManager;
import android.webkit.WebView;

import androidx.annotation.NonNull;

public final class WebViews {

    @NonNull
    public static WebView withoutAutocorrection(@NonNull Context context) {
        return new WebView(context) {
            @Override
            public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
                InputConnection inputConnection = super.onCreateInputConnection(outAttrs);
                // Overwriting inputType after super has filled outAttrs makes the keyboard treat
                // every focused field as an email address field, whatever input type the page
                // itself declares.
                outAttrs.inputType = EditorInfo.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS;
                return inputConnection;
            }
        };
    }

    public static void cookies(@NonNull WebView webView) {
        CookieManager.setAcceptFileSchemeCookies(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
    }

}
