/*
 * Static helpers that fill song detail views from a SongInfo. They cover a lazily built image
 * option set shared by every cover load, a centered item view sized to its parent's height, and a
 * Holder of widget references. The updaters spread the song over four text lines, a cover, store
 * links and an additional text line. createHolder must run before updateHolder, because it fills
 * the fields updateHolder reads. Text lines go through setHtmlOrGone, so empty or markup-only
 * values are hidden rather than shown blank.
 */
package com.calravel.pma.feature.nowplaying.view;

import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calravel.R;
import com.calravel.commons.android.util.Ui;
import com.calravel.commons.lang.LangUtils;
import com.calravel.pma.feature.nowplaying.service.SongInfo;

import java.util.List;

public class PlaylistViewHelper {
    /**
     * Built on the first getDisplayOptions call and reused by every later call, including the
     * medium holder's rows.
     */
    private static DisplayImageOptions sDisplayOptions;

    public static DisplayImageOptions getDisplayOptions() {
        if (sDisplayOptions == null) {
            // An empty URI or a failed load both show the default art. The reset clears a reused
            // ImageView so an old cover is not shown while the new one loads.
            sDisplayOptions = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.default_album_art)
                    .showImageOnFail(R.drawable.default_album_art)
                    .resetViewBeforeLoading(true)
                    .cacheOnDisk(true)
                    .cacheInMemory(true)
                    .build();
        }

        return sDisplayOptions;
    }

    /**
     * The item takes the parent's current height, so it fills the visible list; a parent not yet
     * laid out reports 0.
     */
    public static View createCenteredView(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_centered_playlist, parent, false);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

        // Inflating against the parent normally yields parent-made params. The fallbacks build
        // params of the matching type, and any other parent without params is left unchanged.
        if (layoutParams != null) {
            layoutParams.height = parent.getHeight();
        } else if (parent instanceof AbsListView) {
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, parent.getHeight()));
        } else if (parent instanceof RecyclerView) {
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, parent.getHeight()));
        }

        return view;
    }

    public static PlaylistViewHelper.Holder createHolder(View v) {
        PlaylistViewHelper.Holder h = new PlaylistViewHelper.Holder();
        h.text1 = Ui.findView(v, R.id.text1);
        h.text2 = Ui.findView(v, R.id.text2);
        h.text3 = Ui.findView(v, R.id.text3);
        h.text4 = Ui.findView(v, R.id.text4);
        // Selection lets marquee ellipsizing scroll on each line.
        h.text1.setSelected(true);
        h.text2.setSelected(true);
        h.text3.setSelected(true);
        h.text4.setSelected(true);
        h.iconImageView = Ui.findView(v, R.id.iconImageView);
        h.itunesTextView = Ui.findView(v, R.id.itunesTextView);
        h.amazonTextView = Ui.findView(v, R.id.amazonTextView);
        h.arkivTextView = Ui.findView(v, R.id.arkivTextView);
        h.additionalTextView = Ui.findView(v, R.id.additional_text);
        return h;
    }

    public static void updateHolder(Holder h, final SongInfo songInfo) {
        // false selects ", " as the separator inside a line.
        updateTrackInfo(h.text1, h.text2, h.text3, h.text4, songInfo, false);
        updateCover(h.iconImageView, songInfo);
        updateStoreLinks(h.itunesTextView, h.amazonTextView, h.arkivTextView, songInfo);
        updateAdditionalText(h.additionalTextView);
    }

    private static void updateAdditionalText(TextView additionalTextView) {
        // The text comes from a string resource, so an empty resource hides the line. Html plus
        // LinkMovementMethod makes any anchors in it clickable.
        String text = additionalTextView.getResources().getString(R.string.centeredPlaylist_additionalText);

        if (LangUtils.isNotEmpty(text)) {
            additionalTextView.setVisibility(View.VISIBLE);
            additionalTextView.setText(Html.fromHtml(text));
            additionalTextView.setMovementMethod(LinkMovementMethod.getInstance());
            additionalTextView.setOnClickListener(view -> {
                Uri uri = Uri.parse((String) view.getTag());
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
            });

        } else {
            additionalTextView.setVisibility(View.GONE);
        }
    }

    public static void updateCover(ImageView imageView, SongInfo songInfo) {
        ImageLoader.getInstance().displayImage(songInfo.thumbnailUrl, imageView, getDisplayOptions());
    }

    /**
     * Builds up to four lines. The separator is "\n" when isNeedFirstChar is true, else ", ".
     * Example: trackName "Song" and trackNumber "5" give "Song, Track no. 5". Conductor "Z" gives
     * "Z, conductor", or "Z,\n conductor" with the flag set.
     */
    public static void updateTrackInfo(TextView textView1, TextView textView2, TextView textView3, TextView textView4, SongInfo songInfo, boolean isNeedFirstChar) {
        StringBuilder details1 = new StringBuilder(40);    // track name, track no.
        StringBuilder details2 = new StringBuilder(40);    // band name, ensemble
        StringBuilder details3 = new StringBuilder(40);    // composer
        StringBuilder details4 = new StringBuilder(40);    // conductor

        String s = isNeedFirstChar ? "\n" : ", ";
        if (LangUtils.isNotEmpty(songInfo.trackName)) {
            if (details1.length() > 0) {
                details1.append(s);
            }
            details1.append(songInfo.trackName);
        }
        if (LangUtils.isNotEmpty(songInfo.trackNumber)) {
            if (details1.length() > 0) {
                details1.append(s);
            }
            details1.append("Track no. ");
            details1.append(songInfo.trackNumber);
        }

        if (LangUtils.isNotEmpty(songInfo.artistName)) {
            details2.append(songInfo.artistName);
        }
        if (LangUtils.isNotEmpty(songInfo.ensembles)) {
            if (details2.length() > 0) {
                details2.append(s);
            }
            details2.append(songInfo.ensembles);
        }

        if (LangUtils.isNotEmpty(songInfo.composerName)) {
            details3.append(songInfo.composerName);
        }

        if (LangUtils.isNotEmpty(songInfo.conductor)) {
            details4.append(songInfo.conductor);
            details4.append(",");
            details4.append(isNeedFirstChar ? "\n " : " ");
            details4.append("conductor");
        }

        // Each line is parsed as HTML, and a line whose result is empty is hidden.
        setHtmlOrGone(textView1, details1.toString());
        setHtmlOrGone(textView2, details2.toString());
        setHtmlOrGone(textView3, details3.toString());
        setHtmlOrGone(textView4, details4.toString());
    }

    public static void updateStoreLinks(TextView itunes, TextView amazon, TextView arkiv, final SongInfo songInfo) {
        setOnClickOrHide(itunes, songInfo.itunesUrl);
        setOnClickOrHide(amazon, songInfo.amazonUrl);
        setOnClickOrHide(arkiv, songInfo.arkivUrl);
    }

    static void updateTrackInfoWithText(List<TextView> textViewList, String[] lines) {
        // Needs at least as many lines as views; view i gets lines[i], and extra lines are
        // ignored.
        LangUtils.require(textViewList.size() <= lines.length, "Not enough lines to fill TextViews");

        int i = 0;
        for (TextView tv : textViewList) {
            setHtmlOrGone(tv, lines[i++]);
        }
    }

    private static void setOnClickOrHide(TextView textView, final String url) {
        if (LangUtils.isNotEmpty(url)) {
            textView.setVisibility(View.VISIBLE);
            // The listener captures the URL directly instead of using a tag. A hidden view keeps
            // its old listener but cannot be clicked.
            textView.setOnClickListener(view -> {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                view.getContext().startActivity(intent);
            });
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    private static void setHtmlOrGone(TextView textView, String value) {
        // A null view is skipped, so a layout missing one of the lines still works.
        if (textView == null) {
            return;
        }

        Spanned result = LangUtils.isNotEmpty(value) ? Html.fromHtml(value) : null;

        // Checked again after parsing, because markup with no text, such as "<b></b>", parses to
        // an empty Spanned and is hidden too.
        boolean hasValue = LangUtils.isNotEmpty(result);

        Ui.setDisplaying(textView, hasValue);
        if (hasValue) {
            textView.setText(result);
            textView.setSelected(true);
        }
    }

    /**
     * Plain reference bag filled by createHolder and read by updateHolder within this package.
     */
    public static class Holder {
        TextView text1;
        TextView text2;
        TextView text3;
        TextView text4;
        TextView itunesTextView;
        TextView amazonTextView;
        TextView arkivTextView;
        ImageView iconImageView;
        TextView additionalTextView;
    }
}
