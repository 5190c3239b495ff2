/*
 * Implements VoiceRecorder with one Recorder and one Player that share a single file. Their on/off
 * updates are merged into one State, with recording taking priority over replaying, and pushed
 * into a BehaviorSubject. tuneRecorder also pushes INITIALIZING and IDLE into that subject.
 * tuneRecorder test-records through a separate ConfigChecker, stores the config it yields in the
 * recorder, deletes the test file and swallows errors. Starting a recording first stops playback,
 * and replay is refused while recording or when no file exists.
 */
package com.calravel.pra.voicerecording.service;

import android.content.Context;
import android.util.Log;

import com.annimon.stream.OptionalLong;
import com.calravel.R;
import com.calravel.commons.android.app.Res;
import com.calravel.pra.voicerecording.model.VoiceRecorder;
import com.calravel.pra.voicerecording.service.util.Toggleable;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class AndroidVoiceRecorder implements VoiceRecorder {

    private static final String TAG = "AndroidVoiceRecorder";
    private final File file;
    private final Recorder recorder;
    private final Player player;
    private final BehaviorSubject<State> state;

    public AndroidVoiceRecorder(Context context) {
        file = VoiceRecordingHelper.file(context, VoiceRecordingHelper.fileName(2));
        recorder = new Recorder(file);
        player = new Player(file);
        // Auto-stop is set up only when the configured maximum is positive.
        getRecordMaxDuration().ifPresent(duration -> setupAutoStop(recorder, duration));
        state = BehaviorSubject.createDefault(State.IDLE);

        Observable<State> recordUpdates = Observable.merge(
                recorder.asToggle().updates(),
                player.asToggle().updates()
        ).map(this::combineState);

        // This must come after state is assigned, because state::onNext reads the field here.
        // distinctUntilChanged drops repeated equal States, such as the two IDLE values computed
        // when both toggles replay their current value on subscribe.
        recordUpdates.distinctUntilChanged().subscribe(state::onNext);
    }

    @Override
    public Completable tuneRecorder() {
        // On success the tested config replaces the recorder's current one. On failure the old
        // config stays, and onErrorComplete turns the error into plain completion, so the returned
        // Completable never fails.
        return new Recorder.ConfigChecker(file).run()
                .doOnSubscribe(d -> state.onNext(State.INITIALIZING))
                .doOnSuccess(recorder::setConfig)
                .doFinally(this::deleteRecord)
                .doFinally(() -> state.onNext(State.IDLE))
                .onErrorComplete()
                .ignoreElement();
    }

    @Override
    public File getRecord() {
        return file;
    }

    @Override
    public final OptionalLong getRecordMaxDuration() {
        // Example: a resource of 60 gives 60000 ms, while 0 or less gives an empty value.
        int durationSec = Res.intg(R.integer.voicerecording__max_length_sec);
        return OptionalLong.of(TimeUnit.SECONDS.toMillis(durationSec))
                .filter(time -> time > 0);
    }

    @Override
    public State getState() {
        return state.getValue();
    }

    @Override
    public Observable<State> getStateUpdates() {
        return state;
    }

    @Override
    public void reset() {
        recorder.stop();
        player.stop();
        deleteRecord();
    }

    @Override
    public boolean isRecording() {
        return recorder.getState().isRunning();
    }

    @Override
    public boolean isPlaying() {
        return player.asToggle().isOn();
    }

    @Override
    public final void toggleRecording() {
        // Playback is stopped before toggling, so a recording never overlaps a replay of the same
        // file.
        player.asToggle().turnOff();
        recorder.asToggle().toggle();
    }

    @Override
    public final void toggleReplay() {
        if (!file.exists()) {
            return;
        }
        if (recorder.asToggle().isOn()) {
            return;
        }
        player.asToggle().toggle();
    }

    private State combineState(boolean ignored) {
        // The emitted flag is ignored and both toggles are read again, so an update from either
        // source yields the full combined state.
        boolean recording = recorder.asToggle().isOn();
        boolean playing = player.asToggle().isOn();
        return recording ? State.RECORDING : playing ? State.REPLAYING : State.IDLE;
    }

    private void deleteRecord() {
        // delete() also returns false when the file does not exist, so this warning appears when
        // resetting with no recording.
        if (!file.delete()) {
            Log.w(TAG, "Record was not deleted");
        }
    }

    private static void setupAutoStop(Recorder recorder, long timeOff) {
        Toggleable.setupOffTimer(recorder, timeOff);
    }
}
