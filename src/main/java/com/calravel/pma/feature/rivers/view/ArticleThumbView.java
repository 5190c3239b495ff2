/*
 * Shows one article card by inflating one of three layouts chosen by Style into this
 * RelativeLayout, then exposes setters for the title, image, body text, speaker icon and text
 * colours. The image view is looked up by id, and every image-related step checks it for null. For
 * the DEFAULT style with a known aspect ratio, the image width is recomputed from its layout
 * height.
 */
package com.calravel.pma.feature.rivers.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calravel.R;
import com.calravel.commons.android.app.Res;
import com.calravel.commons.android.util.Ui;
import com.calravel.rbm.data.StationLayout;

public class ArticleThumbView extends RelativeLayout {

    public ArticleThumbView(Context context) {
        this(context, null);
    }

    public ArticleThumbView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Attributes and defStyleAttr are not used: views inflated from XML always get the DEFAULT
     * style and no width adjustment.
     */
    public ArticleThumbView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, Style.DEFAULT, StationLayout.DisplayStyle.AspectRatio.UNKNOWN);
    }

    public ArticleThumbView(Context context, Style style, StationLayout.DisplayStyle.AspectRatio imageRatio) {
        super(context);
        // Inflating with this as root attaches the layout's views here, which is what lets the
        // findView lookups below find them.
        inflate(context, style.layoutId, this);

        mTitle = Ui.findView(this, R.id.title);
        mImage = Ui.findView(this, R.id.image);
        mText = Ui.findView(this, R.id.text);
        mSpeakerIcon = Ui.findView(this, R.id.ic_speaker);

        // Converts 8dp to pixels so the padding scales with screen density.
        int dp8 = Ui.dp2px(getContext(), 8);
        setPadding(dp8, dp8, dp8, dp8);
        setBackgroundColor(getResources().getColor(R.color.river_card_background));

        // The sample title, text and artwork appear only in the layout editor preview.
        if (isInEditMode()) {
            mTitle.setText("Today all world will be acknowledged about true power of Article Thumbnail View");
            mText.setText("Lorem ipsum dolor sit amet, consectetur adipiscing elit. Cras ut feugiat mauris, vitae convallis lacus. Class aptent taciti sociosqu ad litora torquent per conubia nostra, per inceptos himenaeos. Nulla facilisi. Vivamus pharetra dignissim ultricies. Curabitur lacus enim, consequat nec feugiat non, fringilla quis lacus. Ut pellentesque, metus at elementum pulvinar, ipsum felis mattis erat, eget convallis neque eros eget lacus. Proin tempus, nulla id maximus luctus, dolor enim varius arcu, at aliquam quam est vel erat.");
            if (mImage != null) {
                mImage.setImageResource(R.drawable.default_album_art);
            }
        }

        // The image keeps the height from its XML layout, and only its width is recomputed from
        // that height by the ratio. NO_THUMB and LARGE_THUMB cards, and an UNKNOWN ratio, leave
        // the layout untouched.
        if (mImage != null && style == Style.DEFAULT && imageRatio != StationLayout.DisplayStyle.AspectRatio.UNKNOWN) {
            final int newWidth = imageRatio.widthByHeight(mImage.getLayoutParams().height);
            mImage.getLayoutParams().width = newWidth;

        }
    }

    public void setTitle(String s) {
        mTitle.setText(s);
    }

    public void setImage(String s) {
        if (mImage != null) {
            // Universal Image Loader fetches and sets the image asynchronously, so the view can
            // display before the image arrives.
            ImageLoader.getInstance().displayImage(s, mImage);
        }
    }

    public void setText(CharSequence s) {
        mText.setText(s);
    }

    public void setDisplayAudioIcon(boolean displaying) {
        Ui.setDisplaying(mSpeakerIcon, displaying);
    }

    /**
     * Takes a colour resource id, not a colour value; Res.color resolves it before it is applied.
     */
    public void setTitleColor(@ColorRes int id) {
        mTitle.setTextColor(Res.color(id));
    }

    public void setTextColor(@ColorRes int id) {
        mText.setTextColor(Res.color(id));
    }

    private TextView mTitle;
    private ImageView mImage;
    private TextView mText;
    private View mSpeakerIcon;

    /**
     * ArticleAdapter uses the ordinal as the RecyclerView view type and indexes values() with it
     * to rebuild the style.
     */
    public enum Style {
        DEFAULT(R.layout.view_news_rivers_article_thumb),
        NO_THUMB(R.layout.view_news_rivers_article_no_thumb),
        LARGE_THUMB(R.layout.view_news_rivers_article_large_thumb),
        ;

        public final int layoutId;
        Style(int layoutId) {
            this.layoutId = layoutId;
        }
    }

}
