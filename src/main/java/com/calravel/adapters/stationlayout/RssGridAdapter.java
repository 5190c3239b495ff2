/*
 * Binds a station layout's segment summaries to RecyclerView cells built by RssItem. Each cell
 * shows a title, category, play and audio icons, and a thumbnail loaded through Universal Image
 * Loader. When the layout has a positive autoscroll delay and touch accessibility is off, the
 * adapter reports Integer.MAX_VALUE items and maps every position back into the list by modulo, so
 * the strip scrolls without end. Missing or failed thumbnails fall back to a no_image drawable
 * chosen by the aspect ratio encoded in its name. Each thumbnail view carries a ThumbnailInfo tag
 * naming its current URL, which the loading listener checks to skip stale loads.
 */
package com.calravel.adapters.stationlayout;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.Exceptional;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.calravel.App;
import com.calravel.R;
import com.calravel.commons.lang.LangUtils;
import com.calravel.commons.stream.annimon.Sx;
import com.calravel.component.RssItem;
import com.calravel.model.StationLayouts;
import com.calravel.pma.app.navigation.OnSegmentClickHelper;
import com.calravel.pra.metrics.google.UnderwritingOpParams;
import com.calravel.rbm.data.Segment;
import com.calravel.rbm.data.StationLayout;
import com.calravel.rbm.data.VisualAd;
import com.calravel.utils.LogUtils;
import com.calravel.utils.StringUtils;

import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RssGridAdapter extends RecyclerView.Adapter<RssGridAdapter.RssItemViewHolder> {

    private static final String TAG = "RssGridAdapter";

    private final Context mContext;
    private final StationLayout mStationLayout;
    private final List<Segment.ShortInfo> mSegmentShortInfos;
    private final boolean mTextPositionNone;
    private final boolean mShowAudioIcon;
    private final DisplayImageOptions mDisplayImageOptions;
    private final ThumbnailsLoadingListener mThumbnailsLoadingListener;
    private final boolean mInfinite;

    public RssGridAdapter(@NonNull Context context, @NonNull StationLayout stationLayout, @NonNull List<Segment.ShortInfo> segmentShortInfos) {
        mContext = context;
        mStationLayout = stationLayout;
        mSegmentShortInfos = segmentShortInfos;
        final Resources res = context.getResources();
        mTextPositionNone = "none".equalsIgnoreCase(stationLayout.getTextOverlayPosition());
        mShowAudioIcon = res.getBoolean(R.bool.showAudioIcon);
        final int resId = getNoImageResId();
        // The same fallback drawable covers empty URIs and failed loads. resetViewBeforeLoading
        // clears a recycled cell's old bitmap, and ARGB_4444 stores two bytes per pixel instead of
        // four.
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(resId)
                .showImageOnFail(resId)
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.ARGB_4444)
                .build();
        mThumbnailsLoadingListener = new ThumbnailsLoadingListener(context);
        final boolean accessibilityNotEnabled = !App.isAccessibilityWithTouchEnabled();
        // No auto scrolling in accessibility mode.
        mInfinite = LangUtils.intValue(stationLayout.getAutoscrollDelay()) > 0 && accessibilityNotEnabled;
    }

    @Override
    public int getItemCount() {
        // The MAX_VALUE count is only used when the list has items, because getItem divides by the
        // list size. An empty list reports 0 in either mode.
        return mInfinite && LangUtils.isNotEmpty(mSegmentShortInfos) ? Integer.MAX_VALUE : mSegmentShortInfos.size();
    }

    public Segment.ShortInfo getItem(int position) {
        // Wraps any position into the list: with 4 segments, position 10 maps to index 2. Outside
        // infinite mode positions are already in range, so the modulo changes nothing.
        return mSegmentShortInfos.get(position % mSegmentShortInfos.size());
    }

    @Override
    public RssItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RssItemViewHolder(createRssItemView(), mStationLayout);
    }

    @Override
    public void onBindViewHolder(RssItemViewHolder holder, int position) {
        final Segment.ShortInfo segment = getItem(position);
        holder.segmentShortInfo = segment; // used in click listener

        // Some cell variants have no category view, hence the null check.
        if (holder.categoryTextView != null) {
            if (mStationLayout.isShowCategoryName()) {
                holder.categoryTextView.setVisibility(View.VISIBLE);
                if (segment.category != null) {
                    //noinspection deprecation
                    holder.categoryTextView.setText(Html.fromHtml(segment.category));
                } else {
                    holder.categoryTextView.setText("");
                }

            } else {
                holder.categoryTextView.setVisibility(View.GONE);
            }
        }

        // The stream icon hidden here for video is set again below from the audio flag, and that
        // later line decides its final visibility.
        if (segment.hasVideo) {
            holder.playIconImageView.setVisibility(View.VISIBLE);
            holder.streamIconImageView.setVisibility(View.GONE);
        } else {
            holder.playIconImageView.setVisibility(View.GONE);
        }

        // A blank title hides both the title and its overlay. So does a layout whose text overlay
        // position is "none".
        final boolean isHiddenText = StringUtils.isBlank(segment.title) || mTextPositionNone;
        holder.titleTextView.setVisibility(isHiddenText ? View.GONE : View.VISIBLE);
        holder.overlayImageView.setVisibility(isHiddenText ? View.GONE : View.VISIBLE);
        // Text is only replaced when there is a title, so a hidden title view may still hold the
        // previous cell's text.
        if (!StringUtils.isBlank(segment.title)) {
            //noinspection deprecation
            holder.titleTextView.setText(Html.fromHtml(segment.title));
        }
        segment.generateNextDfpUid();
        final String imageUrl = segment.getImageUrl();

        final boolean showAudioIcon = mShowAudioIcon && segment.hasAudio;
        holder.streamIconImageView.setVisibility(showAudioIcon ? View.VISIBLE : View.GONE);

        LogUtils.d(TAG, "segment: " + segment.title + " image:" + imageUrl);
        // The tag is updated before displayImage starts. That way the listener's onLoadingStarted
        // sees this URL as current and ignores callbacks for a URL the recycled view no longer
        // shows.
        ThumbnailInfo.getFrom(holder).updateBy(imageUrl, holder, segment);

        ImageLoader.getInstance().displayImage(imageUrl, holder.thumbnailView, mDisplayImageOptions, mThumbnailsLoadingListener);

        // Reduces the raw position to a list index, so analytics and clicks report the same
        // position for every repeat of a segment. With 5 segments, raw position 12 becomes 2 and
        // is reported as "3".
        if (mInfinite) {
            position %= mSegmentShortInfos.size();
        }

        holder.actualPosition = position;

        // Impressions fire only for ad summaries whose internalId is 0. They fire on every bind,
        // so scrolling an ad back into view reports it again.
        if(segment.internalId == 0 && segment instanceof VisualAd.AdShortInfo){
            App.ctx().metrics().analytics().underwritingImpression(
                    createMetricsParams((VisualAd.AdShortInfo)segment, StationLayouts.getNameForAnalytic(mStationLayout), position)
            );
        }
    }

    public StationLayout getStationLayout() {
        return mStationLayout;
    }

    /**
     * Asks the layout's aspect ratio for the no_image names closest to it, using
     * evalDeclaredAspectRatio to read each name's ratio. The first name returned is resolved to a
     * drawable id by name. An empty result falls back to R.drawable.no_image.
     */
    private int getNoImageResId() {
        Collection<String> names = getStationLayout().getDisplayStyle()
                .getDisplayStyle()
                .aspectRatio
                .closestTo(getAllNoImageResNames(), RssGridAdapter::evalDeclaredAspectRatio);
        return names.isEmpty()
                ? R.drawable.no_image
                : mContext.getResources().getIdentifier(names.iterator().next(), "drawable", mContext.getPackageName());
    }

    private List<String> getAllNoImageResNames() {
        // Enumerates R.drawable by reflection and turns each field's id into its entry name.
        // Lookups that throw are logged.
        return Stream.of(R.drawable.class.getFields())
                .map(field -> Exceptional.of(() -> field.getInt(null))
                        .map(resId -> mContext.getResources().getResourceEntryName(resId))
                        .ifException(errorLogger("Can't read resource name")))
                .flatMap(Sx::toStreamOfNullable)
                .filter(entry -> entry.startsWith("no_image"))
                .filter(entry -> {
                    // Keeps plain no_image and names like no_image_16x9, whose tail "_16x9" must
                    // match the whole pattern. A name such as no_image_dark is dropped.
                    String tail = entry.substring("no_image".length());
                    return tail.isEmpty() || tail.matches("_(\\d*?)x(\\d*)");
                })
                .toList();
    }

    /**
     * Any exception from parsing is logged and replaced by negative infinity.
     */
    private static float evalDeclaredAspectRatio(String name) {
        return Exceptional.of(() -> parseResName(name))
                .ifException(errorLogger("Can't parse no_image name format"))
                .getOrElse(Float.NEGATIVE_INFINITY);
    }

    /**
     * Plain no_image counts as square (1), and "_16x9" gives 16/9, about 1.78. A zero width gives
     * positive infinity, and a zero height with a nonzero width also gives infinity through float
     * division. An empty width, as in "_x9", makes parseInt throw, which the caller turns into
     * negative infinity.
     */
    private static float parseResName(String name) {
        String tail = name.substring("no_image".length());
        if (tail.isEmpty()) {
            return 1;
        }
        Matcher m = Pattern.compile("_(\\d*?)x(\\d*)").matcher(tail);
        if (m.find()) {
            float width = Integer.parseInt(m.group(1));
            float height = Integer.parseInt(m.group(2));
            return width == 0 ? Float.POSITIVE_INFINITY : width/height;
        } else {
            return Float.NEGATIVE_INFINITY;
        }
    }

    private static Consumer<Throwable> errorLogger(String message) {
        return e -> Log.w(TAG, message, e);
    }

    /**
     * View holder of rss item.
     */
    public static class RssItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView thumbnailView;
        final ImageView playIconImageView;
        final TextView titleTextView;
        final TextView categoryTextView;
        final ImageView streamIconImageView;
        final View overlayImageView;
        final StationLayout mStationLayout;
        Segment.ShortInfo segmentShortInfo;
        int actualPosition;

        public RssItemViewHolder(RssItem rssItemView, StationLayout stationLayout) {
            super(rssItemView);
            playIconImageView = rssItemView.getPlayIconImageView();
            titleTextView = rssItemView.getTitleTextView();
            thumbnailView = rssItemView.getThumbnailImageView();
            // Every thumbnail gets its ThumbnailInfo tag here. ThumbnailInfo.getFrom and the
            // loading listener cast it back without checking.
            thumbnailView.setTag(new ThumbnailInfo());
            categoryTextView = rssItemView.getCategoryTextView();
            streamIconImageView = rssItemView.getStreamIconImageView();
            overlayImageView = rssItemView.getOverlayImageView();
            mStationLayout = stationLayout;
            rssItemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Uses the segment stored by the last bind, so the tap reports the item the cell shows
            // now. actualPosition has already been reduced to a list index.
            Segment.ShortInfo si = segmentShortInfo;
            if(si.internalId == 0 && si instanceof VisualAd.AdShortInfo){
                App.ctx().metrics().analytics().underwritingClick(
                        createMetricsParams((VisualAd.AdShortInfo)si, StationLayouts.getNameForAnalytic(mStationLayout), actualPosition)
                );
            }
            OnSegmentClickHelper.handleSegmentClick(view.getContext(), mStationLayout, segmentShortInfo);
        }
    }

    /**
     * Converts the zero-based list position to a one-based string: position 0 is reported as "1".
     */
    static UnderwritingOpParams createMetricsParams(VisualAd.AdShortInfo segment, String rowName, int position){
        return new UnderwritingOpParams(segment.getExtra(), rowName, String.valueOf(position+1));
    }

    private RssItem createRssItemView() {
        return RssItem.create(mContext, mStationLayout, mSegmentShortInfos.size());
    }

    /**
     * Tag object kept for the life of each thumbnail view. It is updated in place on every bind
     * rather than replaced.
     */
    static class ThumbnailInfo {
        String url;
        RssItemViewHolder holder;
        Segment.ShortInfo info;

        ThumbnailInfo updateBy(String url, RssItemViewHolder holder, Segment.ShortInfo segment) {
            this.url = url;
            this.holder = holder;
            this.info = segment;
            return this;
        }

        static ThumbnailInfo getFrom(RssItemViewHolder holder) {
            return (ThumbnailInfo) holder.thumbnailView.getTag();
        }

        public static ThumbnailInfo getFrom(View thumbnailView) {
            return (ThumbnailInfo) thumbnailView.getTag();
        }
    }

    /**
     * Shows a loading background colour while a thumbnail downloads and clears it once the image
     * arrives.
     */
    public static class ThumbnailsLoadingListener extends SimpleImageLoadingListener {

        private final int mImageLoadingBgColor;

        public ThumbnailsLoadingListener(Context context) {
            mImageLoadingBgColor = context.getResources().getColor(R.color.image_loading_bg);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            super.onLoadingComplete(imageUri, view, loadedImage);
            // Clears the colour set in onLoadingStarted, so transparent parts of the image don't
            // show it.
            view.setBackground(null);
        }

        @Override
        public void onLoadingStarted(String url, View view) {
            // Skips views that are null or now tagged with a different URL, so a recycled cell is
            // not painted for a load it no longer shows.
            if (!check(url, view)) {
                return;
            }
            view.setBackgroundColor(mImageLoadingBgColor);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            super.onLoadingFailed(imageUri, view, failReason);
        }

        private boolean check(String url, View view) {
            if (view == null) {
                return false;
            }
            // Assumes the view carries a ThumbnailInfo tag, as set in RssItemViewHolder.
            String expectedUrl = ThumbnailInfo.getFrom(view).url;

            return LangUtils.equals(expectedUrl, url);
        }
    }
}
