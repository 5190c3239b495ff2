/*
 * Wraps the platform VideoView as both the Player and the SbtVideoViewAdapter, so SbtVideoView
 * gets the view to show and the object to drive from the same instance. Transport calls go
 * straight to the VideoView, relative seeking is computed from the current position, and
 * Player.Listener callbacks are bridged onto the VideoView's prepared, error and completion
 * listeners. Track skipping is not available and throws.
 */
package com.calravel.player.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * An adapter for Android's {@link VideoView}.
 */

public class AndroidVideoViewAdapter implements Player, SbtVideoViewAdapter {
    private final VideoView mVideoView;
    private final MediaController mController;

    /**
     * The MediaController is created here but only attached to the video when getView is called,
     * because it needs the host view as its anchor.
     */
    public AndroidVideoViewAdapter(Context context) {
        mVideoView = new VideoView(context);
        mController = new MediaController(context);
    }

    @Override public void start() {
        mVideoView.start();
    }

    @Override public void pause() {
        mVideoView.pause();
    }

    @Override public void stop() {
        mVideoView.stopPlayback();
    }

    @Override public void next() {
        throw new UnsupportedOperationException("Method \"next\" is not supported by Android's VideoView");
    }

    @Override public void prev() {
        throw new UnsupportedOperationException("Method \"prev\" is not supported by Android's VideoView");
    }

    @Override public void seekTo(int position) {
        mVideoView.seekTo(position);
    }

    /**
     * Relative seek with no clamping: at position 5000 a delta of -2000 seeks to 3000, and the
     * VideoView receives whatever sum results.
     */
    @Override public void seek(int delta) {
        mVideoView.seekTo(getPosition() + delta);
    }

    @Override public int getPosition() {
        return mVideoView.getCurrentPosition();
    }

    @Override public int getDuration() {
        return mVideoView.getDuration();
    }

    @Override public boolean isPlaying() {
        return mVideoView.isPlaying();
    }

    /**
     * A null listener clears all three VideoView callbacks; otherwise each one is replaced with a
     * forwarder, so only the latest listener is notified.
     */
    @Override public void setListener(final Listener listener) {
        mVideoView.setOnPreparedListener(
                listener == null ?
                        null :
                        new MediaPlayer.OnPreparedListener() {
                            @Override public void onPrepared(MediaPlayer mediaPlayer) {
                                listener.onPrepared();
                            }
                        }
        );

        mVideoView.setOnErrorListener(
                listener == null ?
                        null :
                        new MediaPlayer.OnErrorListener() {
                            @Override public boolean onError(MediaPlayer mp, int what, int extra) {
                                listener.onError();
                                // Returning false reports the error as unhandled, so VideoView's
                                // own error handling still runs after the listener is told.
                                return false;
                            }
                        }
        );

        mVideoView.setOnCompletionListener(
                listener == null ?
                        null :
                        new MediaPlayer.OnCompletionListener() {
                            @Override public void onCompletion(MediaPlayer mp) {
                                listener.onCompletion();
                            }
                        }
        );
    }

    @Override public void setUri(Uri uri) {
        mVideoView.setVideoURI(uri);
    }

    /**
     * Null detaches any controller and a MediaController is attached; any other object is ignored
     * and leaves the current controller in place.
     */
    @Override public void setController(Object controller) {
        if (controller == null) {
            mVideoView.setMediaController(null);
        }
        else if (controller instanceof MediaController) {
            mVideoView.setMediaController((MediaController) controller);
        }
    }

    /**
     * Anchors the adapter's own controller to the host view and attaches it, replacing any
     * controller set earlier through setController.
     */
    @Override public View getView(SbtVideoView sbtPlayer) {
        mController.setAnchorView(sbtPlayer);
        mVideoView.setMediaController(mController);
        return mVideoView;
    }

    @Override public Player getPlayer() {
        return this;
    }
}
