/*
 * Shows a station's TV schedule grid. The static start method puts the call sign, channel ID and
 * station ID into the intent, and onCreate reads them back and hands them to
 * PbsScheduleGridStationLayoutView, whose prepared view becomes the content. Launching through
 * start is required, because retrieveArgs asserts that both string extras are present.
 */
package com.calravel.pma.feature.pbs.tvss.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calravel.App;
import com.calravel.R;
import com.calravel.app.BaseActivity;
import com.calravel.commons.lang.LangUtils;
import com.calravel.pma.feature.pbs.tvss.ui.grid.PbsScheduleGridStationLayoutView;

public class ScheduleActivity extends BaseActivity {
    private static final String EXTRA_CALL_SIGN = App.keys.extra("CALL_SIGN");
    private static final String EXTRA_CHANNEL_ID = App.keys.extra("CHANNEL_ID");
    private static final String EXTRA_STATION_ID = App.keys.extra("STATION_ID");

    private String mScheduleCallSign;
    private String mChannelId;
    private int mStationId;

    /**
     * The call sign and channel ID must be non-null. stationId may be null.
     */
    public static void start(final Context context, final String scheduleCallSign,
                             final String channelId, final Integer stationId) {

        LangUtils.require(scheduleCallSign != null, "scheduleCallSign can't be null");
        LangUtils.require(channelId != null, "channelId can't be null");

        // An Integer argument matches the Serializable overload of putExtra. getIntExtra later
        // reads it back, and a null stationId comes back as the default 0.
        final Intent intent = new Intent(context, ScheduleActivity.class)
                .putExtra(EXTRA_CALL_SIGN, scheduleCallSign)
                .putExtra(EXTRA_STATION_ID, stationId)
                .putExtra(EXTRA_CHANNEL_ID, channelId);
        context.startActivity(intent);
    }

    private static void retrieveArgs(final ScheduleActivity activity) {
        final Intent intent = activity.getIntent();
        activity.mScheduleCallSign = intent.getStringExtra(EXTRA_CALL_SIGN);
        activity.mChannelId = intent.getStringExtra(EXTRA_CHANNEL_ID);
        // 0 is also the result when the activity was started without a station extra.
        activity.mStationId = intent.getIntExtra(EXTRA_STATION_ID, 0);

        LangUtils.assertion(activity.mScheduleCallSign != null, "ScheduleActivity launched incorrectly. Use starter.");
        LangUtils.assertion(activity.mChannelId != null, "ScheduleActivity launched incorrectly. Use starter.");
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skips reading the arguments and building the view if the activity is already finishing
        // after the base onCreate.
        if (isFinishing()) {
            return;
        }
        retrieveArgs(this);
        final PbsScheduleGridStationLayoutView gridView =
                new PbsScheduleGridStationLayoutView(this, mScheduleCallSign, mChannelId, mStationId);
        final View view = gridView.prepareView();
        setContentView(view);
        setTitle(R.string.pbs_schedule_tv_schedule);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
