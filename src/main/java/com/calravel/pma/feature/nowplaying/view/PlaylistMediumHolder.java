/*
 * Renders a station's live playlist as a fixed-height nested list of songs inside a station layout
 * row. The constructor hides the title and program lines and sizes the list once. Each update with
 * a playback state of 1 reads the station's most recent song and its playlist from
 * PlaylistDatasource. It then shows the list, either creating a PlaylistAdapter or refilling the
 * existing one in place, or hides every view when that song is not valid to show. Each nested row
 * joins the song's text fields into one line, loads a cover with the shared PlaylistViewHelper
 * options, and shows store links whose view tags hold the URL opened on click.
 */
package com.calravel.pma.feature.nowplaying.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calravel.R;
import com.calravel.adapters.stationlayout.HolderContext;
import com.calravel.adapters.stationlayout.ListItem;
import com.calravel.commons.android.util.Ui;
import com.calravel.commons.lang.LangUtils;
import com.calravel.pma.feature.nowplaying.LoadSchedule;
import com.calravel.pma.feature.nowplaying.data.PlaylistDatasource;
import com.calravel.pma.feature.nowplaying.model.NowPlayingService;
import com.calravel.pma.feature.nowplaying.service.SongInfo;
import com.calravel.rbm.data.Station;
import com.calravel.rbm.data.StationLayout;

import java.util.List;

import javax.annotation.Nullable;

public class PlaylistMediumHolder extends PlaylistHolder {
    private static final String TAG = "PlaylistMediumHolder";
    private final TextView mProgramTextView;
    private final TextView mTitleTextView;
    private final RecyclerView mPlaylistView;
    private final Context mContext;
    private final Station mStation;

    public PlaylistMediumHolder(ViewGroup parent, HolderContext context) {
        super(R.layout.item_live_playlist, parent);
        // Turning off recycling keeps this holder, and the adapter on its nested list, tied to one
        // row instead of being reused for other items.
        setIsRecyclable(false);
        mContext = itemView.getContext();
        mTitleTextView = ViewCompat.requireViewById(itemView, R.id.title);
        mProgramTextView = ViewCompat.requireViewById(itemView, R.id.programTextView);
        mPlaylistView = ViewCompat.requireViewById(itemView, R.id.playlistListView);

        // A TextView only scrolls marquee ellipsizing while selected; both lines still start
        // hidden.
        mTitleTextView.setSelected(true);
        mTitleTextView.setVisibility(View.GONE);
        mProgramTextView.setSelected(true);
        mProgramTextView.setVisibility(View.GONE);

        int height = mContext.getResources().getDimensionPixelSize(R.dimen.medium_playlist_size);
        // LinearLayout.LayoutParams only take effect if the list's parent in item_live_playlist is
        // a LinearLayout.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);

        Ui.setDisplaying(mPlaylistView, true);
        mPlaylistView.setLayoutParams(layoutParams);

        mStation = context.station;
    }

    @Override
    public void update(ListItem<StationLayout> item, int playbackState) {
        // The program name is looked up by station id on every update, so the title follows the
        // map's current entry.
        String programName = LoadSchedule.STATION_CURRENT_PROGRAM_MAP.get(mStation.getId());

        String title = mContext.getString(R.string.stationLayoutPlaylistTitlePrefix) + programName;
        mTitleTextView.setText(title);

        // Only a playback state equal to 1 touches the list; for any other value the views keep
        // whatever the last update left.
        if (playbackState == 1) {
            SongInfo mostRecentSong = NowPlayingService.getMostRecentSong(mStation).orElse(null);

            List<SongInfo> playlist = PlaylistDatasource.getPlaylistForPlaylist(mStation.getId());

            // Visibility depends on the most recent song, not on the playlist, so a valid recent
            // song with an empty playlist shows an empty list.
            if (PlaylistDatasource.isValidToShowInPlaylist(mostRecentSong)) {
                mPlaylistView.setVisibility(View.VISIBLE);

                // The first update wraps the fetched list in a new adapter. Later updates replace
                // the adapter's contents in place, and notifyDataSetChanged rebinds every row.
                PlaylistAdapter adapter = ((PlaylistAdapter) mPlaylistView.getAdapter());
                if (adapter == null) {
                    mPlaylistView.setAdapter(new PlaylistAdapter(mContext, playlist));
                } else {
                    adapter.getSongs().clear();
                    adapter.getSongs().addAll(playlist);
                    adapter.notifyDataSetChanged();
                }
            } else {
                mPlaylistView.setVisibility(View.GONE);
                mProgramTextView.setVisibility(View.GONE);
                mTitleTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holds the list it is given rather than a copy, and getSongs returns that same list so the
     * outer holder can refill it.
     */
    public static class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.Holder> {
        private final LayoutInflater inflater;
        private final List<SongInfo> mSongs;

        PlaylistAdapter(Context context, List<SongInfo> list) {
            this.inflater = LayoutInflater.from(context);
            mSongs = list;
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(inflater.inflate(R.layout.item_playlist_med_view, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            holder.bind(mSongs.get(position));
        }

        @Override
        public int getItemCount() {
            return mSongs.size();
        }

        List<SongInfo> getSongs() {
            return mSongs;
        }

        public static class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
            /**
             * skipNulls drops null parts, and join turns empty strings into null first, so missing
             * fields leave no stray ", ".
             */
            static final Joiner commaJoiner = Joiner.on(", ").skipNulls();
            private final ImageView icon;
            private final TextView songTitle;
            private final TextView itunes;
            private final TextView amazon;
            private final TextView arkiv;

            Holder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.iconImageView);
                songTitle = itemView.findViewById(R.id.songTitleTextView);
                itunes = itemView.findViewById(R.id.itunesTextView);
                amazon = itemView.findViewById(R.id.amazonTextView);
                arkiv = itemView.findViewById(R.id.arkivTextView);
                itunes.setOnClickListener(this);
                amazon.setOnClickListener(this);
                arkiv.setOnClickListener(this);
            }

            void bind(SongInfo songInfo) {
                // Example: trackName "A", artistName "B", trackNumber "3", everything else null or
                // empty gives "A, B, Track no. 3". If trackNumber is empty, concatIfAllNotNull
                // returns null and that part is skipped.
                songTitle.setText(join(songInfo.trackName,
                        songInfo.artistName,
                        songInfo.collectionName,
                        concatIfAllNotNull("Track no. ", songInfo.trackNumber),
                        songInfo.composerName,
                        songInfo.conductor,
                        songInfo.ensembles));

                ImageLoader.getInstance().displayImage(songInfo.thumbnailUrl, icon, PlaylistViewHelper.getDisplayOptions());
                // Each link's URL is stored as its view tag, which onClick reads back.
                updateTagOrHide(itunes, songInfo.itunesUrl);
                updateTagOrHide(amazon, songInfo.amazonUrl);
                updateTagOrHide(arkiv, songInfo.arkivUrl);
            }

            @Override
            public void onClick(View v) {
                // All three link views share this listener, and the tag set in bind tells them
                // apart.
                Uri uri = Uri.parse((String) v.getTag());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                v.getContext().startActivity(intent);
            }

            /**
             * The varargs array is rewritten in place, turning empty strings into null, before
             * joining; the order of parts is kept.
             */
            private static String join(String... strings) {
                for (int i = strings.length - 1; i >= 0; i--) {
                    strings[i] = Strings.emptyToNull(strings[i]);
                }
                return commaJoiner.join(strings);
            }

            @Nullable
            static String concatIfAllNotNull(String... strings) {
                StringBuilder builder = new StringBuilder("");
                for (String s : strings) {
                    if (Strings.isNullOrEmpty(s)) {
                        return null;
                    }
                    builder.append(s);
                }
                return builder.toString();
            }

            /**
             * A hidden view keeps its previous tag, but being GONE it cannot be clicked.
             */
            private static void updateTagOrHide(View v, CharSequence s) {
                if (LangUtils.isNotEmpty(s)) {
                    v.setTag(s);
                    v.setVisibility(View.VISIBLE);
                } else {
                    v.setVisibility(View.GONE);
                }
            }
        }
    }
}
