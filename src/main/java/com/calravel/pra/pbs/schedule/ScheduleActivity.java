/*
 * Shows the TV schedule grid for one station. start is the only supported way to open it: it
 * checks the arguments and puts them in the Intent, and onCreate reads them back before building
 * the grid view from them.
 */
package com.calravel.pra.pbs.schedule;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solvevia.lang.LangUtils;
import com.calravel.R;
import com.calravel.app.BaseActivity;
import com.calravel.pra.pbs.schedule.grid.PbsScheduleGridStationLayoutView;

public class ScheduleActivity extends BaseActivity {

  private String mScheduleCallSign;
  private String mChannelId;

  private Integer mStationId;

  public static final String
      EXTRA_CALL_SIGN = key(ScheduleActivity.class, "EXTRA_CALL_SIGN"),
      EXTRA_CHANNEL_ID = key(ScheduleActivity.class, "EXTRA_CHANNEL_ID"),
      EXTRA_STATION_ID = key(ScheduleActivity.class, "EXTRA_STATION_ID");

  public static void start(Context context, String scheduleCallSign, String channelId, Integer stationId) {
    // The call sign and channel id are required, while stationId may be null.
    LangUtils.require(
        scheduleCallSign != null,
        "scheduleCallSign can't be null"
    );
    LangUtils.require(
        channelId != null,
        "channelId can't be null"
    );
    context.startActivity(
        new Intent(context, ScheduleActivity.class)
            .putExtra(ScheduleActivity.EXTRA_CALL_SIGN, scheduleCallSign)
            .putExtra(EXTRA_STATION_ID, stationId)
            .putExtra(ScheduleActivity.EXTRA_CHANNEL_ID, channelId)
    );
  }

  private static void retrieveArgs(ScheduleActivity activity) {
    Intent intent = activity.getIntent();
    activity.mScheduleCallSign = intent.getStringExtra(ScheduleActivity.EXTRA_CALL_SIGN);
    activity.mChannelId = intent.getStringExtra(ScheduleActivity.EXTRA_CHANNEL_ID);
    // A missing station id becomes 0.
    activity.mStationId = intent.getIntExtra(ScheduleActivity.EXTRA_STATION_ID, 0);

    // These assertions catch launches that did not go through start and so lack the required
    // extras.
    LangUtils.assertion(activity.mScheduleCallSign != null, "ScheduleActivity launched incorrectly. Use starter.");
    LangUtils.assertion(activity.mChannelId != null, "ScheduleActivity launched incorrectly. Use starter.");
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // This must run before the grid view is built, because the view's constructor reads these
    // fields.
    retrieveArgs(this);

    View view = new PbsScheduleGridStationLayoutView(this,
            mScheduleCallSign,
            mChannelId,
            mStationId).prepareView(null, null);
    setContentView(view);
    setTitle(R.string.pbs_schedule_tv_schedule);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
  }

}
