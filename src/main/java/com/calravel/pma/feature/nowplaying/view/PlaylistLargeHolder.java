/*
 * Recycler item that shows the station's most recent song in a large playlist layout, or collapses
 * the playlist view when no song qualifies. Track text comes from the presenter's template for the
 * station when that yields lines, and otherwise from default formatting that depends on whether
 * the device is a tablet. Cover art and store links come from the same song.
 */
package com.calravel.pma.feature.nowplaying.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calravel.R;
import com.calravel.adapters.stationlayout.HolderContext;
import com.calravel.adapters.stationlayout.ListItem;
import com.calravel.commons.android.util.Ui;
import com.calravel.pma.feature.nowplaying.data.PlaylistDatasource;
import com.calravel.pma.feature.nowplaying.presenter.PlaylistLargePresenter;
import com.calravel.pma.feature.nowplaying.service.SongInfo;
import com.calravel.rbm.data.Station;
import com.calravel.rbm.data.StationLayout;

import java.util.Arrays;
import java.util.List;

public class PlaylistLargeHolder extends PlaylistHolder {

    private static final String TAG = "PlaylistLargeHolder";
    private final View mPlaylistView;
    private final Station mStation;
    private final PlaylistLargePresenter presenter;

    public PlaylistLargeHolder(ViewGroup parent, HolderContext ctx) {
        super(R.layout.item_live_large_playlist, parent);
        setIsRecyclable(false);
        mPlaylistView = Ui.findView(itemView, R.id.playlistView);
        mStation = ctx.station;
        presenter = new PlaylistLargePresenter(parent.getContext());
    }

    @Override
    public void update(ListItem<StationLayout> item, int refreshOperations) {

        // Only a refresh operation value of 1 updates the row; other values leave it as it is.
        if (refreshOperations != 1) {
            return;
        }

        SongInfo currentSong = PlaylistDatasource.getMostRecentSong(mStation.getId());

        if (PlaylistDatasource.isValidToShowInPlaylist(currentSong)) {
            mPlaylistView.setVisibility(View.VISIBLE);
            // Height changes together with visibility. A height of 0 collapses the row when
            // hidden, and wrap content lets it measure its content when shown.
            mPlaylistView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            updateLargePlaylistView(itemView, currentSong);
        } else {
            mPlaylistView.setVisibility(View.GONE);
            mPlaylistView.getLayoutParams().height = 0;
        }
    }

    private void updateLargePlaylistView(View itemView1, SongInfo currentSong) {
        TextView text1 = (TextView) itemView1.findViewById(R.id.text1);
        TextView text2 = (TextView) itemView1.findViewById(R.id.text2);
        TextView text3 = (TextView) itemView1.findViewById(R.id.text3);
        TextView text4 = (TextView) itemView1.findViewById(R.id.text4);
        // Four text slots; their count tells the presenter how many lines to produce.
        List<TextView> textList = Arrays.asList(text1, text2, text3, text4);

        int length = textList.size();
        String[] text = presenter.applyTemplateMapping(currentSong, length, mStation);
        // An empty array from the presenter means no template applies, so the default formatting
        // fills the four views instead.
        if (text.length > 0) {
            PlaylistViewHelper.updateTrackInfoWithText(textList, text);
        } else {
            // Reads the isTablet resource flag, which the default formatting takes as a parameter.
            boolean isTablet = itemView1.getResources().getBoolean(R.bool.isTablet);
            PlaylistViewHelper.updateTrackInfo(text1, text2,text3,text4, currentSong, isTablet);
        }

        ImageView coverImg = (ImageView) itemView1.findViewById(R.id.iconImageView);
        // Cover and store links are set on both text paths, always from the same song.
        PlaylistViewHelper.updateCover(coverImg, currentSong);

        TextView itunesTextView = (TextView) itemView1.findViewById(R.id.itunesTextView);
        TextView amazonTextView = (TextView) itemView1.findViewById(R.id.amazonTextView);
        TextView arkivTextView = (TextView) itemView1.findViewById(R.id.arkivTextView);
        PlaylistViewHelper.updateStoreLinks(itunesTextView, amazonTextView, arkivTextView, currentSong);
    }

}
