/*
 * Binds a seek bar and two time labels to the SeekBarViewModel scoped to the activity, so its
 * state is shared with other views in the same activity. LiveData updates set the maximum,
 * position, buffered position, enabled state, times and text color. While the user drags, the
 * tracking flag keeps position updates from moving the thumb. When the drag ends, the bar's
 * progress goes to the audio service's seekTo.
 */
package com.calravel.pma.feature.player.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.calravel.App;
import com.calravel.R;
import com.calravel.pma.feature.player.presenter.SeekBarViewModel;

/**
 * The seek bar of the expanded player: position, buffered range and times of the playing item, from the
 * activity's {@link SeekBarViewModel}; moving it seeks the player.
 */
public class SeekBarFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {

    private SeekBar seekBar;
    private TextView leftText;
    private TextView rightText;
    /**
     * True from the start to the end of a touch drag.
     */
    private boolean tracking;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.player__seek_bar, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        seekBar = view.findViewById(R.id.seek_bar);
        leftText = view.findViewById(R.id.seek_left_text);
        rightText = view.findViewById(R.id.seek_right_text);
        seekBar.setOnSeekBarChangeListener(this);

        SeekBarViewModel vm = new ViewModelProvider(requireActivity()).get(SeekBarViewModel.class);
        vm.seekBarState.observe(getViewLifecycleOwner(),
                state -> seekBar.setEnabled(state == SeekBarViewModel.SEEK_BAR_STATE_ENABLED));
        // Negative values become 0, and the long is cast to int for the SeekBar.
        vm.seekMaxPos.observe(getViewLifecycleOwner(), max -> seekBar.setMax((int) Math.max(0, max)));
        vm.seekCurrentPos.observe(getViewLifecycleOwner(), pos -> {
            // Skipped while dragging, so the thumb stays under the finger instead of jumping back
            // to the playing position.
            if (!tracking) {
                seekBar.setProgress((int) Math.max(0, pos));
            }
        });
        vm.seekAvailablePos.observe(getViewLifecycleOwner(), pos -> seekBar.setSecondaryProgress((int) Math.max(0, pos)));
        vm.leftText.observe(getViewLifecycleOwner(), ms -> showTime(leftText, ms));
        vm.rightText.observe(getViewLifecycleOwner(), ms -> showTime(rightText, ms));
        vm.seekTextColor.observe(getViewLifecycleOwner(), color -> {
            leftText.setTextColor(color);
            rightText.setTextColor(color);
        });
    }

    /** -1 hides the time. */
    private static void showTime(TextView view, Long ms) {
        // A null value and -1 both blank the label.
        if (ms == null || ms == -1L) {
            view.setText("");
        } else {
            // Milliseconds are truncated to whole seconds: 61999 ms becomes 61.
            view.setText(ChainFormatter.format((int) (ms / 1000)));
        }
    }

    /**
     * Left empty because the player seeks only once the drag ends, not on each change.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        tracking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        tracking = false;
        // The progress is in the units of the ViewModel's max and current position, and is passed
        // straight to seekTo.
        App.getAudioService().seekTo(seekBar.getProgress());
    }
}
