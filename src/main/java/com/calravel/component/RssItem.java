/*
 * Builds one feed tile whose size, title styling and icon placement come from a StationLayout plus
 * app resources. The constructor stores the layout and the tile count, then init inflates
 * item_rss_box into this view, caches the child views and their RelativeLayout params, and applies
 * title styling, overlay visibility and sizing in that order. The static resolve methods turn a
 * display style value into pixel dimensions. setupLayout uses them for the tile itself, and
 * callers can use them to size a container before any tile exists.
 */
package com.calravel.component;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calravel.R;
import com.calravel.commons.android.app.Ctx;
import com.calravel.commons.android.util.Ui;
import com.calravel.rbm.data.SlDisplayStyle;
import com.calravel.rbm.data.StationLayout;
import com.calravel.utils.FontUtils;
import com.calravel.utils.Size;
import com.calravel.utils.UiUtils;

/**
* Base class of views for the feeds
*/
public class RssItem extends LinearLayout   {
    TextView            titleTextView;
    TextView            categoryTextView;
    ImageView           playIconImageView;
    ImageView           streamIconImageView;
    ImageView           thumbnailView;
    ImageView           overlayImageView;


    StationLayout       stationLayout;

    /**
     * count is the number of tiles sharing the screen width; it is only read for display styles
     * ending in "FitWidth".
     */
    public static RssItem create(Context context, StationLayout stationLayout, int count) {
        return new RssItem(context, stationLayout, count);
    }

    protected  RssItem(Context context, StationLayout stationLayout, int count) {
        super(context);
        this.stationLayout = stationLayout;
        // Both fields must be set before init, because setupOverlayImage and setupLayout read
        // stationLayout and count during construction.
        this.count = count;
        init(context, null, 0, 0);
    }

    /**
     * Inflates with this as root, so the layout's views become children of this LinearLayout. The
     * cached params are cast to RelativeLayout.LayoutParams, so title and both icons must sit
     * directly inside a RelativeLayout in item_rss_box.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        inflate(context, R.layout.item_rss_box, this);
        categoryTextView =  (TextView)findViewById(R.id.categoryTextView);
        titleTextView =  (TextView)findViewById(R.id.title);
        playIconImageView = (ImageView)findViewById(R.id.playIconImageView);
        streamIconImageView = (ImageView)findViewById(R.id.streamIconImageView);
        thumbnailView = (ImageView)findViewById(R.id.thumbImageView);
        overlayImageView = (ImageView)findViewById(R.id.overlayImageView);
        // The params objects are kept in fields so setupLayout can add rules and change width on
        // the same instances the views already hold.
        titleLayoutParams = (RelativeLayout.LayoutParams) titleTextView.getLayoutParams();
        playIconLayoutParams = (RelativeLayout.LayoutParams) playIconImageView.getLayoutParams();
        streamIconLayoutParams = (RelativeLayout.LayoutParams) streamIconImageView.getLayoutParams();

        // Order matters only in that all views and params above must be looked up first; each
        // setup step reads them.
        setupTitle();
        setupOverlayImage();
        setupLayout();
    }

    private void setupTitle() {
        Resources res = getContext().getResources();
        // One TypedValue is reused for the three shadow values; getValue resolves references and
        // getFloat reads each entry as a raw float.
        TypedValue outValue = new TypedValue();
        res.getValue(R.dimen.stationLayoutSegmentTitleShadowRadius, outValue, true);
        float r = outValue.getFloat();
        res.getValue(R.dimen.stationLayoutSegmentTitleShadowX, outValue, true);
        float x = outValue.getFloat();
        res.getValue(R.dimen.stationLayoutSegmentTitleShadowY, outValue, true);
        float y = outValue.getFloat();
        int c = res.getColor(R.color.station_layout_title_text_shadow);
        titleTextView.setShadowLayer(r, x, y, c);
        // A boolean resource picks centred or left-aligned title text for the whole app.
        if (res.getBoolean(R.bool.stationLayoutSegmentTextCenter)) {
            titleTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        } else {
            titleTextView.setGravity(Gravity.LEFT);
        }

        String fontName = res.getString(R.string.stationLayoutSegmentTitleFont);
        // An empty font name keeps the TextView's default typeface.
        if (fontName.length() > 0) {
            Typeface typeface = FontUtils.fontTypeface(getContext(), fontName);
            titleTextView.setTypeface(typeface);
        }
    }

    private void setupOverlayImage() {
        Resources res = getContext().getResources();
        boolean showOverlay = res.getBoolean(R.bool.showTransparentOverlay);
        // The overlay shows only when the resource flag is on and the text position is not "none",
        // compared case-insensitively.
        if (showOverlay && !stationLayout.getTextOverlayPosition().equalsIgnoreCase("none"))
        {
            overlayImageView.setVisibility(View.VISIBLE);
        } else {
            overlayImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Mutated in place by setupLayout; protected so subclasses can adjust the same params.
     */
    protected RelativeLayout.LayoutParams titleLayoutParams;
    protected RelativeLayout.LayoutParams playIconLayoutParams;
    protected RelativeLayout.LayoutParams streamIconLayoutParams;
    int count;

    /**
     * Sizes the RelativeLayout with id parentView from the display style, then positions title and
     * icons by the layout's text overlay position. Casting its params to LinearLayout.LayoutParams
     * requires parentView to be a direct child of this view.
     */
    protected void setupLayout() {
        SlDisplayStyle displayStyle = stationLayout.getDisplayStyle();
        // resolveWidth and resolveHeight return floats in pixels; the casts truncate, so 199.7
        // becomes 199.
        Size size = new Size((int)resolveWidth(displayStyle), (int)resolveHeight(displayStyle));
        RelativeLayout parentView = (RelativeLayout) findViewById(R.id.parentView);
        LinearLayout.LayoutParams parentViewLayoutParams = (LayoutParams) parentView.getLayoutParams();
        parentViewLayoutParams.width = size.width;
        parentViewLayoutParams.height = size.height;
        // For FitWidth styles only the width is replaced; the height stays the resolved box size.
        // Example: a 1080 px screen with count 3 at density 3 gives 1080 / 3 = 360, minus 10 dp =
        // 30 px, so 330 px. A count of zero would divide by zero here.
        if (stationLayout.getDisplayStyle().getValue().endsWith("FitWidth")) {
            int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
            int width = screenWidth / count;
            int margin = Ui.dp2px(getContext(), 10);
            parentViewLayoutParams.width = width - margin;
        }
        parentView.setLayoutParams(parentViewLayoutParams);

        // The smallRect title gets half the tile width, e.g. 300 px wide gives a 150 px title.
        if (stationLayout.getDisplayStyle().getValue().equals("smallRect")) {
            titleLayoutParams.width = size.width / 2;
        }

        // For "top", the title is pinned to the top, the play icon goes below it and the stream
        // icon sits bottom-right. For "bottom" this is mirrored. For "none" the title is hidden
        // and the play icon gets no rule. Any other value adds no rules, so the XML positions
        // stay.
        if (stationLayout.getTextOverlayPosition().equalsIgnoreCase("top")) {
            playIconLayoutParams.addRule(RelativeLayout.BELOW, R.id.title);
            streamIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            streamIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else if (stationLayout.getTextOverlayPosition().equalsIgnoreCase("bottom")) {
            playIconLayoutParams.addRule(RelativeLayout.ABOVE, R.id.title);
            streamIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            streamIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else if (stationLayout.getTextOverlayPosition().equalsIgnoreCase("none")) {
            streamIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            streamIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            titleTextView.setVisibility(View.GONE);
        }
        // The play and stream params are changed in place without setLayoutParams. This runs from
        // the constructor, before the first layout pass, so those changes still apply; the title
        // params are set again explicitly.
        thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        titleTextView.setLayoutParams(titleLayoutParams);
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public TextView getCategoryTextView() {
        return categoryTextView;
    }

    public ImageView getPlayIconImageView() {
        return playIconImageView;
    }

    public ImageView getThumbnailImageView() {
        return thumbnailView;
    }

    public ImageView getStreamIconImageView() {
        return streamIconImageView;
    }

    public ImageView getOverlayImageView() {
        return overlayImageView;
    }

    /**
     * The width comes from the resolved height through the style's aspect ratio, so an unknown
     * style with height 0 is fed a height of 0.
     */
    public static float resolveWidth(SlDisplayStyle ds) {
        float height = resolveHeight(ds);
        return ds.getDisplayStyle().aspectRatio.applyToHeightSafe(height);
    }

    /**
     * getDimension returns pixels for the current density. Box and FitWidth styles of the same
     * size share one dimension. Any unlisted value falls through to 0.
     */
    public static float resolveHeight(SlDisplayStyle ds) {
        Resources res = Ctx.res();
        switch (ds.getValue()) {
            case "small16x9":
                return res.getDimension(R.dimen.small_16x9_height);
            case "small4x3":
                return res.getDimension(R.dimen.small_4x3_height);
            case "smallFitWidth":
                return res.getDimension(R.dimen.small_box_size);
            case "smallBox":
                return res.getDimension(R.dimen.small_box_size);
            case "smallRect":
                return res.getDimension(R.dimen.small_rect_height);

            case "med16x9":
                return res.getDimension(R.dimen.medium_16x9_height);
            case "med4x3":
                return res.getDimension(R.dimen.medium_4x3_height);
            case "medFitWidth":
                return res.getDimension(R.dimen.medium_box_size);
            case "medBox":
                return res.getDimension(R.dimen.medium_box_size);
            case "medRect":
                return res.getDimension(R.dimen.medium_rect_height);

            case "large16x9":
                return res.getDimension(R.dimen.big_16x9_height);
            case "large4x3":
                return res.getDimension(R.dimen.big_4x3_height);
            case "largeFitWidth":
                return res.getDimension(R.dimen.big_box_size);
            case "largeBox":
                return res.getDimension(R.dimen.big_box_size);
            case "largeRect":
                return res.getDimension(R.dimen.big_rect_height);
        }
        return 0;
    }

    /**
     * Adds 5 px to the tile width to give the container room around the tile.
     */
    public static float resolveLayoutWidth(StationLayout sl) {
        return resolveWidth(sl.getDisplayStyle()) + 5;

    }

    /**
     * Adds 30 dp when the category name is shown and 10 dp otherwise. Example: a 200 px tile at
     * density 2 with category gives 200 + 60 = 260 px.
     */
    public static float resolveLayoutHeight(StationLayout sl) {
        return resolveHeight(sl.getDisplayStyle()) + UiUtils.dp2px(sl.isShowCategoryName() ? 30 : 10);
    }
}
