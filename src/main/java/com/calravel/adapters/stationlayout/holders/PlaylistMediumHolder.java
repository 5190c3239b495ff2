/*
 * Shows a header built from the current program name, plus a horizontal list of the station's
 * recent playlist, in a medium station-layout item. On every call, update sets the title text. For
 * view type 1 it then fills the list from PlaylistDatasource, but only when the most recent song
 * is valid; otherwise it hides the list and the header. The nested PlaylistAdapter builds each row
 * from three parts: a comma-joined description, a thumbnail loaded through ImageLoader, and store
 * links. Each link stores its URL as a view tag and is opened by the adapter's own click handler.
 * The adapter is created on the first update, and later updates refill its song list in place.
 */
package com.calravel.adapters.stationlayout.holders;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvevia.android.util.Ui;
import com.solvevia.lang.LangUtils;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calravel.R;
import com.calravel.adapters.PlaylistViewHelper;
import com.calravel.adapters.stationlayout.HolderContext;
import com.calravel.adapters.stationlayout.ListItem;
import com.calravel.component.HorizontalListView;
import com.calravel.model.rbm.data.Station;
import com.calravel.model.rbm.data.StationLayout;
import com.calravel.pra.nowplaying.LoadSchedule;
import com.calravel.pra.nowplaying.model.NowPlayingService;
import com.calravel.pra.nowplaying.service.SongInfo;
import com.calravel.utils.PlaylistDatasource;

import java.util.List;

import javax.annotation.Nullable;

public class PlaylistMediumHolder extends PlaylistHolder {

    private final Context mContext;

    private final TextView mTitleTextView;
    private final TextView mProgramTextView;
    private final View mPlaylistView;

    private final Station mStation;

    private static final String TAG = "PlaylistMediumHolder";

    private PlaylistAdapter mPlaylistAdapter;

    public PlaylistMediumHolder(ViewGroup parent, HolderContext context) {
        super(R.layout.item_live_playlist, parent);
        setIsRecyclable(false);

        mContext = itemView.getContext();
        mTitleTextView = (TextView) Ui.find(itemView, R.id.title);
        mProgramTextView = (TextView) Ui.find(itemView, R.id.programTextView);
        mPlaylistView = Ui.find(itemView, R.id.playlistListView);

        mTitleTextView.setSelected(true);
        // Both header views start hidden; they are selected so that marquee scrolling can run once
        // they are shown.
        mTitleTextView.setVisibility(View.GONE);
        mProgramTextView.setSelected(true);
        mProgramTextView.setVisibility(View.GONE);

        int listProgramSize =
                mContext.getResources().getDimensionPixelSize(R.dimen.medium_playlist_size);
        // Width -1 is MATCH_PARENT; the height is fixed by the medium_playlist_size dimension, and
        // this replaces the list's existing layout params.
        mPlaylistView.setLayoutParams(new LinearLayout.LayoutParams(-1, listProgramSize));

        mStation = context.station;
    }

    @Override
    public void update(ListItem<StationLayout> dataItem, int viewType) {

        String programPrefix = mContext.getString(R.string.stationLayoutPlaylistTitlePrefix);
        // A station with no entry in the program map appends the text "null" after the prefix.
        String title = programPrefix + LoadSchedule.STATION_CURRENT_PROGRAM_MAP.get(mStation.getId());
        mTitleTextView.setText(title);

        // The title is refreshed for every view type; only the list depends on type 1.
        if (viewType != 1)
            return;


        SongInfo currentSong = NowPlayingService.getMostRecentSong(mStation).orElse(null);
        // The playlist is fetched even when the current song turns out invalid and the list is
        // hidden.
        List<SongInfo> playlist =
                PlaylistDatasource.getPlaylistForPlaylist(mStation.getId());

        if (PlaylistDatasource.isValidToShowInPlaylist(currentSong)) {
            mPlaylistView.setVisibility(View.VISIBLE);

            HorizontalListView listView = (HorizontalListView) mPlaylistView;
            // Assumes any adapter already set on the list is a PlaylistAdapter, which holds as
            // long as only this method sets it.
            PlaylistAdapter adapter = (PlaylistAdapter) listView.getAdapter();
            if (adapter == null) {
                // First update: the adapter keeps the returned playlist list itself as its backing
                // list.
                listView.setAdapter(new PlaylistAdapter(LayoutInflater.from(mContext),
                                                        R.layout.item_playlist_med_view, playlist));
            } else {
                // Later updates reuse the adapter, replace the backing list's contents, and notify
                // the view so it rebuilds the rows.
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

    /**
     * Row adapter for the horizontal playlist; it also acts as the click listener for every row's
     * store links.
     */
    public static class PlaylistAdapter extends BaseAdapter implements View.OnClickListener {

        private final LayoutInflater mInflater;
        private final int mResId;
        private final List<SongInfo> mSongs;
        private final Joiner commaJoiner;

        PlaylistAdapter(LayoutInflater inflater, int resId, List<SongInfo> songs) {
            mInflater = inflater;
            mResId = resId;
            mSongs = songs;
            commaJoiner = Joiner.on(", ").skipNulls();
        }

        @Override
        public int getCount() {
            return mSongs.size();
        }

        @Override
        public SongInfo getItem(int position) {
            return mSongs.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, so ids change whenever the list contents shift.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Subviews are looked up and click listeners attached only for newly inflated rows;
            // recycled rows reuse the Holder stored in their tag.
            if (view == null) {
                view = mInflater.inflate(mResId, parent, false);
                Holder holder = new Holder();
                holder.iconImageView =
                        (ImageView) view.findViewById(R.id.iconImageView);
                holder.songTitleTextView =
                        (TextView) view.findViewById(R.id.songTitleTextView);
                holder.itunes = (TextView) view.findViewById(R.id.itunesTextView);
                holder.amazon = (TextView) view.findViewById(R.id.amazonTextView);
                holder.arkiv = (TextView) view.findViewById(R.id.arkivTextView);

                holder.itunes.setOnClickListener(this);
                holder.amazon.setOnClickListener(this);
                holder.arkiv.setOnClickListener(this);

                view.setTag(holder);
            }

            Holder holder = (Holder) view.getTag();

            SongInfo song = getItem(position);


            // For track "Song", empty artist, collection "Album", track number "4" and no other
            // fields, the row reads "Song, Album, Track no. 4".
            holder.songTitleTextView.setText(join(song.trackName, song.artistName,
                    song.collectionName, concatNotNull("Track no. ", song.trackNumber),
                    song.composerName, song.conductor, song.ensembles));
            ImageLoader.getInstance().displayImage(song.thumbnailUrl, holder.iconImageView,
                    PlaylistViewHelper.getDisplayOptions()
            );
            updateTagOrHide(holder.itunes, song.itunesUrl);
            updateTagOrHide(holder.amazon, song.amazonUrl);
            updateTagOrHide(holder.arkiv, song.arkivUrl);
            return view;
        }

        /**
         * Turns empty strings into nulls in the varargs array so the joiner skips them along with
         * real nulls.
         */
        private String join(String... ss) {
            for (int i = ss.length - 1; i >= 0; --i)
                ss[i] = Strings.emptyToNull(ss[i]);
            return commaJoiner.join(ss);
        }

        @Nullable
        static String concatNotNull(String... ss) {
            StringBuilder b = new StringBuilder("");
            for (String s : ss)
                if (Strings.isNullOrEmpty(s)) return null; else
                    b.append(s);
            return b.toString();
        }

        /**
         * Stores the URL in the view's tag for onClick; an empty value hides the view but leaves
         * its old tag.
         */
        static void updateTagOrHide(View view, CharSequence value) {
            if (LangUtils.isNotEmpty(value)) {
                view.setTag(value);
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // Reads the URL that updateTagOrHide stored and opens it with an ACTION_VIEW intent,
            // using the clicked view's context.
            Uri uri = Uri.parse((String) v.getTag());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            v.getContext().startActivity(intent);
        }

        /**
         * Returns the live backing list, which update clears and refills directly.
         */
        List<SongInfo> getSongs() {
            return mSongs;
        }

        private static class Holder {
            ImageView iconImageView;
            TextView songTitleTextView;
            TextView itunes;
            TextView amazon;
            TextView arkiv;
        }
    }
}
