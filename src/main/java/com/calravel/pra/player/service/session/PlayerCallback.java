/*
 * Mirrors player events into a MediaSessionCompat's playback state. Each state change or error
 * becomes a PlaybackStateCompat built by stateBuilder, which picks the allowed actions from
 * whether the audio service is in live mode and whether it is playing HLS. Positions are reported
 * as unknown in live mode. Switches between live and on-demand content leave the session
 * unchanged.
 */
package com.calravel.pra.player.service.session;

import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.calravel.App;
import com.calravel.R;
import com.calravel.player.SbtPlayer;
import com.calravel.player.SbtPlayerException;
import com.calravel.pma.feature.player.interactor.CanSeekCurrentLiveContentUseCase;
import com.calravel.pra.player.Player;
import com.calravel.rbm.data.Segment;
import com.calravel.rbm.data.Station;

 public class PlayerCallback implements Player.Callback {

    /**
     * Custom action ids that stateBuilder adds to the session state, but only when the current
     * content is not HLS.
     */
    public static final String ACTION_REWIND = "action_rewind";
    public static final String ACTION_FF = "action_ff";

    private final Player player;
    private final MediaSessionCompat session;

    public PlayerCallback(MediaSessionCompat session, Player player) {
        this.session = session;
        this.player = player;
    }

    @Override
    public void onPlayerStateChanged(SbtPlayer.PlaybackState state, boolean playWhenReady) {
        // The player state and playWhenReady flag are reduced to one session state code before the
        // builder sees them.
        final int playerState = from(state, playWhenReady);
        session.setPlaybackState(stateBuilder(playerState, position()).build());
    }

    @Override
    public void onError(SbtPlayerException err) {
        final String error = Player.getUiErrorMessage(err);
        // An error keeps the current position and carries the UI message under the generic
        // unknown-error code.
        session.setPlaybackState(stateBuilder(PlaybackStateCompat.STATE_ERROR, position())
                .setErrorMessage(PlaybackStateCompat.ERROR_CODE_UNKNOWN_ERROR, error)
                .build());
    }

    @Override
    public void onSwitchToOnDemand(Segment segment) {
        //ignore
    }

    @Override
    public void onSwitchToLive(Station station) {
        //ignore
    }

    /**
     * A live stream has no meaningful position, so the session gets PLAYBACK_POSITION_UNKNOWN
     * instead of the player's value.
     */
    private long position() {
        return player.isLiveMode() ? PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN : player.getPosition();
    }

    /**
     * IDLE and PREPARING both show as buffering. READY splits on playWhenReady: READY with false
     * gives STATE_PAUSED, and READY with true gives STATE_PLAYING.
     */
    private static int from(SbtPlayer.PlaybackState playerState, boolean playWhenReady) {
        switch (playerState) {
            case IDLE:
            case PREPARING:
                return PlaybackStateCompat.STATE_BUFFERING;
            case READY:
                return playWhenReady ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
            case ENDED:
                return PlaybackStateCompat.STATE_STOPPED;
        }
        // Any state not listed above yields 0, which is PlaybackStateCompat.STATE_NONE.
        return 0;
    }

    public static PlaybackStateCompat.Builder stateBuilder(int state, long position) {
        // Actions form a bit mask. Live mode adds the seek bits only when not playing HLS.
        // On-demand always adds skip next, skip previous and the seek bits.
        long actions = App.getAudioService().isLiveMode() ? getCommonActions() | getLiveActions() : getCommonActions() | getOnDemandActions();
        final PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder();
        // The rewind and fast-forward buttons are custom actions. They are left out for HLS in
        // either mode.
        if (!CanSeekCurrentLiveContentUseCase.isPlayingHls(App.getAudioService())) {
            builder.addCustomAction(ACTION_REWIND, "Rewind", R.drawable.ic_action_rewind_new)
                    .addCustomAction(ACTION_FF, "Fast Forward", R.drawable.ic_action_fast_forward_new);
        }
        // The state is stamped with a playback speed of 1.
        return builder.setActions(actions)
                .setState(state, position, 1);
    }

    /**
     * Gives 0 for HLS so that live HLS offers only the common actions.
     */
    private static long getLiveActions() {
        return CanSeekCurrentLiveContentUseCase.isPlayingHls(App.getAudioService()) ? 0 : getSeekRelatedActions();
    }

    private static long getOnDemandActions() {
        return 0L
                | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                | getSeekRelatedActions();
    }

    private static long getCommonActions() {
        return 0L
                | PlaybackStateCompat.ACTION_PLAY
                | PlaybackStateCompat.ACTION_PAUSE
                | PlaybackStateCompat.ACTION_STOP
                | PlaybackStateCompat.ACTION_PLAY_PAUSE
                | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
                | PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH;
    }

    private static long getSeekRelatedActions() {
        return 0L
                | PlaybackStateCompat.ACTION_FAST_FORWARD
                | PlaybackStateCompat.ACTION_REWIND;
    }

}
