/*
 * Rotates a row through the model's stations, showing each station's name and its entry in
 * LoadSchedule.STATION_CURRENT_PROGRAM_MAP after prefixes from string resources. A java.util.Timer
 * starts when the row's view attaches and is cancelled when it detaches. Each tick posts through
 * mHandler, advances mCurrentStreamIndex, wrapping to 0, and redraws through update(null). update
 * ignores its argument and reads only the station list and the map.
 */
package com.calravel.adapters.stationlayout.holders;

import android.content.res.Resources;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calravel.App;
import com.calravel.R;
import com.calravel.adapters.stationlayout.HolderContext;
import com.calravel.adapters.stationlayout.ListItem;
import com.calravel.commons.android.util.Ui;
import com.calravel.pma.core.view.Holder;
import com.calravel.pma.feature.nowplaying.LoadSchedule;
import com.calravel.rbm.data.Station;
import com.calravel.rbm.data.StationLayout;
import com.calravel.rbm.impl.TimeUtils;

import java.util.Timer;
import java.util.TimerTask;

public class ScheduleHolder extends Holder {

    /**
     * Timer ticks run on the Timer's own thread, so they post through this handler, which is
     * created on the constructing thread, to touch the views.
     */
    private final Handler mHandler;

    private final TextView mTitleTextView;

    private final TextView mProgramTextView;

    private int mCurrentStreamIndex;

    private Timer mTimer;

    public ScheduleHolder(ViewGroup parent, HolderContext context) {
        super(R.layout.item_live_schedule, parent);

        mHandler = new Handler();
        mTitleTextView = (TextView) Ui.findView(itemView, R.id.title);
        mProgramTextView = (TextView) Ui.findView(itemView, R.id.programTextView);

        // The rotation period is read from an integer resource in seconds and converted before
        // scheduling.
        final long scheduleRotationTimeMillis = TimeUtils.seconds(parent.getResources().getInteger(R.integer.stationLayoutScheduleRotationTime));

        // the rotation runs while the row is shown
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                scheduleTimer(itemView, scheduleRotationTimeMillis);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                mTimer.cancel();
            }
        });
    }

    @Override
    public void update(ListItem<StationLayout> item) {
        final Station currentStation = App.ctx().model().getStations().get(mCurrentStreamIndex);

        final Resources resources = itemView.getResources();

        final String titlePrefix = resources.getString(R.string.stationLayoutScheduleTitlePrefix);
        final String programPrefix = resources.getString(R.string.stationLayoutScheduleProgramPrefix);

        this.mTitleTextView.setText(titlePrefix + currentStation.getName());

        final String programName = LoadSchedule.STATION_CURRENT_PROGRAM_MAP.get(currentStation.getId());

        this.mProgramTextView.setText(programPrefix + programName);
    }

    private void scheduleTimer(final View v, final long rotationTimeMillis) {
        // Cancelling the old timer keeps a re-attach from running two rotations at once.
        if (this.mTimer != null) {
            this.mTimer.cancel();
        }

        this.mTimer = new Timer();

        this.mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    public void run() {
                        showNextSchedule(v);
                    }
                });
            }
        }, 0, rotationTimeMillis);
    }

    private void showNextSchedule(final View v) {
        mCurrentStreamIndex++;

        // Example: with 3 stations, index 2 steps to 3, which is out of range, so it wraps to 0.
        if (App.ctx().model().getStations().size() <= mCurrentStreamIndex) {
            mCurrentStreamIndex = 0;
        }

        if (v != null) {
            update(null);
        }
    }
}
