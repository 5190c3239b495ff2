/*
 * Plays the recorded file with a MediaPlayer created for each playback and released when playback
 * stops, completes or fails to prepare. Playing status is kept in a BehaviorSubject of booleans.
 * PlayerToggle exposes it as the Toggleable used by AndroidVoiceRecorder.
 */
package com.calravel.pra.voicerecording.service;

import android.media.MediaPlayer;
import android.util.Log;

import com.calravel.App;
import com.calravel.R;
import com.calravel.commons.android.app.Res;
import com.calravel.commons.lang.LangUtils;
import com.calravel.pra.voicerecording.service.util.Toggleable;
import com.calravel.pra.voicerecording.service.util.Worker;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

import java.io.File;
import java.io.IOException;

public class Player implements Worker {

    private static final String TAG = "Player";
    private final File file;
    private MediaPlayer player;
    private final BehaviorSubject<Boolean> states = BehaviorSubject.createDefault(false);
    private final Toggleable toggleable = new PlayerToggle();

    public Player(File file) {
        this.file = file;
    }

    public void start() {
        // A second start while a player exists is ignored.
        if (player != null) {
            return;
        }
        // True is published before preparing; the catch below publishes false again if preparation
        // fails.
        states.onNext(true);
        try {
            player = new MediaPlayer();
            player.setDataSource(file.getPath());
            // Reaching the end of the file releases the player and publishes false.
            player.setOnCompletionListener(mp -> stop());
            player.setOnErrorListener(this::onMediaPlayerError);
            player.prepare();
            player.start();
        } catch (IOException e) {
            // player is non-null here because only the calls made after construction throw
            // IOException.
            player.release();
            player = null;
            states.onNext(false);
            Log.e(TAG, "prepare() failed");
        }
    }

    public void stop() {
        // Stopping when nothing plays publishes nothing.
        if (player == null) {
            return;
        }
        states.onNext(false);
        player.release();
        player = null;
    }

    public Observable<Boolean> getStates() {
        return states;
    }

    public boolean isPlaying() {
        return LangUtils.booleanValue(states.getValue());
    }

    @Override
    public Toggleable asToggle() {
        return toggleable;
    }

    private boolean onMediaPlayerError(MediaPlayer mp, int what, int extra) {
        Log.i(TAG, "Replay error: what =" + what + "; extra=" + extra);
        App.toast(Res.str(R.string.voice_recording_view_replay_error));
        // Returning false tells MediaPlayer the error was not handled. MediaPlayer then calls the
        // completion listener, which stops playback.
        return false;
    }

    private class PlayerToggle implements Toggleable {

        @Override
        public Observable<Boolean> updates() {
            return getStates();
        }

        @Override
        public boolean isOn() {
            return isPlaying();
        }

        @Override
        public void turnOn() {
            start();
        }

        @Override
        public void turnOff() {
            stop();
        }
    }
}
