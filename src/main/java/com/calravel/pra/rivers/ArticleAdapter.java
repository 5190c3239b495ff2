/*
 * Shows a list of segment summaries as article cards for one station layout. getItemViewType picks
 * a card Style for each item and returns its ordinal. onCreateViewHolder turns that ordinal back
 * into a Style and builds an ArticleThumbView with the layout's display style and tile-spacing
 * margins. On bind, each holder fills its card from the segment and stores the segment in the view
 * tag. A tap then passes that segment, with the station layout, to OnSegmentClickHelper.
 */
package com.calravel.pra.rivers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.solvevia.android.util.Ui;
import com.solvevia.android.view.UpdatableWith;
import com.solvevia.lang.LangUtils;
import com.calravel.R;
import com.calravel.adapters.stationlayout.OnSegmentClickHelper;
import com.calravel.model.rbm.data.Segment;
import com.calravel.model.rbm.data.StationLayout;

import java.util.List;

public class ArticleAdapter extends RecyclerView.Adapter<ArticleAdapter.ArticleViewHolder> {

    private final StationLayout mStationLayout;
    /**
     * Held as given, not copied; getItemCount and every bind read it directly.
     */
    private final List<Segment.ShortInfo> mSegments;

    public ArticleAdapter(StationLayout stationLayout, List<Segment.ShortInfo> segments) {
        mStationLayout = stationLayout;
        mSegments = segments;
    }

    @Override public ArticleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final Context context = parent.getContext();
        // viewType is the Style ordinal produced by getItemViewType, so values()[viewType]
        // recovers the same Style; the layout's display style is parsed from its raw value for the
        // image aspect ratio.
        final ArticleThumbView view = new ArticleThumbView(context, ArticleThumbView.Style.values()[viewType], StationLayout.DisplayStyle.parse(mStationLayout.getDisplayStyle().getValue()));
        final RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int margin = context.getResources().getDimensionPixelSize(R.dimen.rivers__tile_spacing);
        // The same margin goes on all four sides, so vertically adjacent cards end up two margins
        // apart.
        layoutParams.setMargins(margin, margin, margin, margin);
        view.setLayoutParams(layoutParams);
        return new ArticleViewHolder(view, mStationLayout);
    }

    @Override public void onBindViewHolder(ArticleViewHolder holder, int position) {
        holder.updateWith(getSegmentShortInfo(position));
    }

    @Override public int getItemCount() {
        return mSegments.size();
    }

    @Override public int getItemViewType(int position) {
        final Segment.ShortInfo shortInfo = getSegmentShortInfo(position);
        // A missing image URL always means NO_THUMB, even for a selected item; otherwise a
        // selected item gets LARGE_THUMB and the rest get DEFAULT.
        final ArticleThumbView.Style style = LangUtils.isEmpty(shortInfo.getImageUrl()) ? ArticleThumbView.Style.NO_THUMB : shortInfo.selected ? ArticleThumbView.Style.LARGE_THUMB : ArticleThumbView.Style.DEFAULT;
        return style.ordinal();
    }

    private Segment.ShortInfo getSegmentShortInfo(int position) {return mSegments.get(position);}

    /**
     * Binds one card and handles taps on it, reusing the station layout shared by every item in
     * the adapter.
     */
    public static class ArticleViewHolder extends RecyclerView.ViewHolder implements UpdatableWith<Segment.ShortInfo>, View.OnClickListener {

        private final StationLayout mStationLayout;
        private final boolean mShowAudioIcon;

        public ArticleViewHolder(ArticleThumbView itemView, StationLayout stationLayout) {
            super(itemView);
            mStationLayout = stationLayout;
            itemView.setOnClickListener(this);
            // Read once per holder from resources, so the audio icon can be disabled per build
            // configuration regardless of segment data.
            mShowAudioIcon = itemView.getResources().getBoolean(R.bool.showAudioIcon);
        }

        @Override public void updateWith(Segment.ShortInfo shortInfo) {
            final ArticleThumbView self = (ArticleThumbView) this.itemView;
            // The tag is reset on every bind so that onClick, which reads it back, acts on the
            // segment currently shown rather than the one shown when the holder was created.
            self.setTag(shortInfo);
            self.setTitle(shortInfo.title);
            self.setImage(shortInfo.getImageUrl());
            self.setText(Ui.fromHtml(shortInfo.getSummary()));
            // The speaker icon shows only when both the resource flag and the segment's hasAudio
            // are true.
            self.setDisplayAudioIcon(mShowAudioIcon && shortInfo.hasAudio);
        }

        @Override public void onClick(View view) {
            final Context context = view.getContext();
            final Segment.ShortInfo segmentShortInfo = (Segment.ShortInfo) view.getTag();
            OnSegmentClickHelper.handleSegmentClick(context, mStationLayout, segmentShortInfo);
        }
    }
}
