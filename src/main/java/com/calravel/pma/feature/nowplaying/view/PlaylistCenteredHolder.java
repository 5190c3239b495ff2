/*
 * Recycler item for a centered station layout. It shows the station's most recent song in the
 * playlist view when that song qualifies; otherwise it hides the view and loads the layout's feed
 * image as a background. The image loads asynchronously, so the completion callback checks the
 * song again before showing the bitmap.
 */
package com.calravel.pma.feature.nowplaying.view;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.calravel.R;
import com.calravel.adapters.stationlayout.HolderContext;
import com.calravel.adapters.stationlayout.ListItem;
import com.calravel.commons.android.util.Ui;
import com.calravel.pma.feature.nowplaying.data.PlaylistDatasource;
import com.calravel.pma.feature.nowplaying.model.NowPlayingService;
import com.calravel.pma.feature.nowplaying.service.SongInfo;
import com.calravel.rbm.data.Station;
import com.calravel.rbm.data.StationLayout;

public class PlaylistCenteredHolder extends PlaylistHolder {

    private static final String TAG = "PlaylistCenteredHolder";

    private final PlaylistViewHelper.Holder mHolder;
    private final View mPlaylistView;
    private final ImageView mBackgroundImage;
    private final Station mStation;
    /**
     * Last non-null layout from an update; an update with a null item reuses it.
     */
    private StationLayout mStationLayout;

    public PlaylistCenteredHolder(ViewGroup parent, HolderContext ctx) {
        super(PlaylistViewHelper.createCenteredView(parent));
        // A non-recyclable holder is not reused by the RecyclerView for another position.
        setIsRecyclable(false);
        mPlaylistView = Ui.findView(itemView, R.id.playlistView);
        mBackgroundImage = Ui.findView(itemView, R.id.background);
        mHolder = PlaylistViewHelper.createHolder(itemView);
        mStation = ctx.station;
    }

    @Override
    public void update(ListItem<StationLayout> item, int refreshOperations) {

        // Only a refresh operation value of 1 does any work; every other value returns without
        // changes.
        if (refreshOperations != 1) {
            return;
        }

        // A null item keeps the previous layout. If no layout has ever arrived, a warning is
        // logged and nothing changes.
        mStationLayout = item == null ? mStationLayout : item.value;
        if (mStationLayout == null) {
            Log.w(TAG, "Station Layout is NULL");
            return;
        }

        SongInfo currentSong = NowPlayingService.getMostRecentSong(mStation).orElse(null);

        if (PlaylistDatasource.isValidToShowInPlaylist(currentSong)) {
            mPlaylistView.setVisibility(View.VISIBLE);
            mBackgroundImage.setVisibility(View.GONE);
            PlaylistViewHelper.updateHolder(mHolder, currentSong);
        } else {
            mPlaylistView.setVisibility(View.GONE);
            // The background keeps its current visibility until the image load completes; a failed
            // or cancelled load leaves it unchanged.
            setupBackgroundImage(mStationLayout);
        }
    }

    private void setupBackgroundImage(StationLayout item) {
        ImageLoader.getInstance().loadImage(item.getFeedUrl(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The song is read again when loading finishes. If a qualifying song arrived in
                // the meantime, the bitmap is discarded so it does not show behind the playlist.
                boolean valid = NowPlayingService.getMostRecentSong(mStation)
                        .mapToBoolean(PlaylistDatasource::isValidToShowInPlaylist)
                        .orElse(false);
                if (!valid) {
                    mBackgroundImage.setVisibility(View.VISIBLE);
                    mBackgroundImage.setImageBitmap(loadedImage);
                }
            }
        });
    }
}
