/*
 * Image button that toggles a reminder for one TV listing and tints itself to show whether the
 * reminder is set. setListing reads the current state from the app's program alarm manager. Each
 * click asks that manager to flip the state and keeps the new state only when the manager accepts.
 */
package com.calravel.pma.feature.pbs.tvss.ui.alarm;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;

import com.calravel.App;
import com.calravel.R;
import com.calravel.pma.feature.pbs.tvss.data.net.dto.Listing;

public class ScheduleAlarmView extends AppCompatImageButton implements View.OnClickListener {

    private boolean mIsChecked;
    private Listing mListing;

    public ScheduleAlarmView(Context context) {
        super(context);
        init();
    }

    public ScheduleAlarmView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScheduleAlarmView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs before any listing is given, so mIsChecked is still false and the button starts with
     * the inactive tint.
     */
    private void init() {
        setOnClickListener(this);
        updateView();
    }

    @Override
    public void onClick(View view) {
        boolean checked = !mIsChecked;
        boolean hasPermit = App.ctx().getProgramAlarmManager().setAlarmEnabled(mListing, checked);
        // Turning on sticks only if the manager accepts the change; a refused request leaves the
        // button shown as off.
        mIsChecked = checked && hasPermit;
        updateView();
    }

    public void setListing(Listing item) {
        mListing = item;
        mIsChecked = App.ctx().getProgramAlarmManager().hasAlarm(item);
        updateView();
    }

    private void updateView() {
        updateColorFilter();
    }

    private void updateColorFilter() {
        // The old filter is cleared first, then the active or inactive colour is multiplied over
        // the icon.
        clearColorFilter();
        final int colorId = mIsChecked ? R.color.pbs_grid_alarm_active : R.color.pbs_grid_alarm_inactive;
        setColorFilter(getResources().getColor(colorId), PorterDuff.Mode.MULTIPLY);
    }

}
