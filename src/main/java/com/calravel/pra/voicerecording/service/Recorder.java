/*
 * Records microphone audio into one file with MediaRecorder and reports progress as a
 * BehaviorSubject of Computation values: idle, running, success carrying the file, or failure
 * carrying the error. start moves to running and returns a Maybe built from the non-running values
 * that follow. stop publishes success or failure, then idle, and releases the MediaRecorder.
 * RecorderToggle maps these values to an on/off flag. ConfigChecker tries encoder and format pairs
 * in priority order through InputTester, each with a fresh Recorder writing to the same file, to
 * choose the config for later recordings.
 */
package com.calravel.pra.voicerecording.service;

import android.media.MediaRecorder;
import android.util.Log;

import androidx.annotation.NonNull;

import com.calravel.App;
import com.calravel.R;
import com.calravel.commons.android.app.Res;
import com.calravel.commons.func.Computation;
import com.calravel.commons.func.Tuple2;
import com.calravel.pra.voicerecording.service.util.InputTester;
import com.calravel.pra.voicerecording.service.util.Toggleable;
import com.calravel.pra.voicerecording.service.util.Worker;

import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

import java.util.function.BiFunction;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

public class Recorder implements Worker {

    private static final String TAG = "Recorder";

    private final File file;
    @Nullable
    private MediaRecorder recorder;
    private Config config = new Config(MediaRecorder.AudioEncoder.DEFAULT, MediaRecorder.OutputFormat.DEFAULT);
    /**
     * Read directly by ConfigChecker to attach the test timer.
     */
    private Toggleable asToggleable = new RecorderToggle();
    private final BehaviorSubject<Computation<?, File, ? extends Throwable>> state = BehaviorSubject.createDefault(Computation.idle());

    public Recorder(File file) {
        this.file = file;
    }

    public Config getConfig() {
        return config;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public final Maybe<File> start() {
        // Calling start while running creates no second MediaRecorder; the caller just waits on
        // the current run's result.
        if (!getState().isRunning()) {
            state.onNext(Computation.running());
            try {
                startRecorder();
            } catch (Exception e) {
                // Failure is published before releasing, so waiting callers get the error. Failure
                // is not a running state, so the toggle reads off afterwards.
                state.onNext(Computation.failure(e));
                recorderRelease();
            }
        }
        // State is a BehaviorSubject, so a failure raised above is replayed to this Maybe's
        // subscriber.
        return waitNextResults(state);
    }

    public final void stop() {
        // With no active MediaRecorder nothing is published. After the error listener has released
        // it, the state stays at failure.
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
            state.onNext(Computation.success(file));
        } catch (IllegalStateException e) {
            // Only logged: neither success nor failure is published before the idle below.
            Log.w(TAG, "stop called before start", e);
        } catch (RuntimeException e) {
            Log.w(TAG, "stop failed. clean output", e);
            // IllegalStateException is caught first. Other runtime errors, such as stopping before
            // any data was recorded, publish failure and show a toast.
            state.onNext(Computation.failure(e));
            App.toast(Res.str(R.string.voice_recording_view_recording_error));
        }
        // Idle always follows the outcome, so the toggle switches off and the next start can run.
        state.onNext(Computation.idle());
        recorderRelease();
    }

    public Observable<Computation<?, File, ? extends Throwable>> getStates() {
        return state;
    }

    public Computation<?, File, ?> getState() {
        return state.getValue();
    }

    @Override
    public Toggleable asToggle() {
        return asToggleable;
    }

    private void startRecorder() throws IOException {
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(config.getOutputFormat());
        recorder.setOutputFile(file.getPath());
        recorder.setAudioEncoder(config.getAudioEncoder());

        // On an error callback the recorder is released first and failure is published after. A
        // later stop() then returns early because the field is null.
        recorder.setOnErrorListener((mr, what, extra) -> {
            recorderRelease();
            state.onNext(Computation.failure(error(what, extra)));
        });
        recorder.prepare();
        recorder.start();
    }

    private void recorderRelease() {
        if (recorder == null) {
            return;
        }
        // The listener is cleared before reset so that no error callback runs against a released
        // recorder.
        recorder.setOnErrorListener(null);
        recorder.reset();
        recorder.release();
        recorder = null;
    }

    static class Config {
        private final int outputFormat, audioEncoder;

        /**
         * The constructor takes audioEncoder first and outputFormat second, the reverse of the
         * field declaration.
         */
        public Config(int audioEncoder, int outputFormat) {
            this.outputFormat = outputFormat;
            this.audioEncoder = audioEncoder;
        }

        public int getAudioEncoder() {
            return audioEncoder;
        }

        public int getOutputFormat() {
            return outputFormat;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Config config = (Config) o;
            return audioEncoder == config.audioEncoder &&
                    outputFormat == config.outputFormat;
        }

        @Override
        public int hashCode() {
            return Objects.hash(audioEncoder, outputFormat);
        }

        @NonNull
        @Override
        public String toString() {
            return "Config{" +
                    "audioEncoder=" + audioEncoder +
                    ", outputFormat=" + outputFormat +
                    '}';
        }
    }

    private class RecorderToggle implements Toggleable {

        @Override
        public Observable<Boolean> updates() {
            // distinctUntilChanged merges success followed by idle, both not running, into a
            // single false.
            return getStates().map(Computation::isRunning).distinctUntilChanged();
        }

        @Override
        public boolean isOn() {
            return getState().isRunning();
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

    public static class MediaRecorderException extends RuntimeException {

        @SuppressWarnings("SameParameterValue")
        public MediaRecorderException(int what, int extra) {
            super(formatError(what, extra));
        }
    }

    static MediaRecorderException error(int what, int extra) {
        return new MediaRecorderException(what, extra);
    }

    private static <T> Maybe<T> waitNextResults(BehaviorSubject<Computation<?, T, ? extends Throwable>> state) {
        // Running values are skipped. Idle maps to empty, failure to its error, success to the
        // file, and any other non-running value to UnsupportedOperationException.
        return Maybe.fromObservable(state.filter(Computation::isNotRunning).flatMap(c ->
                c.isIdle() ? Observable.empty() :
                        c.isFailed() ? Observable.error(c.getError()) :
                                c.isSuccess() ? Observable.just(c.getData()) :
                                        Observable.error(UnsupportedOperationException::new)
        ));
    }

    @NonNull
    private static String formatError(int what, int extra) {
        return "MediaRecorder error: what=" + what + ", extra=" + extra;
    }

    static class ConfigChecker {
        /**
         * Test recording length in milliseconds, handed to the off timer.
         */
        private static final long RECORD_DURATION = 500;
        /**
         * Tried in this order: HE_AAC, AAC, then AMR_NB, all in MPEG_4, and finally the platform
         * defaults.
         */
        private static final Config[] CONFIGS_PRIORITY_DEFAULT = new Config[]{
                new Config(MediaRecorder.AudioEncoder.HE_AAC, MediaRecorder.OutputFormat.MPEG_4),
                new Config(MediaRecorder.AudioEncoder.AAC, MediaRecorder.OutputFormat.MPEG_4),
                new Config(MediaRecorder.AudioEncoder.AMR_NB, MediaRecorder.OutputFormat.MPEG_4),
                new Config(MediaRecorder.AudioEncoder.DEFAULT, MediaRecorder.OutputFormat.DEFAULT),
        };

        private final File file;

        public ConfigChecker(File file) {
            this.file = file;
        }

        public Single<Config> run() {
            // InputTester receives the configs and the per-config test, and get1 of its result is
            // taken as the chosen Config.
            return InputTester.run(Observable.fromArray(CONFIGS_PRIORITY_DEFAULT), this::test)
                    .map(Tuple2::get1);
        }

        private Single<File> test(Config config) {
            Log.i(TAG, "Check config:" + config);
            // A fresh Recorder per test leaves the tuned recorder's own state stream untouched,
            // though it writes to the same file.
            Recorder recorder = new Recorder(this.file);
            recorder.setConfig(config);
            Toggleable.setupOffTimer(recorder.asToggleable, RECORD_DURATION);
            // toSingle fails with NoSuchElementException if the Maybe completes without a file, so
            // an outcome with no file counts as a failed test.
            return recorder.start().toSingle();
        }

        @SuppressWarnings("SameParameterValue")
        public static <X, Y, P> List<P> cartesianProduct(X[] list1, Y[] list2, BiFunction<? super X, Y, P> function) {
            // The outer loop runs over list1: arrays of 2 and 3 give 6 results, ordered (x0,y0),
            // (x0,y1), (x0,y2), (x1,y0) and so on.
            List<P> result = new ArrayList<>(list1.length * list2.length);
            for (X x : list1) {
                for (Y y : list2) {
                    result.add(function.apply(x, y));
                }
            }
            return result;
        }
    }
}
