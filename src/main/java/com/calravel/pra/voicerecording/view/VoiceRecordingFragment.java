/*
 * Shows the voice recording screen, forwards its taps to VoiceRecordingViewModel and mirrors the
 * view model's LiveData in the record, replay and send controls. onCreate sets the action bar
 * title and gets the view model. onViewCreated binds the clicks, the observers and the subtitle
 * and receiver arguments, then checks for a microphone and asks for RECORD_AUDIO before calling
 * vm.check. onDestroyView resets the view model and drops the binding, and the view update methods
 * return early once the binding is null.
 */
package com.calravel.pra.voicerecording.view;

import static android.Manifest.permission.RECORD_AUDIO;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;

import com.calravel.App;
import com.calravel.R;
import com.calravel.app.BaseFragment;
import com.calravel.commons.android.app.Permissions;
import com.calravel.commons.lang.LangUtils;
import com.calravel.databinding.VoicerecordingScreenBinding;
import com.calravel.pra.voicerecording.presenter.VoiceRecordingViewModel;

public class VoiceRecordingFragment extends BaseFragment {
    public static final String ARG_TITLE = "title";
    public static final String ARG_SUBTITLE = "subtitle";
    public static final String ARG_RECEIVER = "receiver";

    private static final String TAG = "VoiceRecording";

    private VoicerecordingScreenBinding vb;
    private VoiceRecordingViewModel vm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar ab = getActionBar();
        if (ab != null) {
            // Without arguments the title stays null, which leads to the default string resource.
            var title = (String)null;
            var args = getArguments();
            if (args != null) {
                title = args.getString(ARG_TITLE);
            }
            if (LangUtils.isNotEmpty(title)) {
                ab.setTitle(title);
            } else {
                ab.setTitle(R.string.voicerecording__menu_title);
            }
        }
        // Scoped to the fragment, so the same view model outlives each of its views and survives
        // configuration changes.
        vm = new ViewModelProvider(this).get(VoiceRecordingViewModel.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vb = VoicerecordingScreenBinding.inflate(inflater, container, false);
        return vb.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        vb.getRoot().setBackgroundResource(R.color.voicerecording__screen_bg);

        vb.recIv.setOnClickListener(v -> vm.clickRecordToggle());

        vb.replay.icon.setImageResource(R.drawable.voicerecording__replay);
        vb.replay.text.setText(getString(R.string.voice_recording_view_replay));
        vb.replay.getRoot().setOnClickListener(v -> vm.clickReplayToggle());

        vb.send.icon.setImageResource(R.drawable.voicerecording__send);
        vb.send.text.setText(getString(R.string.voice_recording_view_publish));
        vb.send.getRoot().setOnClickListener(v -> vm.clickSendButton());

        // Observers are bound to the view lifecycle, so they stop when the view is destroyed, even
        // while the fragment lives on.
        LifecycleOwner vo = getViewLifecycleOwner();
        vm.getMessages().observe(vo, this::updateMessage);
        vm.getRecordToggle().observe(vo, this::updateRecordToggle);
        vm.getButtonsEnabled().observe(vo, this::updateButtons);
        vm.getReplayToggle().observe(vo, this::updateReplayToggle);
        vm.getEmailNavigation().observe(vo, this::navigate);

        // A missing subtitle becomes an empty string for both the view model and the text view.
        // The receiver is only passed on when it is present, so otherwise the view model keeps
        // whatever it already held.
        var args = getArguments();
        if (args != null) {
            final var subtitle = args.getString(ARG_SUBTITLE, "");
            vm.setText(subtitle);
            vb.text.setText(subtitle);
            final var receiver = args.getString(ARG_RECEIVER);
            if (receiver != null) {
                vm.setReceiver(receiver);
            }
        }

        // Runs for every new view, so the microphone check and the permission request repeat each
        // time the view is recreated.
        setup();
    }

    @Override
    public void onDestroyView() {
        // The view model is reset here because it outlives the view. The binding is cleared last,
        // so later callbacks see null and skip.
        if (vb != null) {
            final var vo = getViewLifecycleOwner();
            vm.getRecordToggle().removeObservers(vo);
            vm.getButtonsEnabled().removeObservers(vo);
            vm.getReplayToggle().removeObservers(vo);
            vm.getEmailNavigation().removeObservers(vo);

            vm.reset();

            vb = null;
        }
        super.onDestroyView();
    }

    private void updateRecordToggle(Boolean on) {
        if (vb == null) return;

        // True means recording is running, so the mic becomes a stop button and the top view
        // animates.
        if (on) {
            vb.recIv.setImageResource(R.drawable.voicerecording__mic_stop);
            vb.recIv.setContentDescription(getString(R.string.voicerecording__voice_recording_stop));
            vb.top.setAnimate(true);
        } else {
            vb.recIv.setImageResource(R.drawable.voicerecording__mic);
            vb.recIv.setContentDescription(getString(R.string.voicerecording__voice_recording_start));
            vb.top.setAnimate(false);
        }
    }

    /**
     * Only changes colours; the click listeners stay attached, so taps still reach the view model
     * when the buttons look disabled.
     */
    private void updateButtons(boolean visible) {
        if (visible) {
            enableButtons();
        } else {
            disableButtons();
        }
    }

    private void updateReplayToggle(boolean replaying) {
        if (vb == null) return;
        if (replaying) {
            vb.replay.text.setText(getString(R.string.voice_recording_view_replay_stop));
            vb.replay.icon.setImageResource(R.drawable.cast_ic_stop_circle_filled_grey600);
        } else {
            vb.replay.text.setText(getString(R.string.voice_recording_view_replay));
            vb.replay.icon.setImageResource(R.drawable.voicerecording__replay);
        }
    }

    private void updateMessage(String message) {

    }

    private void setup() {
        // Without the microphone feature a toast is shown and no permission is requested, so
        // vm.check never runs.
        var validExistAndEnabled = requireContext()
                .getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_MICROPHONE);

        if (!validExistAndEnabled) {
            onMicrophoneDoesNotExist();
            return;
        }

        // vm.check runs only after the permission is granted, and any error from the request is
        // shown as a toast.
        Permissions.askFor(RECORD_AUDIO)
                .setIgnoreSelfDenied(true)
                .on(requireActivity())
                .subscribe(this::onPermissionGranted, this::onPermissionError);
    }

    private void onMicrophoneDoesNotExist() {
        Log.i(TAG, "Microphone does not exist");
        App.toast(getString(R.string.voice_recording_view_microphone_not_exist));
    }

    private void onPermissionError(Throwable error) {
        Log.i(TAG, "Voice Recording error", error);
        App.toast(getString(R.string.voice_recording_view_permission_error));
    }

    private void onPermissionGranted() {
        vm.check();
    }

    private void navigate(Intent intent) {
        requireActivity().startActivity(intent);
    }

    private void disableButtons() {
        if (vb == null) return;

        // Icons are tinted with the screen background at alpha 155 of 255, which fades them into
        // the background.
        var bgColor = getResources().getColor(R.color.voicerecording__screen_bg);
        int alpha = 155;
        var whiteAlpha = Color.argb(alpha, Color.red(bgColor), Color.green(bgColor), Color.blue(bgColor));

        vb.send.icon.setColorFilter(whiteAlpha, PorterDuff.Mode.SRC_ATOP);
        vb.replay.icon.setColorFilter(whiteAlpha, PorterDuff.Mode.SRC_ATOP);

        // The text colour comes from the background: saturation is scaled to 20% and value moves
        // 0.2 away, darker unless it is below 0.2. A value of 0.9 gives 0.7, and 0.1 gives 0.3.
        float[] hsv = new float[3];
        Color.colorToHSV(bgColor, hsv);
        hsv[1] *= 0.2f;
        if (hsv[2] >= 0.2f) {
            hsv[2] -= 0.2f;
        } else {
            hsv[2] += 0.2f;
        }
        var colorPrimary = Color.HSVToColor(hsv);
        vb.send.text.setTextColor(colorPrimary);
        vb.replay.text.setTextColor(colorPrimary);
    }

    private void enableButtons() {
        if (vb == null) return;

        // Clearing the filter restores the icons' own colours that disableButtons tinted.
        var colorPrimary = getResources().getColor(R.color.voicerecording__textPrimary);
        vb.send.icon.clearColorFilter();
        vb.send.text.setTextColor(colorPrimary);

        vb.replay.icon.clearColorFilter();
        vb.replay.text.setTextColor(colorPrimary);
    }
}
