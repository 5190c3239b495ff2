/*
 * Displays one of two things in a centered station-layout item: the current song's playlist card,
 * or, when no song qualifies, a background image loaded from the station layout's feed URL. The
 * constructor inflates the centered view and binds the playlist subviews through
 * PlaylistViewHelper. Each update call decides which of the two is shown. The image loader's
 * completion callback checks the most recent song again before showing the bitmap, so a song that
 * becomes valid while the image loads keeps the image hidden.
 */
package com.calravel.adapters.stationlayout.holders;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solvevia.android.util.Ui;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.calravel.R;
import com.calravel.adapters.PlaylistViewHelper;
import com.calravel.adapters.stationlayout.HolderContext;
import com.calravel.adapters.stationlayout.ListItem;
import com.calravel.model.rbm.data.Station;
import com.calravel.model.rbm.data.StationLayout;
import com.calravel.pra.nowplaying.model.NowPlayingService;
import com.calravel.pra.nowplaying.service.SongInfo;
import com.calravel.utils.PlaylistDatasource;

public class PlaylistCenteredHolder extends PlaylistHolder {
    private static final String TAG = "PlaylistCenteredHolder";
    private final PlaylistViewHelper.Holder mHolder;

    private final Station mStation;

    private final View mPlaylistView;
    private final ImageView mBackgroundImage;
    /**
     * Last layout handed to update; it is replaced whenever update receives a non-null item, even
     * if that item's value is null.
     */
    private StationLayout mStationLayout;

    public PlaylistCenteredHolder(ViewGroup parent, HolderContext context) {
        super(PlaylistViewHelper.createCenteredView(parent));
        // Marks the holder as not recyclable, so RecyclerView keeps it bound to its own item
        // instead of reusing it for another position.
        setIsRecyclable(false);
        mPlaylistView = Ui.findView(itemView, R.id.playlistView);
        mBackgroundImage = (ImageView) Ui.findView(itemView, R.id.background);
        mHolder = PlaylistViewHelper.createHolder(itemView);
        mStation = context.station;
    }

    @Override
    public void update(ListItem<StationLayout> dataItem, int viewType) {
        // Only view type 1 is rendered; any other type leaves the views exactly as they were.
        if (viewType != 1)
            return;

        // A null item reuses the stored layout, so update(null, 1) after update(item, 1) redraws
        // with item's layout; with nothing stored it logs and stops.
        mStationLayout = dataItem == null ? mStationLayout : dataItem.value;
        if (mStationLayout == null) {
            Log.w(TAG, "Station Layout is NULL");
            return;
        }

        // When no recent song exists, null is what the validity check receives.
        SongInfo song = NowPlayingService.getMostRecentSong(mStation).orElse(null);
        if (PlaylistDatasource.isValidToShowInPlaylist(song)) {
            mPlaylistView.setVisibility(View.VISIBLE);
            mBackgroundImage.setVisibility(View.GONE);
            PlaylistViewHelper.updateHolder(mHolder, song);
        } else {
            mPlaylistView.setVisibility(View.GONE);
            // The background's visibility is not touched here; it only becomes visible once the
            // image finishes loading.
            setupBackgroundImage(mStationLayout);
        }
    }

    private void setupBackgroundImage(StationLayout stationLayout) {
        // The other callbacks are empty, so a failed or cancelled load leaves the background as it
        // was.
        ImageLoader.getInstance().loadImage(stationLayout.getFeedUrl(), new
                ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String uri, View view) {

            }

            @Override
            public void onLoadingFailed(String uri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String uri, View view, Bitmap loadedImage) {
                // An empty result maps to false, so having no song lets the image show; a valid
                // song that arrived during loading discards the bitmap.
                if (!NowPlayingService.getMostRecentSong(mStation)
                        .mapToBoolean(PlaylistDatasource::isValidToShowInPlaylist).orElse(false)) {
                    mBackgroundImage.setVisibility(View.VISIBLE);
                    mBackgroundImage.setImageBitmap(loadedImage);
                }
            }

            @Override
            public void onLoadingCancelled(String uri, View view) {

            }
        });
    }
}
