/*
 * Card view for one article. It inflates the layout chosen by its Style and looks up title, image,
 * text and speaker-icon children. The image child may be absent, so each use of it checks for
 * null. In the DEFAULT style, with a known aspect ratio, the image width is derived from the
 * height the layout gives it. Setters then push a segment's text, image URL and audio flag into
 * the children. Images load through Universal Image Loader's shared instance.
 */
package com.calravel.pra.rivers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.solvevia.android.util.Ui;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calravel.R;
import com.calravel.model.rbm.data.StationLayout;

public class ArticleThumbView extends RelativeLayout {

    private TextView mTitle;
    @Nullable private ImageView mImage;
    private TextView mText;
    private View mSpeakerIcon;

    /**
     * The XML constructors ignore attrs and defStyle and build a DEFAULT card with no display
     * style, so no width adjustment happens.
     */
    public ArticleThumbView(Context context, AttributeSet attrs) {
        this(context);
    }

    public ArticleThumbView(Context context, AttributeSet attrs, int defStyle) {
        this(context);
    }

    public ArticleThumbView(Context context) {
        this(context, Style.DEFAULT, null);
    }

    public ArticleThumbView(Context context, Style style, StationLayout.DisplayStyle displayStyle) {
        super(context);
        // inflate attaches the chosen layout as children of this view, which the following lookups
        // rely on.
        inflate(context, style.layoutId, this);
        mTitle = Ui.findView(this, R.id.title);
        mImage = Ui.findView(this, R.id.image);
        mText = Ui.findView(this, R.id.text);
        mSpeakerIcon = Ui.findView(this, R.id.ic_speaker);
        final int padding = Ui.dp2px(getContext(), 8);
        setPadding(padding, padding, padding, padding);
        setBackgroundColor(getResources().getColor(R.color.river_card_background));
        // True only in a layout editor preview, where sample text and a default image fill the
        // card.
        if (isInEditMode()) {
            mTitle.setText("Today all world will be acknowledged about true power of Article Thumbnail View");
            mText.setText(
                    "Lorem ipsum dolor sit amet, consectetur adipiscing elit. Cras ut feugiat mauris, vitae convallis lacus. Class aptent taciti sociosqu ad litora torquent per conubia nostra, per inceptos himenaeos. Nulla facilisi. Vivamus pharetra dignissim ultricies. Curabitur lacus enim, consequat nec feugiat non, fringilla quis lacus. Ut pellentesque, metus at elementum pulvinar, ipsum felis mattis erat, eget convallis neque eros eget lacus. Proin tempus, nulla id maximus luctus, dolor enim varius arcu, at aliquam quam est vel erat.");
            if (mImage != null) {
                mImage.setImageResource(R.drawable.default_album_art);
            }
        }

        // Only DEFAULT cards with a non-null, known aspect ratio are adjusted. The width becomes
        // applyToHeight of the height set by the inflated layout, and the height itself stays
        // unchanged.
        if (mImage != null && style == Style.DEFAULT && displayStyle != null
                && displayStyle.aspectRatio != StationLayout.DisplayStyle.AspectRatio.UNKNOWN) {
            int normalHeight = mImage.getLayoutParams().height;
            int newWidth = displayStyle.aspectRatio.applyToHeight(normalHeight);
            mImage.getLayoutParams().width = newWidth;
        }
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setImage(String url) {
        // Does nothing for layouts without an image view, so binding a URL to such a card is
        // harmless.
        if (mImage != null) {
            ImageLoader.getInstance().displayImage(url, mImage);
        }
    }

    public void setText(CharSequence text) {
        mText.setText(text);
    }

    public void setDisplayAudioIcon(boolean displayAudioIcon) {
        Ui.setDisplaying(mSpeakerIcon, displayAudioIcon);
    }

    /**
     * The ordinal doubles as the RecyclerView view type in ArticleAdapter, which decodes it with
     * values().
     */
    public enum Style {
        DEFAULT(R.layout.view_news_rivers_article_thumb), NO_THUMB(R.layout.view_news_rivers_article_no_thumb), LARGE_THUMB(
                R.layout.view_news_rivers_article_large_thumb);

        public final int layoutId;

        Style(@LayoutRes int layoutId) {
            this.layoutId = layoutId;
        }
    }
}
