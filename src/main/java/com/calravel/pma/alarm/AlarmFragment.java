/*
 * Hosts the alarm clock and sleep timer controls on one screen, wrapping each part of the inflated
 * layout in its own controller and passing resume and pause to both. The controllers are created
 * in onViewCreated, which must run before onResume, since onResume and onPause call them without a
 * null check.
 */
package com.calravel.pma.alarm;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.calravel.R;
import com.calravel.app.BaseFragment;
import com.calravel.pra.app.alarm.view.AlarmController;
import com.calravel.pra.app.alarm.view.SleepTimerController;
import com.calravel.pra.metrics.Metrics;

/**
 * This fragment hosts the alarm and sleep timer controls.
 */
public class AlarmFragment extends BaseFragment {
    private static final String TAG = "AlarmActivity";

    private AlarmController alarm;
    private SleepTimerController sleep;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_alarm, container, false);
    }

    @Override
    protected int getMenuRes() {
        return R.menu.blank_menu;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Each controller gets its own subview of fragment_alarm, the alarm and sleep_timer views.
        alarm = new AlarmController(view.findViewById(R.id.alarm));
        sleep = new SleepTimerController(view.findViewById(R.id.sleep_timer));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both features share this screen, so one selection is recorded for the alarm and one for
        // the sleep timer.
        Metrics.getInstance().sendMetrics(requireContext(), Metrics.Action.Type.UserAction,
                Metrics.Action.User.SelectAlarm, 1);
        Metrics.getInstance().sendMetrics(requireContext(), Metrics.Action.Type.UserAction,
                Metrics.Action.User.SelectSleep, 1);

        getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        getActionBar().setTitle(R.string.menu_alarm_clock_title);
    }

    @Override
    public void onResume() {
        super.onResume();
        alarm.onResume();
        sleep.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        alarm.onPause();
        sleep.onPause();
    }

}
