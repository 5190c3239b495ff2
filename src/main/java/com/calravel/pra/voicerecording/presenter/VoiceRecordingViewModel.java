/*
 * Connects the voice recording screen to an AndroidVoiceRecorder: button clicks become recorder
 * calls. Each recorder State arrives on the main thread and becomes LiveData flags for the record
 * toggle, the replay toggle and button enabling. check starts a tuning run whose subscription is
 * kept in dspInit, so a repeat call replaces it. clickSendButton wraps the recorded file in an
 * email chooser Intent, addressed to the receiver set earlier or to a default address from
 * resources. When the view model is cleared, all subscriptions are disposed and the recorder is
 * reset, which also deletes the recording.
 */
package com.calravel.pra.voicerecording.presenter;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.annimon.stream.Objects;
import com.calravel.R;
import com.calravel.commons.android.app.Res;
import com.calravel.pra.common.Intents;
import com.calravel.pra.voicerecording.model.VoiceRecorder;
import com.calravel.pra.voicerecording.service.AndroidVoiceRecorder;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.io.File;

public class VoiceRecordingViewModel extends AndroidViewModel {

    private final MutableLiveData<Boolean> recordToggle = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> buttonsEnabled = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> replayToggle = new MutableLiveData<>(false);
    private final MutableLiveData<Intent> navigateEmail = new MutableLiveData<>();
    private final MutableLiveData<String> msg = new MutableLiveData<>();
    /**
     * Subscription of the latest check run; null until check is first called.
     */
    @Nullable
    private Disposable dspInit = null;

    private final CompositeDisposable disposables = new CompositeDisposable();
    private final VoiceRecorder voiceRecorder;
    /**
     * Text and receiver are only stored here and are read when the send button builds the email.
     */
    private CharSequence text = "";
    private String receiver;

    private static final String TAG = "VoiceRecordingViewModel";

    public VoiceRecordingViewModel(Application application) {
        super(application);
        voiceRecorder = new AndroidVoiceRecorder(application);
        // observeOn is needed because LiveData.setValue must run on the main thread. The state
        // stream replays its current value, so updateView runs once right after subscribing.
        disposables.add(
                voiceRecorder.getStateUpdates().
                        observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::updateView)
        );
    }

    public LiveData<String> getMessages() {
        return msg;
    }

    public LiveData<Boolean> getRecordToggle() {
        return recordToggle;
    }

    public LiveData<Boolean> getButtonsEnabled() {
        return buttonsEnabled;
    }

    public LiveData<Boolean> getReplayToggle() {
        return replayToggle;
    }

    public LiveData<Intent> getEmailNavigation() {
        return navigateEmail;
    }

    public void setText(CharSequence text) {
        this.text = text;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public void clickRecordToggle() {
        voiceRecorder.toggleRecording();
    }

    public void clickReplayToggle() {
        voiceRecorder.toggleReplay();
    }

    public void clickSendButton() {
        File record = voiceRecorder.getRecord();
        // Nothing is sent while no recording exists.
        if (!record.exists()) {
            return;
        }

        // A null receiver falls back to the publish address resource.
        String[] to = {
                Objects.requireNonNullElse(receiver,
                        Res.str(R.string.voicerecording__publish_email)
                )
        };
        navigateEmail.setValue(
                createEmailChooser(getApplication(), to, text, record)
        );
    }

    public void check() {
        // setInComposite disposes the previous tuning run before tracking the new one, so repeated
        // checks never run side by side.
        dspInit = setInComposite(disposables, dspInit,
                voiceRecorder.tuneRecorder().subscribe(
                        () -> setMsg("Found."),
                        this::onError
                )
        );
    }

    public void reset() {
        voiceRecorder.reset();
    }

    @Override
    protected void onCleared() {
        // Disposing first stops state updates from reaching LiveData during the reset that
        // follows.
        disposables.dispose();
        voiceRecorder.reset();
    }

    private void onError(Throwable throwable) {
        Log.e(TAG, "VoiceRecorder Service error", throwable);
        setMsg("Error:" + throwable.getMessage());
    }

    private void updateView(VoiceRecorder.State state) {
        recordToggle.setValue(state == VoiceRecorder.State.RECORDING);
        replayToggle.setValue(state == VoiceRecorder.State.REPLAYING);
        // Buttons are enabled only when idle with a recorded file on disk; INITIALIZING, RECORDING
        // and REPLAYING all disable them.
        buttonsEnabled.setValue(state == VoiceRecorder.State.IDLE && voiceRecorder.getRecord().exists());
    }

    private void setMsg(String msg) {
    }

    private static Intent createEmailChooser(Context ctx, String[] to, CharSequence text, File attachment) {
        // getUriForFile throws IllegalArgumentException unless this authority and the file's
        // location match a FileProvider configured for the app.
        return Intent.createChooser(
                Intents.email(text, to, null,
                        Res.str(R.string.voicerecording__publish_subject),
                        FileProvider.getUriForFile(
                                ctx,
                                "com.calravel.pra.wbgo.fileprovider",
                                attachment
                        )
                ), Res.str(R.string.email_send)
        );
    }

    static Disposable setInComposite(CompositeDisposable cd, @Nullable Disposable oldDisposable, Disposable newDisposable) {
        if (oldDisposable != null) {
            // CompositeDisposable.remove also disposes the old subscription, so only the newest
            // one stays live.
            cd.remove(oldDisposable);
        }
        cd.add(newDisposable);
        return newDisposable;
    }
}
