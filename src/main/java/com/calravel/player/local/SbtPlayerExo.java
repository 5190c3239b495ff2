/*
 * Plays each prepared item with a new ExoPlayer built for it. The base class's item-prepared hook
 * calls play, which releases the previous instance, builds a media source whose data source
 * depends on the content type, mirrors play-when-ready and attaches a PlayerView if a container is
 * set. ExoPlayer's state callbacks are turned into the base class's report calls, so the base
 * state follows the real player. Play, pause and stop act on the current instance directly, and
 * the position, duration, loading, buffer and time-to-live getters answer 0 while there is none.
 */
package com.calravel.player.local;

import android.content.Context;
import android.net.Uri;
import android.view.ViewGroup;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.calravel.player.SbtMediaItem;
import com.calravel.player.SbtMediaSource;
import com.calravel.player.SbtPlayer;
import com.calravel.player.base.SbtPlayerBase;
import com.calravel.player.stream.icy.IcyDataSource;
import com.calravel.player.stream.icy.IcyReader;
import com.calravel.player.util.ExoPlayers;

/**
 * Plays items with ExoPlayer straight from their resolved uri: on-demand audio, HLS, video (into the
 * visual out container) and, as {@link com.calravel.player.ConfigGlobal#EXO_PLAYER_FACTORY}, live streams
 * (with ICY metadata read through {@link IcyDataSource}).
 */
public class SbtPlayerExo extends SbtPlayerBase implements Player.Listener {

    private final Context context;
    private SimpleExoPlayer player;
    private PlayerView playerView;
    private ViewGroup visualOutContainer;
    private boolean useController = true;
    private IcyReader.OnMetadataListener icyMetadataListener;

    public SbtPlayerExo(Context context) {
        // Keeps the application context, which outlives any activity passed in.
        this.context = context.getApplicationContext();
    }

    @Override
    protected void onItemPrepared(int index, SbtMediaItem item, boolean isLast) {
        // The resolved uri is preferred, the original one is the fallback.
        play(item, item.getResolvedUri().orElse(item.getOriginalUri()));
    }

    /** Plays the item from {@code uri}. */
    protected void play(SbtMediaItem item, Uri uri) {
        // Releasing first leaves at most one instance, and the old one no longer calls back into
        // this object.
        releasePlayer();
        player = new SimpleExoPlayer.Builder(context).build();
        ExoPlayers.setupMusicForMedia(player);
        player.addListener(this);
        player.setMediaSource(createMediaSource(item, uri));
        // The flag is set before prepare, so with play-when-ready on the item starts as soon as it
        // is ready.
        player.setPlayWhenReady(isPlayWhenReady());
        player.prepare();
        // Does nothing until a container is set; setVisualOutContainer attaches later in that
        // case.
        attachView();
    }

    private MediaSource createMediaSource(SbtMediaItem item, Uri uri) {
        String userAgent = SbtPlayer.GLOBAL_CONFIG.getUserAgent();
        DataSource.Factory factory;
        if (item.getContentType() == SbtMediaSource.ContentType.ITEM_LIVE) {
            // The ICY listener is read when the item is played, so setting it later affects only
            // the next item; without it no reader is made.
            IcyReader icyReader = icyMetadataListener == null ? null : new IcyReader(icyMetadataListener);
            // Each source the factory makes wraps a new HTTP data source.
            factory = () -> new IcyDataSource(new DefaultHttpDataSource.Factory().setUserAgent(userAgent).createDataSource(), icyReader);
        } else {
            // Non-live uris go through DefaultDataSourceFactory, which serves local uris itself
            // and HTTP ones through the given factory with the user agent.
            factory = new DefaultDataSourceFactory(context, new DefaultHttpDataSource.Factory().setUserAgent(userAgent));
        }
        return ExoPlayers.createMediaSource(factory, uri, null, null, null);
    }

    @Override
    protected void doPlay() {
        // Overrides the base steps: play already prepared the instance, so only its flag is
        // switched.
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    @Override
    protected void doPause() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    protected void doStop() {
        // Only the ExoPlayer is released; the PlayerView stays in its container, detached.
        releasePlayer();
    }

    @Override
    public void seekTo(long position) {
        if (player != null) {
            player.seekTo(position);
        }
    }

    @Override
    public long getPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        // ExoPlayer gives TIME_UNSET while the duration is unknown, and it is answered as 0.
        long duration = player == null ? C.TIME_UNSET : player.getDuration();
        return duration == C.TIME_UNSET ? 0 : duration;
    }

    @Override
    public int getLoadingPercentage() {
        return player == null ? 0 : player.getBufferedPercentage();
    }

    @Override
    public long getBufferDuration() {
        return player == null ? 0 : player.getBufferedPosition();
    }

    @Override
    public long getTimeToLive() {
        // Only live windows have a time to live: duration minus position, for example 60000 -
        // 58000 = 2000, and 0 once the position passes the duration.
        return player == null || !player.isCurrentWindowLive() ? 0 : Math.max(0, getDuration() - getPosition());
    }

    @Override
    public void setIcyMetaDataListener(IcyReader.OnMetadataListener listener) {
        icyMetadataListener = listener;
    }

    @Override
    public void setUseController(boolean useController) {
        this.useController = useController;
        if (playerView != null) {
            playerView.setUseController(useController);
        }
    }

    @Override
    public void setVisualOutContainer(ViewGroup container) {
        // The old view is detached and taken out of its parent; attachView makes a new one for the
        // new container.
        if (playerView != null) {
            playerView.setPlayer(null);
        }
        if (playerView != null && playerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) playerView.getParent()).removeView(playerView);
        }
        // Clearing the view makes attachView create a fresh one inside the new container.
        playerView = null;
        visualOutContainer = container;
        attachView();
    }

    private void attachView() {
        // Called from play and from setVisualOutContainer; whichever comes second with both
        // present does the attaching.
        if (visualOutContainer == null || player == null) {
            return;
        }
        if (playerView == null) {
            // The view is built with the container's context.
            playerView = new PlayerView(visualOutContainer.getContext());
            playerView.setUseController(useController);
            visualOutContainer.addView(playerView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        playerView.setPlayer(player);
    }

    private void releasePlayer() {
        if (player != null) {
            if (playerView != null) {
                // The view is detached first, so it never keeps a released player.
                playerView.setPlayer(null);
            }
            // Removing the listener keeps the released instance from calling the report methods.
            player.removeListener(this);
            player.release();
            player = null;
        }
    }

    // Player.Listener

    @Override
    public void onPlaybackStateChanged(int state) {
        // Converted states other than PREPARING, READY and ENDED are ignored.
        switch (ExoPlayers.convertState(state)) {
            case PREPARING:
                reportPreparing();
                break;
            case READY:
                // Reads ExoPlayer's own flag, so the report sets the base flag to match it.
                if (player.getPlayWhenReady()) {
                    reportReadyAndPlaying();
                } else {
                    reportReadyAndPaused();
                }
                break;
            case ENDED:
                // Advances to the next item, which stops this one and releases this instance, or
                // ends playback.
                reportEnded();
                break;
            default:
        }
    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {
        // Forwarded to every registered listener.
        getListener().onLoadingChanged(isLoading);
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Sets ENDED and passes the ExoPlayer exception on as the cause.
        reportError(error);
    }
}
