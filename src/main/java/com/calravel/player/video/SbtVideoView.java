/*
 * A frame layout that shows video through a swappable adapter while exposing the Player interface
 * itself, forwarding each call to the current adapter's player. It keeps the last URI so a newly
 * installed adapter, or a Cast session, can resume the same media. While the shared remote player
 * is connected, local start is suppressed and the URI, position, duration and metadata from info
 * are handed to the remote player instead. Overlay controls provide a Cast button and an optional
 * share button.
 */
package com.calravel.player.video;

import solvevia.android.app.BaseApp;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.mediarouter.app.MediaRouteButton;

import com.solvevia.android.util.Ui;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.common.net.MediaType;
import com.calravel.player.MediaInfoBuilder;
import com.calravel.player.R;
import com.calravel.player.SbtPlayer;
import com.calravel.player.remote.cast.CastHelper;
import com.calravel.player.remote.cast.RemoteCastSessionListener;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * A view for playing video.
 */
public class SbtVideoView extends FrameLayout implements Player {
    private static final String TAG = SbtVideoView.class.getSimpleName();

    private CastSessionListener mCastSessionListener = new CastSessionListener();
    private Player mPlayer;
    /**
     * Last URI passed to setUri; reused when swapping adapters and when handing playback to the
     * remote player.
     */
    private Uri mUri;
    private View mView;
    /**
     * Metadata copied into the remote player's info each time playback moves to a Cast device.
     */
    public final MediaInfoBuilder info = new MediaInfoBuilder();


    public SbtVideoView(Context context) {
        super(context);
        init();
    }

    public SbtVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SbtVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SbtVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * The adapter is installed before inflating the overlay controls, and its view is added at
     * index 0, so the controls sit on top of the video.
     */
    private void init() {
        setLocalAdapter();
        inflate(getContext(), R.layout.sbtplayer__additional_video_controls, this);
        if (CastHelper.isCastOk()) {
            MediaRouteButton mr = Ui.find(this, R.id.media_route_button);
            CastButtonFactory.setUpMediaRouteButton(getContext().getApplicationContext(), mr);
        }
    }

    private void setLocalAdapter() {
        setAdapter(new ExoVideoPlayerAdapter(getContext()));
    }

    private void setAdapter(SbtVideoViewAdapter adapter) {
        // Removes the previous adapter's view first so only one video surface is in the layout.
        if (mView != null) {
            removeView(mView);
        }
        mView = adapter.getView(this);
        if (mView != null) {
            addView(mView, 0, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        }

        final Player oldPlayer = mPlayer;
        final Player newPlayer = adapter.getPlayer();
        // On the first call there is no old player and the new one is just installed; later calls
        // capture the playing state and position before stopping the old player, then reload the
        // stored URI, seek and resume, so an old player playing at 42000 leaves the new one
        // started at 42000.
        if (oldPlayer != null) {
            final boolean wasPlaying = oldPlayer.isPlaying();
            final int position = oldPlayer.getPosition();
            final Uri uri = mUri;
            oldPlayer.stop();
            newPlayer.setUri(uri);
            newPlayer.seekTo(position);
            if (wasPlaying) {
                newPlayer.start();
            }
        }
        mPlayer = newPlayer;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The session listener is registered only while the view is attached and unregistered on
        // detach, keeping the pair balanced.
        if (CastHelper.isCastOk()) {
            CastContext.getSharedInstance(BaseApp.getInstance()).getSessionManager().addSessionManagerListener(
                    mCastSessionListener, CastSession.class);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (CastHelper.isCastOk()) {
            CastContext.getSharedInstance(BaseApp.getInstance()).getSessionManager().removeSessionManagerListener(mCastSessionListener, CastSession.class);
        }
    }

    private class CastSessionListener implements RemoteCastSessionListener {

        @Override public void onConnected(CastSession remoteMediaClient) {
            // Pauses local playback before casting so the media does not play on both devices.
            pause();
            startRemote();
        }

        @Override public void onDisconnected(CastSession session) {
            // nothing
        }
    }

    /* Player interface */

    @Override public void start() {
        if (! SbtPlayer.sRemote.isConnected()) {   // while casting, playback runs on the remote device
            mPlayer.start();
        }
    }

    @Override public void pause() {
        mPlayer.pause();
    }

    @Override public void stop() {
        mPlayer.stop();
    }

    @Override public void next() {
        mPlayer.next();
    }

    @Override public void prev() {
        mPlayer.prev();
    }

    @Override public void seekTo(int position) {
        mPlayer.seekTo(position);
    }

    @Override public void seek(int delta) {
        mPlayer.seek(delta);
    }

    @Override public int getPosition() {
        return mPlayer.getPosition();
    }

    @Override public int getDuration() {
        return mPlayer.getDuration();
    }

    @Override public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    @Override public void setListener(@Nullable Listener listener) {
        mPlayer.setListener(listener);
    }

    /**
     * Stores the URI first so startRemote can read it, then loads it locally, and if the remote
     * player is already connected, sends it to the remote device too.
     */
    @Override public void setUri(Uri uri) {
        mUri = uri;
        mPlayer.setUri(uri);
        if(SbtPlayer.sRemote.isConnected()) {
            startRemote();
        }
    }

    @Override public void setController(final Object controller) {
        mPlayer.setController(controller);
    }

    /* Share action support */

    /**
     * Sets the intent the share button will launch
     * @param intent If non-null, the share button opens a chooser for this {@link Intent}; if null, hides the button.
     */
    public void setShareIntent(@Nullable Intent intent) {
        // Each call replaces the click handler, so only the latest intent is shared.
        View share = findViewById(R.id.share);

        if (intent != null) {
            share.setVisibility(VISIBLE);
            share.setContentDescription(getContext().getString(R.string.sbt_video_view_share));
            share.setOnClickListener(
                    v -> startShareChooser(intent)
            );
        }
        else {
            share.setVisibility(GONE);
            share.setOnClickListener(null);
        }
    }

    /**
     * Sets the loader of the intent the share button will launch
     * @param intent If non-null, the share button loads the {@link Intent} and opens a chooser for it; if null, hides the button.
     */
    public void setShareIntentLoader(@Nullable Single<Intent> intent) {
        View share = findViewById(R.id.share);

        if (intent != null) {
            share.setVisibility(VISIBLE);
            share.setContentDescription(getContext().getString(R.string.sbt_video_view_share));
            // Each click subscribes to the Single again; the result is delivered on the main
            // thread and failures are only logged, so that click then does nothing.
            share.setOnClickListener(
                    v -> intent
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(i -> startShareChooser(i),
                                    e -> Log.w(TAG, "Could not load share intent", e))
            );
        }
        else {
            share.setVisibility(GONE);
            share.setOnClickListener(null);
        }
    }

    /**
     * Wraps the intent in a system chooser titled with the share string.
     */
    private void startShareChooser(@NonNull Intent i) {
        getContext().startActivity(
                Intent.createChooser(i, getContext().getString(R.string.sbt_video_view_share))
        );
    }

    private void startRemote() {
        // Without a URI there is nothing to cast, so this only logs.
        if(mUri == null) {
            Log.w(TAG, "SBT Player Remote: No data to play");
            return;
        }

        // Clearing the local audio player makes hacks.isConnectedForAudio report false while video
        // is cast.
        SbtPlayer.sRemote.hacks.localAudioPlayerImpl = null;
        // Duration comes from the local player, so an ExoPlayer adapter with an unknown duration
        // passes -1 here.
        SbtPlayer.sRemote.info.copyFrom(info)
                .url(mUri.toString())
                .contentType(MediaType.ANY_VIDEO_TYPE.toString())
                .live(false)
                .duration((long) getDuration())
        ;
        // Negative positions are clamped, so -1 becomes 0 and the remote player starts from the
        // beginning.
        SbtPlayer.sRemote.setPosition(Math.max(getPosition(), 0));
        SbtPlayer.sRemote.start();
    }

}
