/*
 * Builds the Intent that opens the link: an ACTION_VIEW intent for the browser, or an explicit
 * intent for WebActivity that carries the Uri and turns the player off. The explicit intent is
 * built on the application context from App.ctx().
 */
package com.calravel.component;

import android.content.Intent;
import android.net.Uri;

import com.calravel.App;
import com.calravel.activity.WebActivity;

/**
 * A link that opens either in the browser or in the app's own web screen.
 */
public class ExternalLink {
    private final Uri uri;
    private final boolean useBrowser;

    public ExternalLink(Uri uri, boolean useBrowser) {
        this.uri = uri;
        this.useBrowser = useBrowser;
    }

    public Intent intent() {
        if (useBrowser) {
            return new Intent(Intent.ACTION_VIEW, uri);
        }
        return new Intent(App.ctx(), WebActivity.class)
                .putExtra(WebActivity.EXTRA_URL, uri)
                .putExtra(WebActivity.EXTRA_SHOW_PLAYER, false);
    }

    @Override
    public String toString() {
        return "ExternalLink{" + uri + (useBrowser ? ", browser" : "") + '}';
    }
}
