/*
 * Feeds segment summaries into a RecyclerView, showing each one as an ArticleThumbView in one of
 * three layouts. getItemViewType maps each item to a Style ordinal, and onCreateViewHolder turns
 * that ordinal back into a Style to build the card with margins and the adapter's image aspect
 * ratio. The holder binds the title, image, HTML summary, audio icon and a click callback. It then
 * colours the card by the item's current airing state, using default colours when there is none.
 */
package com.calravel.pma.feature.rivers.view;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static com.calravel.commons.lang.LangUtils.isEmpty;
import static com.calravel.pma.feature.rivers.view.ArticleThumbView.Style.DEFAULT;
import static com.calravel.pma.feature.rivers.view.ArticleThumbView.Style.LARGE_THUMB;
import static com.calravel.pma.feature.rivers.view.ArticleThumbView.Style.NO_THUMB;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calravel.R;
import com.calravel.commons.android.util.Ui;
import com.calravel.rbm.data.AiringState;
import com.calravel.rbm.data.Segment;
import com.calravel.rbm.data.StationLayout;

import java.util.List;

public class ArticleAdapter extends RecyclerView.Adapter<ArticleAdapter.ArticleViewHolder> {

    private final @NonNull List<Segment.ShortInfo> segments;
    /**
     * Handed to every new card; ArticleThumbView applies it only to the DEFAULT style.
     */
    private final StationLayout.DisplayStyle.AspectRatio imageRatio;


    private final @NonNull OnItemClickListener onItemClickListener;

    public ArticleAdapter(@NonNull List<Segment.ShortInfo> segments, StationLayout.DisplayStyle.AspectRatio imageRatio, @NonNull OnItemClickListener onItemClickListener) {
        this.segments = segments;
        this.imageRatio = imageRatio;
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ArticleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final Context ctx = parent.getContext();
        // viewType always comes from getItemViewType as a Style ordinal, so indexing values()
        // stays in range and maps back to the same style.
        final ArticleThumbView.Style style = ArticleThumbView.Style.values()[viewType];
        ArticleThumbView articleThumbView = new ArticleThumbView(ctx, style, imageRatio);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        final int spacing = ctx.getResources().getDimensionPixelSize(R.dimen.rivers__tile_spacing);
        // Margins on all four sides mean neighbouring cards end up twice the spacing apart, since
        // RecyclerView margins do not collapse.
        lp.setMargins(spacing, spacing, spacing, spacing);
        articleThumbView.setLayoutParams(lp);
        return new ArticleViewHolder(articleThumbView);
    }

    @Override
    public void onBindViewHolder(@NonNull ArticleViewHolder holder, int position) {
        holder.bind(getSegmentShortInfo(position), onItemClickListener);
    }

    @Override
    public int getItemCount() {
        return segments.size();
    }

    @Override
    public int getItemViewType(int position) {
        final Segment.ShortInfo segmentShortInfo = getSegmentShortInfo(position);
        // A missing image takes precedence over selection: a selected item with an empty image URL
        // still gets NO_THUMB. Only a selected item that has an image gets LARGE_THUMB.
        return ( isEmpty(segmentShortInfo.getImageUrl()) ? NO_THUMB :
                        segmentShortInfo.selected ? LARGE_THUMB : DEFAULT)
                .ordinal();
    }

    private Segment.ShortInfo getSegmentShortInfo(int position) {
        return segments.get(position);
    }

    @FunctionalInterface
    public interface OnItemClickListener {
        void onItemClick(Segment.ShortInfo info);
    }

    static class ArticleViewHolder extends RecyclerView.ViewHolder {
        /**
         * Read once per holder from resources; when it is false, the speaker icon stays hidden
         * even for items that have audio.
         */
        private final boolean mShowAudioIcon;

        ArticleViewHolder(ArticleThumbView itemView) {
            super(itemView);
            mShowAudioIcon = itemView.getResources().getBoolean(R.bool.showAudioIcon);
        }

        public void bind(Segment.ShortInfo info, OnItemClickListener listener) {
            final ArticleThumbView itemView = (ArticleThumbView) this.itemView;
            itemView.setTitle(info.title);
            itemView.setImage(info.getImageUrl());
            itemView.setText(Ui.fromHtml(info.getSummary()));
            itemView.setDisplayAudioIcon(mShowAudioIcon && info.hasAudio);
            // The click listener is replaced on every bind, so a recycled card always reports the
            // item it currently shows.
            itemView.setOnClickListener(v -> listener.onItemClick(info));

            // Colours are set on every bind, including the default branch, because a recycled card
            // would otherwise keep the colours of its previous item.
            AiringState.now(info).ifPresentOrElse(
                    this::setColorsFor,
                    this::setDefaultColors);
        }

        private void setColorsFor(AiringState airingState) {
            // Each airing state selects its own background, title colour and summary colour
            // resources.
            switch (airingState) {
                case EXPIRED:
                    setColors(
                            R.color.river_card_expired_background,
                            R.color.river_card_expired_text_primary,
                            R.color.river_card_expired_text_secondary);
                    break;
                case ENABLED:
                    setColors(
                            R.color.river_card_enabled_background,
                            R.color.river_card_enabled_text_primary,
                            R.color.river_card_enabled_text_secondary);
                    break;
                case FUTURE:
                    setColors(
                            R.color.river_card_future_background,
                            R.color.river_card_future_text_primary,
                            R.color.river_card_future_text_secondary);
                    break;
            }
        }

        private void setDefaultColors() {
            setColors(
                    R.color.river_card_background,
                    R.color.river_card_text_primary,
                    R.color.river_card_text_secondary);
        }

        /**
         * All three arguments are resource ids: bg is applied as a background resource, and the
         * two text colours are resolved by the view through Res.color.
         */
        private void setColors(int bg, int title, int description) {
            final ArticleThumbView itemView = (ArticleThumbView) this.itemView;
            itemView.setBackgroundResource(bg);
            itemView.setTitleColor(title);
            itemView.setTextColor(description);
        }
    }

}
