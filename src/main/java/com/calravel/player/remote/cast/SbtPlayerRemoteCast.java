/*
 * Plays SbtMediaItems on a Cast receiver through the current session's RemoteMediaClient. The
 * constructor registers the object with the SessionManager. Session events then reach onConnected
 * and onDisconnected, which run the hooks the caller set, and a disconnect also reports idle. When
 * the base class prepares an item, it is loaded with autoplay and a callback is attached. That
 * callback turns the receiver's player state into the base class's report calls. Every command
 * looks up the client again and does nothing when there is no session. A seek requested before
 * playback starts is kept in pendingSeek and issued on the next PLAYING status.
 */
package com.calravel.player.remote.cast;

import android.graphics.Point;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;

import com.annimon.stream.Exceptional;
import com.annimon.stream.Optional;
import com.annimon.stream.function.IntConsumer;
import com.google.android.exoplayer2.C;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaSeekOptions;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.google.common.net.MediaType;
import com.calravel.player.SbtMediaInfo;
import com.calravel.player.SbtMediaItem;
import com.calravel.player.SbtMediaSource;
import com.calravel.player.base.SbtPlayerBase;
import com.calravel.player.remote.SbtPlayerRemote;

import org.json.JSONObject;

public class SbtPlayerRemoteCast extends SbtPlayerBase implements SbtPlayerRemote, CastSessionManagerListener {
    private static final String TAG = "SbtPlayerRemoteCast";

    private final CastContext castContext;
    /**
     * A single callback instance is kept so that it can be unregistered before each
     * re-registration in onItemPrepared.
     */
    private final RemoteMediaClient.Callback mListener;

    @Deprecated
    public final SbtMediaInfo info;

    /**
     * -1 means no seek is waiting. Any other value is a position held until the receiver reports
     * PLAYING.
     */
    @SuppressWarnings("UnusedAssignment")
    private long pendingSeek = -1L;

    /**
     * No-op defaults mean session events arriving before the setters are called need no null
     * checks.
     */
    private Runnable onConnected = () -> {};
    private IntConsumer onDisconnected = reason -> {};

    public SbtPlayerRemoteCast(CastContext castContext) {
        this.castContext = castContext;
        this.mListener = new RemoteListener();
        this.info = new SbtMediaInfo();
        // Registering here routes CastSession events through the listener's default methods into
        // onConnected and onDisconnected below.
        castContext.getSessionManager().addSessionManagerListener(this, CastSession.class);
    }

    @Override
    public void disconnect() {
        // Passing true also asks the receiver to stop casting, rather than only ending the local
        // session.
        castContext.getSessionManager().endCurrentSession(true);
    }

    @Override
    public boolean isConnected() {
        CastSession session = castContext.getSessionManager().getCurrentCastSession();
        return session != null && session.isConnected();
    }

    @Override
    public void setOnConnected(Runnable listener) {
        onConnected = listener;
    }

    @Override
    public void setOnDisconnected(IntConsumer onDisconnect) {
        onDisconnected = onDisconnect;
    }

    @Override
    public void onConnected(CastSession castSession) {
        onConnected.run();
    }

    @Override
    public void onDisconnected(CastSession castSession, int reason) {
        // Idle is reported before the caller's hook runs, so the base player has already left any
        // playing state when the hook sees the disconnect.
        reportIdle();
        onDisconnected.accept(reason);
    }

    @Override
    public void seekTo(long position) {
        RemoteMediaClient client = getRemoteMediaClient();
        if (client == null)
            return;

        // If the stream is live and not seekable, the request is dropped and pendingSeek keeps
        // whatever it held before.
        if (isSeekable(client)) {
            // This compares the Cast status constants by value. Idle and unknown fall below
            // PLAYING, so the position is stored and replayed later. Playing, paused and buffering
            // seek at once.
            if (client.getPlayerState() >= MediaStatus.PLAYER_STATE_PLAYING) {
                client.seek(buildSeekOptions(position));
                pendingSeek = -1L;
            } else {
                pendingSeek = position;
            }
        }
    }

    @Override
    public long getPosition() {
        int index = getCurrentItemIndex();
        if (index == C.INDEX_UNSET)
            return -1L;
        SbtMediaSource ms = getMediaSource();
        if (ms == null)
            return -1L;

        // Returns -1 when there is no current item or no source. Live items report 0, and so does
        // a missing client. Otherwise the value is the client's estimate of the stream position.
        if (ms.getItem(index).getContentType() == SbtMediaSource.ContentType.ITEM_LIVE)
            return 0;

        RemoteMediaClient client = getRemoteMediaClient();
        if (client == null)
            return 0;

        return client.getApproximateStreamPosition();
    }

    @Override
    public long getDuration() {
        int index = getCurrentItemIndex();
        if (index == C.INDEX_UNSET)
            return -1L;
        SbtMediaSource ms = getMediaSource();
        if (ms == null)
            return -1L;

        // Live items report -1 here, unlike getPosition, which returns 0 for them.
        if (ms.getItem(index).getContentType() == SbtMediaSource.ContentType.ITEM_LIVE)
            return -1L;

        RemoteMediaClient client = getRemoteMediaClient();
        if (client == null)
            return 0;

        return client.getStreamDuration();
    }

    @Override
    public long getBufferDuration() { return getDuration(); }

    @Override
    protected void onItemPrepared(int index, SbtMediaItem item, boolean isLast) {
        RemoteMediaClient client = getRemoteMediaClient();
        if (client == null)
            return;

        // Unregistering first means repeated prepares on the same client leave one registration,
        // so each status update is handled once.
        client.unregisterCallback(mListener);
        client.registerCallback(mListener);
        MediaInfo mediaInfo = createCastMediaInfo(item);
        // Autoplay starts playback on load. The PLAYING status that follows is what issues any
        // pending seek.
        client.load(new MediaLoadRequestData.Builder()
                .setMediaInfo(mediaInfo)
                .setAutoplay(true)
                .build());
    }

    @Override
    protected void doPause() {
        RemoteMediaClient client = getRemoteMediaClient();
        if (client == null)
            return;

        client.pause();
    }

    @Override
    protected void doPlay() {
        RemoteMediaClient client = getRemoteMediaClient();
        if (client == null)
            return;

        client.play();
    }

    @Override
    protected void doStop() {
        RemoteMediaClient client = getRemoteMediaClient();
        if (client == null)
            return;

        client.stop();
    }

    /**
     * The client is looked up on every call instead of being cached, so commands follow whichever
     * session is current and get null once it ends.
     */
    RemoteMediaClient getRemoteMediaClient() {
        SessionManager sessionManager = castContext.getSessionManager();
        CastSession session = sessionManager.getCurrentCastSession();
        return session == null ? null : session.getRemoteMediaClient();
    }

    /**
     * The item's resolved URI must be present: the Optional-style get() on it is not guarded. Only
     * ITEM_VIDEO is sent with the video wildcard content type; every other type, live included, is
     * sent as audio. A description goes into custom data as {"description": ...}. If building that
     * JSON fails, a warning is logged and custom data stays null.
     */
    private static MediaInfo createCastMediaInfo(SbtMediaItem sbtMediaItem) {
        SbtMediaInfo sbtMediaInfo = sbtMediaItem.getSbtMediaInfo();
        MediaMetadata metadata = new MediaMetadata();
        metadata.putString(MediaMetadata.KEY_TITLE, sbtMediaInfo.title());
        metadata.putString(MediaMetadata.KEY_SUBTITLE, sbtMediaInfo.subtitle());
        final Uri imageUri = sbtMediaInfo.imageUri();
        if (imageUri != null) {
            final Point imageSize = sbtMediaInfo.imageSize();
            // The image carries a width and height only when a size is known.
            metadata.addImage((imageSize != null)
                    ? new WebImage(imageUri, imageSize.x, imageSize.y)
                    : new WebImage(imageUri)
            );
        }

        MediaInfo.Builder builder = new MediaInfo.Builder(sbtMediaItem.getResolvedUri().get().toString())
                .setStreamType(sbtMediaItem.getContentType() == SbtMediaSource.ContentType.ITEM_LIVE ?
                        MediaInfo.STREAM_TYPE_LIVE : MediaInfo.STREAM_TYPE_BUFFERED)
                .setMetadata(metadata)
                .setCustomData(Optional.ofNullable(sbtMediaInfo.description())
                        .flatMap(description -> Exceptional.of(() -> new JSONObject().put("description", description))
                                .ifException(e -> Log.w(TAG, "Failed to add description")).getOptional())
                        .orElse(null))
                .setContentType((sbtMediaItem.getContentType() == SbtMediaSource.ContentType.ITEM_VIDEO) ?
                        MediaType.ANY_VIDEO_TYPE.toString() :
                        MediaType.ANY_AUDIO_TYPE.toString()
                );
        // The duration is left unknown so the receiver takes it from the stream.
        builder.setStreamDuration(MediaInfo.UNKNOWN_DURATION);

        return builder.build();
    }

    // We consider that, for cast, everything is seekable. Except for live, where we explicitly check.
    @SuppressWarnings("RedundantIfStatement")
    public static boolean isSeekable(@NonNull RemoteMediaClient client) {
        if (!client.isLiveStream())
            return true;
        // For a live stream, seeking is allowed only when the receiver has reported a status,
        // supports the seek command and exposes a seekable range. No status yet means not
        // seekable.
        MediaStatus status = client.getMediaStatus();
        if (status == null)
            return false;
        if ((status.isMediaCommandSupported(MediaStatus.COMMAND_SEEK)) &&
                (status.getLiveSeekableRange() != null)) {
            return true;
        }
        return false;
    }

    private static MediaSeekOptions buildSeekOptions(long position) {
        // Seeks to an absolute position and keeps the current play or pause state.
        return new MediaSeekOptions.Builder()
                .setIsSeekToInfinite(false)
                .setResumeState(MediaSeekOptions.RESUME_STATE_UNCHANGED)
                .setPosition(position)
                .build();
    }

    /**
     * Maps each status update to one report call, reading the state from the current client rather
     * than from the callback itself.
     */
    private class RemoteListener extends RemoteMediaClient.Callback {
        @Override
        public void onStatusUpdated() {
            RemoteMediaClient client = getRemoteMediaClient();
            if (client == null) {
                Log.wtf(TAG, "Handling status update from RemoteMediaClient which is null?");
                return;
            }

            switch (client.getPlayerState()) {
                case MediaStatus.PLAYER_STATE_IDLE:
                    // Idle is split by reason. Finished and interrupted both count as ended, and
                    // error reports an error with no cause. Any other reason reports nothing.
                    switch (client.getIdleReason()) {
                        case MediaStatus.IDLE_REASON_NONE:
                            reportIdle();
                            break;
                        case MediaStatus.IDLE_REASON_FINISHED:
                        case MediaStatus.IDLE_REASON_INTERRUPTED:
                            reportEnded();
                            break;
                        case MediaStatus.IDLE_REASON_ERROR:
                            reportError(null);
                            break;
                        default:
                    }
                    break;

                case MediaStatus.PLAYER_STATE_PAUSED:
                    reportReadyAndPaused();
                    break;

                case MediaStatus.PLAYER_STATE_PLAYING:
                    // The state is now PLAYING, so seekTo issues the stored seek and clears
                    // pendingSeek. If the stream is not seekable, the value stays and is tried
                    // again on every later PLAYING update.
                    if (pendingSeek != -1L) {
                        seekTo(pendingSeek);
                    }
                    reportReadyAndPlaying();
                    break;

                case MediaStatus.PLAYER_STATE_BUFFERING:
                    reportPreparing();
                    break;
            }
        }
    }

    @Override
    public int getLoadingPercentage() { return 0; }

    @Override
    public long getTimeToLive() { return 0; }
}
