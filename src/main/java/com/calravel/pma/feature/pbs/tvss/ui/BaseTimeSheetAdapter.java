/*
 * Produces one time-label view per 30-minute slot for a list of listings. The slots start at the
 * half-hour at or before the first listing and run to the end of the last listing.
 */
package com.calravel.pma.feature.pbs.tvss.ui;

import android.view.View;
import android.view.ViewGroup;

import com.calravel.pma.feature.pbs.tvss.data.net.dto.Listing;

import java.util.List;

import org.joda.time.DateTime;

public abstract class BaseTimeSheetAdapter extends BaseAdapter {

  private final DateTime mStartTime;

  private final int mCount;

  private static final int INTERVAL_MIN = 30;

  protected BaseTimeSheetAdapter(ViewGroup parent, List<Listing> list) {
    super(parent);

    Listing first = list.get(0);
    Listing last = list.get(list.size() - 1);

    // For example, a first start of 1090 minutes at minute 10 of its hour gives a shift of 10 and
    // a range start of 1080. A last listing at 1200 that runs 60 minutes ends 180 minutes later,
    // which gives 6 slots beginning at the rounded-down time.
    int timeShift = first.dateTime.getMinuteOfHour() % INTERVAL_MIN;
    int programsStart = first.getStartTimeMinutes() - timeShift;
    int minutes = last.getStartTimeMinutes() + last.minutes - programsStart;

    // A trailing part-slot is cut off by the integer division.
    mCount = minutes / INTERVAL_MIN;
    mStartTime = first.dateTime.minusMinutes(timeShift);
  }

  @Override public int getCount() {
    return mCount;
  }

  @Override public View getView(int position) {
    return getView(mStartTime.plusMinutes(position * INTERVAL_MIN));
  }

  protected abstract View getView(DateTime time);

}
