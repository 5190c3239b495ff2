/*
 * Contract for a component that records and replays a single audio file and reports its State both
 * as a current value and as a stream of updates.
 */
package com.calravel.pra.voicerecording.model;

import com.annimon.stream.OptionalLong;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;

import java.io.File;

public interface VoiceRecorder {

    Completable tuneRecorder();

    File getRecord();

    OptionalLong getRecordMaxDuration();

    State getState();

    Observable<State> getStateUpdates();

    void reset();

    boolean isRecording();

    boolean isPlaying();

    void toggleReplay();

    void toggleRecording();

    enum State {
        INITIALIZING,
        IDLE,
        RECORDING,
        REPLAYING;
    }
}
