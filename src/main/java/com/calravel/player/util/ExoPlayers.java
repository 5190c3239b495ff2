/*
 * Static helpers connect ExoPlayer to the app's player types. They map ExoPlayer states to
 * SbtPlayer states, set music audio attributes, build media sources with optional ad insertion,
 * and create a bandwidth meter. createMediaSources reuses createMediaSource with no view or ads,
 * one source per URI.
 */
package com.calravel.player.util;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.ui.AdOverlayInfo;
import com.google.android.exoplayer2.ui.AdViewProvider;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.calravel.player.SbtPlayer;

import java.util.stream.Collectors;
import java.util.stream.Stream;

import java.util.ArrayList;
import java.util.List;

public final class ExoPlayers {

    /**
     * Any value outside the four known states falls through to ENDED, the same result STATE_ENDED
     * gives.
     */
    public static SbtPlayer.PlaybackState convertState(int state) {
        return (state == Player.STATE_IDLE) ? SbtPlayer.PlaybackState.IDLE :
                (state == Player.STATE_BUFFERING) ? SbtPlayer.PlaybackState.PREPARING :
                        (state == Player.STATE_READY) ? SbtPlayer.PlaybackState.READY :
                                (state == Player.STATE_ENDED) ? SbtPlayer.PlaybackState.ENDED :
                                        SbtPlayer.PlaybackState.ENDED;
    }

    /** Plays through the music stream; audio focus is requested by the app itself. */
    public static void setupMusicForMedia(ExoPlayer player) {
        ExoPlayer.AudioComponent audio = player.getAudioComponent();
        // If the player exposes no audio component, nothing is configured.
        if (audio != null) {
            audio.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(C.USAGE_MEDIA)
                    .setContentType(C.CONTENT_TYPE_MUSIC)
                    .build(), false);
        }
    }

    public static MediaSource createMediaSource(DataSource.Factory dataSourceFactory, @NonNull Uri mediaUri,
                                                PlayerView playerView,
                                                AdsLoader adsLoader, @Nullable Uri adTagUri) {
        MediaItem.Builder mediaItemBuilder = new MediaItem.Builder()
                .setUri(mediaUri);
        DefaultMediaSourceFactory defaultMediaSourceFactory = new DefaultMediaSourceFactory(dataSourceFactory);
        // Ads are wired only when both a loader and a tag URI are given. Otherwise playerView is
        // never read, which lets createMediaSources pass null for it.
        if (adsLoader != null && adTagUri != null) {
            defaultMediaSourceFactory.setAdViewProvider(new AdViewProvider() {
                @Override
                public ViewGroup getAdViewGroup() {
                    return playerView.getAdViewGroup();
                }

                @Override
                public List<AdOverlayInfo> getAdOverlayInfos() {
                    // The view's overlay list is copied into a new ArrayList, so adding the top
                    // panel leaves the list PlayerView returned unchanged.
                    List<AdOverlayInfo> finalInfos = new ArrayList<>(playerView.getAdOverlayInfos());
                    // The top panel is found through a view tag. When it is present, it is added
                    // as one more overlay with purpose 0 and a reason string.
                    View topPanelContainerView = (View) playerView.getTag(SbtPlayer.VIEW_TAG_TOP_PANEL_VIEW);
                    if (topPanelContainerView != null) {
                        AdOverlayInfo info = new AdOverlayInfo(topPanelContainerView, 0, "cast and share icons");
                        finalInfos.add(info);
                    }
                    return finalInfos;
                }
            });
            // The same loader is returned for every ad configuration; the configuration argument
            // is ignored.
            defaultMediaSourceFactory.setAdsLoaderProvider(configuration -> adsLoader);
            mediaItemBuilder.setAdTagUri(adTagUri);
        }

        return defaultMediaSourceFactory.createMediaSource(mediaItemBuilder.build());
    }

    public static List<MediaSource> createMediaSources(DataSource.Factory dataSourceFactory, Uri[] mediaUris){
        // Each URI becomes a plain source with no ads, and the list keeps the order of the array.
        return Stream.of(mediaUris)
                .map(uri -> createMediaSource(dataSourceFactory, uri, null, null, null))
                .collect(Collectors.toList());
    }

    public static DefaultBandwidthMeter createExoBandwidthMeter() {
        // With a null context the builder cannot read the network type, so the meter starts from
        // its default estimate.
        return new DefaultBandwidthMeter.Builder(null).build();
    }
}
