/*
 * Shows a short summary of a station's most recent song plus, when known, the current program
 * name. update asks PlaylistDatasource for the station's most recent song and hides both lines
 * when it is not valid to show. Otherwise the program line shows a prefix and "artist - track".
 * The title line shows a prefix and the app-wide program name, and is hidden when that name is
 * empty.
 */
package com.calravel.pma.feature.nowplaying.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calravel.App;
import com.calravel.R;
import com.calravel.adapters.stationlayout.HolderContext;
import com.calravel.adapters.stationlayout.ListItem;
import com.calravel.commons.android.util.Ui;
import com.calravel.commons.lang.LangUtils;
import com.calravel.pma.feature.nowplaying.data.PlaylistDatasource;
import com.calravel.pma.feature.nowplaying.service.SongInfo;
import com.calravel.rbm.data.Station;
import com.calravel.rbm.data.StationLayout;

public class PlaylistSmallHolder extends PlaylistHolder {
    private static final String TAG = "PlaylistSmallHolder";
    private final Context mContext;
    private final TextView mTitleTextView;
    private final TextView mProgramTextView;
    private final Station mStation;

    public PlaylistSmallHolder(ViewGroup parent, HolderContext context) {
        super(R.layout.item_live_playlist, parent);
        // Recycling is off, so this holder stays with one row and its station.
        setIsRecyclable(false);
        mContext = itemView.getContext();
        mTitleTextView = Ui.findView(itemView, R.id.title);
        mProgramTextView = Ui.findView(itemView, R.id.programTextView);

        // Selected so marquee ellipsizing can scroll; hidden until update finds a song worth
        // showing.
        mTitleTextView.setSelected(true);
        mTitleTextView.setVisibility(View.GONE);
        mProgramTextView.setSelected(true);
        mProgramTextView.setVisibility(View.GONE);

        mStation = context.station;
    }

    @Override
    public void update(ListItem<StationLayout> item, int playbackState) {
        // The item and playback state are not used; every update reads the song fresh by station
        // id.
        SongInfo mostRecentSong = PlaylistDatasource.getMostRecentSong(mStation.getId());
        if (!PlaylistDatasource.isValidToShowInPlaylist(mostRecentSong)) {
            mProgramTextView.setVisibility(View.GONE);
            mTitleTextView.setVisibility(View.GONE);
            return;
        }

        // Example: artist "X" and track "Y" give the prefix followed by "X - Y".
        String song = mContext.getString(R.string.stationLayoutPlaylistProgramPrefix) +
                mostRecentSong.artistName + " - " +
                mostRecentSong.trackName;

        mProgramTextView.setText(song);
        mProgramTextView.setVisibility(View.VISIBLE);

        // The program name comes from the app-wide now-playing value, not from a per-station
        // lookup.
        String programName = App.ctx().nowPlaying().programName.getValue();
        if (LangUtils.isNotEmpty(programName)) {
            String title = mContext.getString(R.string.stationLayoutPlaylistTitlePrefix) + programName;
            mTitleTextView.setText(title);
            mTitleTextView.setVisibility(View.VISIBLE);
        } else {
            mTitleTextView.setVisibility(View.GONE);
        }
    }
}
