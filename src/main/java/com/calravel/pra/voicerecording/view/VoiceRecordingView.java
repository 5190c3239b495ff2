/*
 * A custom layout that records microphone audio to a single 3GP file in the external cache,
 * replays it, and sends it through an email chooser. Each record click asks for RECORD_AUDIO and,
 * once granted, toggles between startRecording and stopRecording. The recording and playing flags,
 * together with the nullable recorder and player, are the state shared by every handler. Replay is
 * refused while recording, and a record click stops playback first. A positive configured maximum
 * length schedules an automatic stop on the view's handler, and reset stops both media objects and
 * deletes the file.
 */
package com.calravel.pra.voicerecording.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import com.calravel.commons.android.app.Permissions;
import com.calravel.commons.android.app.Res;
import com.annimon.stream.OptionalInt;
import com.calravel.App;
import com.calravel.R;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class VoiceRecordingView extends ConstraintLayout {
    private static final String TAG = VoiceRecordingView.class.getSimpleName();
    /**
     * Tags the auto-stop callback so stopRecording can remove that pending message with
     * removeCallbacksAndMessages.
     */
    private final Object tokenAutoStop = new Object();

    private final TextView tv;
    private final ImageView recIv;
    private final ImageView replayIv;
    private final TextView replayTv;
    private AnimationView top;

    /**
     * Record, replay, send and clean all use this one path, so each new recording overwrites the
     * previous one.
     */
    private final String fileName;

    @Nullable
    private MediaRecorder recorder;
    @Nullable
    private MediaPlayer player;

    /**
     * These flags decide the toggles in onPermissionGranded and onReplayClick, and the start and
     * stop methods keep them matched to the button icons.
     */
    private boolean recording;
    private boolean playing;


    public VoiceRecordingView(Context context) {
        this(context, null);
    }

    public VoiceRecordingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceRecordingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.voicerecording__screen, this);
        setBackgroundResource(R.color.voicerecording__screen_bg);

        top = findViewById(R.id.top);
        recIv = top.findViewById(R.id.button);
        recIv.setOnClickListener(v -> onRecordClick());

        LinearLayout b1 = findViewById(R.id.button_1);
        replayIv = b1.findViewById(R.id.icon);
        replayIv.setImageResource(R.drawable.voicerecording__replay);
        replayTv = b1.findViewById(R.id.text);
        replayTv.setText(getContext().getString(R.string.voice_recording_view_replay));
        b1.setOnClickListener(v -> onReplayClick());

        LinearLayout b2 = findViewById(R.id.button_2);
        ImageView send = b2.findViewById(R.id.icon);
        send.setImageResource(R.drawable.voicerecording__send);
        TextView text = b2.findViewById(R.id.text);
        text.setText(getContext().getString(R.string.voice_recording_view_publish));
        b2.setOnClickListener(v -> onSendClick());

        tv = findViewById(R.id.text);

        // The editor preview gets sample text and a placeholder file name instead of the external
        // cache path.
        if (isInEditMode()) {
            setText(context.getText(R.string.voicerecording__screen_text));
        }

        if (!isInEditMode()) {
            String path = getContext().getExternalCacheDir().getAbsolutePath() + "/audiorecord.3gp";
            fileName = path;
        } else {
            fileName = "test";
        }
    }

    public void setText(@Nullable CharSequence text) {
        tv.setText(text);
    }

    /**
     * Both media objects are stopped before the file is deleted, so neither is still using it when
     * cleanCache runs.
     */
    public void reset() {
        stopRecording();
        stopPlaying();
        cleanCache();
    }

    private void onRecordClick() {
        if (!getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE)) {
            // no microphone, no recording. Output an error
            onMicrophoneDoesNotExist();
            return;
        }

        // Playback is stopped before the permission request, so the recorder does not write the
        // file while the player reads it.
        stopPlaying();

        // The cast requires the view's context to be an Activity; a grant toggles recording and a
        // failure shows a toast.
        Permissions.askFor(Manifest.permission.RECORD_AUDIO)
            .on((Activity) getContext())
            .subscribe(this::onPermissionGranded, this::onPermissionError);
    }

    private void onMicrophoneDoesNotExist() {
        Log.i(TAG, "Microphone does not exist");
        App.toast(getContext().getString(R.string.voice_recording_view_microphone_not_exist));
    }

    private void onPermissionError(Throwable throwable) {
        Log.i(TAG, "Voice Recording error", throwable);
        App.toast(getContext().getString(R.string.voice_recording_view_permission_error));
    }

    /**
     * Runs after each granted request; the current recording flag decides whether this click
     * starts or stops.
     */
    private void onPermissionGranded() {
        if (recording) {
            stopRecording();
        } else {
            startRecording();
        }
    }

    private void onReplayClick() {
        File file = new File(fileName);
        if (!file.exists())
            return;

        if (recording)
            return;

        if (playing)
            stopPlaying();
        else
            startPlaying();
    }

    private void onSendClick() {
        File file = new File(fileName);
        if (!file.exists())
            return;

        // The content URI plus FLAG_GRANT_READ_URI_PERMISSION below lets the chosen mail app read
        // the cache file; the authority must match a provider declared by the app.
        Uri uri = FileProvider.getUriForFile(getContext(), "com.calravel.pra.wbgo.fileprovider", file);

        Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
        String[] mail = new String[] { Res.str(R.string.voicerecording__publish_email) };
        String title = Res.str(R.string.voicerecording__publish_subject);

        // The one configured address goes both into the mailto URI and EXTRA_EMAIL, and the text
        // currently shown in the view becomes the message body.
        mailIntent.setData(Uri.parse("mailto:"+mail[0]));
        mailIntent.putExtra(Intent.EXTRA_EMAIL, mail);
        mailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        mailIntent.putExtra(Intent.EXTRA_STREAM, uri);
        mailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mailIntent.putExtra(Intent.EXTRA_TEXT, tv.getText());

        getContext().startActivity(Intent.createChooser(mailIntent, Res.str(R.string.email_send)));
    }

    private void startRecording() {
        // MediaRecorder needs source, output format, output file and encoder set before prepare,
        // and the format before the encoder.
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setOutputFile(fileName);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        // On failure the recorder is released and cleared and the flags and icons are left
        // untouched, so the view stays idle.
        try {
            recorder.prepare();
        } catch (IOException e) {
            Log.e(TAG, "prepare() failed");
            recorder.release();
            recorder = null;
            return;
        }

        recorder.start();

        // A configured value of 60 becomes 60000 ms and schedules a stop; zero or a negative value
        // skips auto-stop.
        OptionalInt.of(Res.intg(R.integer.voicerecording__max_length_sec))
                .filter(v -> v > 0)
            .mapToLong(TimeUnit.SECONDS::toMillis)
            .ifPresent(this::scheduleAutoStop);

        recording = true;
        recIv.setImageResource(R.drawable.voicerecording__mic_stop);
        recIv.setContentDescription(getContext().getString(R.string.voicerecording__voice_recording_stop));
        top.setAnimate(true);
    }

    private void stopRecording() {
        // If stop throws, the exception is logged and release still runs, so the recorder is
        // always freed and cleared.
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                Log.w(TAG, "stop() failed", e);
            }
            recorder.release();
            recorder = null;
        }

        // The handler is null when the view is detached; removing the pending auto-stop keeps a
        // manual stop from being followed by a second one later.
        Handler handler = getHandler();
        if (handler != null)
            handler.removeCallbacksAndMessages(tokenAutoStop);

        recording = false;
        recIv.setImageResource(R.drawable.voicerecording__mic);
        recIv.setContentDescription(getContext().getString(R.string.voicerecording__voice_recording_start));
        top.setAnimate(false);
    }

    /**
     * Completion calls stopPlaying to restore the replay button; the error listener returns false,
     * so MediaPlayer then calls the completion listener too.
     */
    private void startPlaying() {
        player = new MediaPlayer();
        try {
            player.setDataSource(fileName);
            player.prepare();
            player.start();
            player.setOnCompletionListener(mp -> stopPlaying());
            player.setOnErrorListener((mp, what, extra) -> {
                Log.i(TAG, "Replay error: what =" + what + "; extra=" + extra);
                App.toast(getContext().getString(R.string.voice_recording_view_replay_error));
                return false;
            });
        } catch (IOException e) {
            Log.e(TAG, "prepare() failed");
        }

        playing = true;
        replayTv.setText(getContext().getString(R.string.voice_recording_view_replay_stop));
        replayIv.setImageResource(R.drawable.cast_ic_stop_circle_filled_grey600);
    }

    /**
     * Calling this with nothing playing only resets the flag and button, which is why reset and
     * onRecordClick call it unconditionally.
     */
    private void stopPlaying() {
        if (player != null) {
            player.release();
            player = null;
        }

        playing = false;
        replayTv.setText(getContext().getString(R.string.voice_recording_view_replay));
        replayIv.setImageResource(R.drawable.voicerecording__replay);
    }

    /**
     * postAtTime works on the uptime clock, so the delay is added to uptimeMillis; the token lets
     * stopRecording cancel it.
     */
    private void scheduleAutoStop(long delay) {
        getHandler().postAtTime(this::stopRecording, tokenAutoStop, SystemClock.uptimeMillis() + delay);
    }

    private void cleanCache() {
        File file = new File(fileName);
        // delete also returns false when no recording exists, so a reset before any recording logs
        // this warning.
        if (!file.delete())
            Log.w(TAG, "Cached record was not deleted");
    }
}
