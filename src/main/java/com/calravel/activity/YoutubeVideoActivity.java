/*
 * Plays one YouTube video, identified by the id passed through start, in a full-window
 * YouTubePlayerView. When child security is activated, the player is initialized only after the
 * unlock succeeds, and cancelling closes the activity. Initialization reports back through
 * onInitializationSuccess, which registers this activity for playback events, loads the video and
 * builds the position supplier. A recoverable failure shows a dialog whose result triggers another
 * attempt. When playback starts, a video session is reported to the app metrics and the app's own
 * audio is stopped.
 */
package com.calravel.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.solvevia.lang.LangUtils;
import com.flurry.android.FlurryAgent;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.google.common.base.Supplier;
import com.calravel.App;
import com.calravel.R;
import com.calravel.helpers.ChildSecurityHelper;
import com.calravel.pra.player.service.IAudioService;

/**
 * Activity showing video in YouTube player
 */
public class YoutubeVideoActivity extends YouTubeBaseActivity implements
                                                              YouTubePlayer.OnInitializedListener,
                                                              YouTubePlayer.PlaybackEventListener,
                                                              ChildSecurityHelper.OnChildSecurityUnlock {

    /**
     * Convenience launcher that packs the video id and title into the extras read back in
     * onCreate.
     */
    public static void start(Context context, String youtubeId, String videoTitle) {
        Intent intent = new Intent(context, YoutubeVideoActivity.class);
        intent.putExtra(EXTRA_YOUTUBE_ID, youtubeId);
        intent.putExtra(EXTRA_TITLE, videoTitle);
        context.startActivity(intent);
    }

    public static final String EXTRA_YOUTUBE_ID = "EXTRA_YOUTUBE_ID";
    public static final String EXTRA_TITLE = "EXTRA_TITLE";
    /**
     * Request code that ties the recovery dialog's result to onActivityResult.
     */
    private static final int RECOVERY_DIALOG_REQUEST = 1;

    private YouTubePlayerView mPlayerView;
    private String mYoutubeId;
    private String mTitle;

    /**
     * Null until onInitializationSuccess; it then reads the live player position for the metrics
     * session.
     */
    @Nullable
    private Supplier<Integer> mPositionSupplier;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPlayerView = new YouTubePlayerView(this);
        setContentView(mPlayerView);

        mYoutubeId = getIntent().getStringExtra(EXTRA_YOUTUBE_ID);
        mTitle = getIntent().getStringExtra(EXTRA_TITLE);

        // While child security is activated, initialization waits for
        // onChildSecurityUnlockSuccess, so no video loads while locked.
        if (App.ctx().model().getChildSecurity().isActivated()) {
            ChildSecurityHelper.show(this, this);
        } else {
            initYoutubePlayer();
        }
    }

    @Override
    protected void onStart() {
        // Flurry sessions run only when a non-empty API key is configured; onStop applies the same
        // check so start and end calls stay paired.
        if (LangUtils.isNotEmpty(getResources().getString(R.string.flurryAPIKey))) {
            FlurryAgent.onStartSession(this);
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        if (LangUtils.isNotEmpty(getResources().getString(R.string.flurryAPIKey))) {
            FlurryAgent.onEndSession(this);
        }
        // The metrics session is closed on every stop, whatever the Flurry key.
        App.ctx().metrics().sessions().stop(this);
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result from the recovery dialog retries initialization, whatever the result code.
        if (requestCode == RECOVERY_DIALOG_REQUEST) {
            initYoutubePlayer();
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider,
                                        final YouTubePlayer player,
                                        boolean wasRestored) {
        // Specify that we want to handle fullscreen behavior ourselves.
        player.setPlaybackEventListener(this);
        player.setFullscreenControlFlags(YouTubePlayer.FULLSCREEN_FLAG_CONTROL_SYSTEM_UI |
                                         YouTubePlayer.FULLSCREEN_FLAG_CONTROL_ORIENTATION |
                                         YouTubePlayer.FULLSCREEN_FLAG_CUSTOM_LAYOUT);

        // A restored player keeps the video it already had; only a fresh player loads mYoutubeId.
        if (!wasRestored) {
            player.loadVideo(mYoutubeId);
        }

        mPositionSupplier = new Supplier<Integer>() {
            @Override
            public Integer get() {
                // Converts milliseconds to whole seconds by integer division, e.g. 65432 ms gives
                // 65.
                return player.getCurrentTimeMillis() / 1000;
            }
        };
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider,
                                        YouTubeInitializationResult errorReason) {
        // Recoverable errors get the dialog supplied by the YouTube library. Other errors append
        // the reason's string form to a message shown in a long toast.
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
        } else {
            String errorMessage = getString(R.string.video_player_activity_unable_to_play_video) +
                                  errorReason;
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onPlaying() {
        App.ctx().metrics().sessions().playVideo(this, mTitle, mPositionSupplier);
        IAudioService audioService = App.getAudioService();

        // Stops the app's audio service so it does not play over the video.
        if (audioService.isPlaying()) {
            audioService.stop();
        }
    }

    @Override
    public void onPaused() {

    }

    @Override
    public void onStopped() {

    }

    @Override
    public void onBuffering(boolean b) {

    }

    @Override
    public void onSeekTo(int i) {

    }

    @Override
    public void onChildSecurityUnlockSuccess() {
        initYoutubePlayer();
    }

    @Override
    public void onChildSecurityUnlockCancel() {
        finish();
    }

    /**
     * Starts player setup with the developer key; the outcome arrives in the OnInitializedListener
     * callbacks this activity implements.
     */
    private void initYoutubePlayer() {
        mPlayerView.initialize(getString(R.string.youtubeDeveloperKey), this);
    }
}
