/*
 * Renders the station's most recent song in the large item layout, and hides the playlist area
 * when that song is not valid for the playlist. On tablets, as reported by R.bool.isTablet, each
 * metadata field goes into its own text view, and that view is hidden when the field is empty.
 * Other devices fill four generic lines through PlaylistViewHelper. The cover image and the store
 * links are updated in both cases.
 */
package com.calravel.adapters.stationlayout.holders;

import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;

import com.solvevia.android.util.Ui;
import com.solvevia.lang.LangUtils;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.calravel.R;
import com.calravel.adapters.PlaylistViewHelper;
import com.calravel.adapters.stationlayout.HolderContext;
import com.calravel.adapters.stationlayout.ListItem;
import com.calravel.model.rbm.data.Station;
import com.calravel.model.rbm.data.StationLayout;
import com.calravel.pra.nowplaying.service.SongInfo;
import com.calravel.utils.PlaylistDatasource;

public class PlaylistLargeHolder extends PlaylistHolder {

    private final Station mStation;

    private final View mPlaylistView;

    private static final String TAG = "PlaylistLargeHolder";


    public PlaylistLargeHolder(ViewGroup parent, HolderContext context) {
        super(R.layout.item_live_large_playlist, parent);
        // Marks the holder as not recyclable, so it stays bound to its own item.
        setIsRecyclable(false);

        mPlaylistView = Ui.findView(itemView, R.id.playlistView);
        mStation = context.station;
    }

    @Override
    public void update(ListItem<StationLayout> dataItem, int viewType) {
        // Only view type 1 is rendered; other types leave the views unchanged.
        if (viewType != 1)
            return;
        // Looked up by station id through PlaylistDatasource, rather than through
        // NowPlayingService as the centered and medium holders do.
        SongInfo currentSong =
                PlaylistDatasource.getMostRecentSong(mStation.getId());

        if (PlaylistDatasource.isValidToShowInPlaylist(currentSong)) {
            mPlaylistView.setVisibility(View.VISIBLE);
            updateLargePlaylistView(itemView, currentSong);
        } else {
            mPlaylistView.setVisibility(View.GONE);
        }
    }

    private void updateLargePlaylistView(View layout, SongInfo song) {
        if (layout.getResources().getBoolean(R.bool.isTablet)) {
            setHtmlOrGone(layout, R.id.composer_name, song.composerName);
            setHtmlOrGone(layout, R.id.track_name, song.trackName);
            setHtmlOrGone(layout, R.id.ensembles, song.ensembles);
            // The suffix is added only when a conductor is present; otherwise null is passed,
            // which hides the view.
            setHtmlOrGone(layout, R.id.conductor,
                          LangUtils.isNotEmpty(song.conductor) ? (song.conductor + ", conductor") : null);
            String artist = Strings.emptyToNull(song.artistName);
            // For artist "A" and track number "3" the joined line is "A, Track No.3"; with only
            // the number it is "Track No.3"; with neither, both parts are null and the join gives
            // an empty string, which hides the view.
            String trackNo = LangUtils.isNotEmpty(song.trackNumber) ? "Track No." + song.trackNumber : null;
            setHtmlOrGone(layout, R.id.artist_name_track_number,
                          Joiner.on(", ").skipNulls().join(artist, trackNo));
            setHtmlOrGone(layout, R.id.copyright_catalog, song.copyright);
        } else {
            PlaylistViewHelper.updateTrackInfo((TextView) layout.findViewById(R.id.text1),
                            (TextView) layout.findViewById(R.id.text2),
                            (TextView) layout.findViewById(R.id.text3),
                            (TextView) layout.findViewById(R.id.text4), song);
        }

        PlaylistViewHelper.updateCover((ImageView) layout.findViewById(R.id.iconImageView), song);
        PlaylistViewHelper.updateStoreLinks((TextView) layout.findViewById(R.id.itunesTextView),
                         (TextView) layout.findViewById(R.id.amazonTextView),
                         (TextView) layout.findViewById(R.id.arkivTextView),
                         song);
    }

    /**
     * Parses the text as HTML and shows the view only when the parsed result is non-empty, so
     * markup that renders to nothing also hides it.
     */
    private static void setHtmlOrGone(View rootView, @IdRes int textViewId,
                                      @Nullable String text) {
        @Nullable Spanned value = LangUtils.isNotEmpty(text) ? Html.fromHtml(text) : null;
        boolean notEmpty = LangUtils.isNotEmpty(value);
        TextView textView = (TextView) Ui.find(rootView, textViewId);
        // When the view is hidden, its previous text stays in place but is not displayed.
        Ui.setDisplaying(textView, notEmpty);
        if (notEmpty) {
            textView.setText(value);
            // Selecting the TextView is what starts marquee scrolling on a view configured for it.
            textView.setSelected(true);
        }
    }
}
