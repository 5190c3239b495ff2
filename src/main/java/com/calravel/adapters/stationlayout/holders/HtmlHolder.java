/*
 * Shows a station-layout section as web content inside a RecyclerView row, with a WebView as the
 * holder's whole item view. On each bind it works out a row height from the section's configured
 * height and width, or from the space left in the parent, and then loads the feed URL. An image
 * URL is wrapped in a bundled HTML page and sized to its content; any other URL is loaded directly
 * at the computed height.
 */
package com.calravel.adapters.stationlayout.holders;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.calravel.adapters.stationlayout.HolderContext;
import com.calravel.adapters.stationlayout.ListItem;
import com.calravel.commons.lang.LangUtils;
import com.calravel.pma.core.view.Holder;
import com.calravel.pra.common.android.Assets;
import com.calravel.rbm.data.StationLayout;
import com.calravel.utils.UrlUtils;

public class HtmlHolder extends Holder {

    /**
     * The RecyclerView the row lives in; both height calculations measure it.
     */
    private final ViewGroup root;

    private StationLayout mStationLayout;

    public HtmlHolder(ViewGroup root, HolderContext context) {
        super(createView(root));
        this.root = root;
        // The WebView holds the page that was loaded for one section, so the holder is kept out of
        // recycling for other positions.
        setIsRecyclable(false);
    }

    @Override
    public void update(ListItem<StationLayout> data) {
        final WebView webView = (WebView) itemView;

        // After this block mStationLayout always equals data.value; the check only skips assigning
        // the same reference again.
        if (mStationLayout != data.value) {
            mStationLayout = data.value;
        }

        int feedHeight = LangUtils.intValue(mStationLayout.getSectionHeight());
        int feedWidth = LangUtils.intValue(mStationLayout.getSectionWidth());
        final int screenHeight;
        // A missing or zero section height means "fill the rest of the list": the row takes the
        // space below the last child the list holds.
        if (feedHeight == 0) {
            screenHeight = calcHeightForRemainingSpace(root);
        } else {
            screenHeight = calcHeightByRatio(root, feedHeight, feedWidth);
        }

        // An image feed is put into the asset page by replacing the literal text imageUrl with the
        // HTML-escaped URL, and it wraps its content, so the computed screenHeight is not used in
        // this branch.
        if (UrlUtils.isImage(mStationLayout.getFeedUrl())) {
            webView.loadDataWithBaseURL(null,
                    Assets.readQuietly(itemView.getContext(), "pra/imagePage.html")
                            .replace("imageUrl", TextUtils.htmlEncode(mStationLayout.getFeedUrl())),
                    "text/html", "utf-8", null);
            webView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            webView.loadUrl(mStationLayout.getFeedUrl());
            webView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight));
        }

    }
    private static View createView(ViewGroup root) {
        WebView w = new WebView(root.getContext());
        w.getSettings().setJavaScriptEnabled(true);
        w.getSettings().setLoadWithOverviewMode(true);
        w.getSettings().setUseWideViewPort(true);
        w.getSettings().setDomStorageEnabled(true);
        w.getSettings().setBuiltInZoomControls(true);
        w.getSettings().setLoadsImagesAutomatically(true);
        w.getSettings().setAllowFileAccess(true);
        w.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        w.getSettings().setPluginState(WebSettings.PluginState.ON);
        return w;
    }

    /**
     * Scales the list width by the section's height-to-width ratio, e.g. list width 1080 with
     * section 250 by 320 gives 1080 * 250 / 320 = 843 after integer division; a zero width falls
     * back to 320, which also keeps the division from failing.
     */
    private static int calcHeightByRatio(ViewGroup root, int sectionHeight, int sectionWidth ) {
        int sw = sectionWidth != 0 ? sectionWidth : 320; // sensible default width
        return root.getWidth() * sectionHeight / sw;
    }

    /**
     * Measures from the bottom of the list's last laid-out child to the list's bottom edge, e.g. a
     * list 1920 tall whose last child ends at 1500 leaves 420; with no children the whole list
     * height is used.
     */
    private static int calcHeightForRemainingSpace(ViewGroup root) {
        // find the height of the remaining space
        final int count = root.getChildCount();
        int top = 0;
        if (count > 0) {
            View last = root.getChildAt(count - 1);
            top = last.getBottom();
        }
        // don't allow negative
        return Math.max(root.getHeight() - top, 0);
    }
}
