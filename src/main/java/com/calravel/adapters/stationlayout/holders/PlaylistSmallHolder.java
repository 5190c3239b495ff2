/*
 * Shows a text-only summary of the current song in the playlist item layout, with the layout's
 * list view hidden from the start. When the station's most recent song is valid, the program line
 * shows a prefix plus "artist - track". The title line shows the program name from the app's
 * now-playing state, and is hidden when that name is empty. Unlike the other holders, update
 * ignores both the item and the view type.
 */
package com.calravel.adapters.stationlayout.holders;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvevia.android.util.Ui;
import com.solvevia.lang.LangUtils;
import com.calravel.App;
import com.calravel.R;
import com.calravel.adapters.stationlayout.HolderContext;
import com.calravel.adapters.stationlayout.ListItem;
import com.calravel.model.rbm.data.Station;
import com.calravel.model.rbm.data.StationLayout;
import com.calravel.pra.nowplaying.service.SongInfo;
import com.calravel.utils.PlaylistDatasource;

public class PlaylistSmallHolder extends PlaylistHolder {

    private final Context mContext;

    private final TextView mTitleTextView;
    private final TextView mProgramTextView;

    private final Station mStation;

    private static final String TAG = "PlaylistSmallHolder";

    public PlaylistSmallHolder(ViewGroup parent, HolderContext context) {
        super(R.layout.item_live_playlist, parent);
        // Marks the holder as not recyclable, so it stays bound to its own item.
        setIsRecyclable(false);

        mContext = itemView.getContext();

        // The list view in this shared layout is never used here, so it is hidden once.
        Ui.setDisplaying(Ui.find(itemView, R.id.playlistListView), false);
        mTitleTextView = (TextView) Ui.findView(itemView, R.id.title);
        mProgramTextView = (TextView) Ui.findView(itemView, R.id.programTextView);

        mTitleTextView.setSelected(true);
        mTitleTextView.setVisibility(View.GONE);
        mProgramTextView.setSelected(true);
        // Both lines start hidden and are selected so marquee scrolling can run when update shows
        // them.
        mProgramTextView.setVisibility(View.GONE);

        mStation = context.station;
    }

    @Override
    public void update(ListItem<StationLayout> dataItem, int viewType) {
        SongInfo currentSong = PlaylistDatasource.getMostRecentSong(mStation.getId());
        if (PlaylistDatasource.isValidToShowInPlaylist(currentSong)) {
            String currentProgramPrefix =
                    mContext.getString(R.string.stationLayoutPlaylistProgramPrefix);

            // With artist "A" and track "B" this gives "A - B"; a null field appears as "null" in
            // the text.
            String program = currentSong.artistName + " - " + currentSong.trackName;

            mProgramTextView.setText(currentProgramPrefix + program);
            mProgramTextView.setVisibility(View.VISIBLE);

            // The program name comes from app-wide now-playing state rather than from this
            // holder's station.
            String programName = App.ctx().nowPlaying().programName.getValue();
            if (LangUtils.isNotEmpty(programName)) {
                String titlePrefix = mContext.getString(R.string.stationLayoutPlaylistTitlePrefix);
                mTitleTextView.setText(titlePrefix + programName);
                mTitleTextView.setVisibility(View.VISIBLE);
            } else {
                mTitleTextView.setVisibility(View.GONE);
            }
        } else {
            // Without a valid song, both lines are hidden while their old text stays in place.
            mProgramTextView.setVisibility(View.GONE);
            mTitleTextView.setVisibility(View.GONE);
        }
    }
}
