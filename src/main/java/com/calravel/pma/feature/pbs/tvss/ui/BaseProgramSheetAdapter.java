/*
 * Lays out one channel's listings as views sized in proportion to their duration. A half-hour
 * width set by the subclass is turned into one width per listing. When the first listing starts
 * partway into a half-hour, a spacer view comes first so later views line up with half-hour
 * boundaries. Clicked views open TvProgramActivity for the listing stored in their tag. Other
 * methods give scroll offsets for the current program and for 19:00.
 */
package com.calravel.pma.feature.pbs.tvss.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calravel.commons.lang.LangUtils;
import com.calravel.pma.feature.pbs.tvss.data.net.dto.Listing;
import com.calravel.utils.LogUtils;

import java.util.List;

import org.joda.time.DateTime;

public abstract class BaseProgramSheetAdapter implements View.OnClickListener {

  private static final String TAG = "BaseProgramSheetAdapter";

  private final Context mContext;
  private final ViewGroup mParent;
  private final LayoutInflater mLayoutInflater;
  private final List<Listing> mPrograms;
  private final int mCount;
  private final String mScheduleCallSign;
  private final String mChannelId;
  private final int mStationId;

  protected abstract int getHalfHourSize();

  protected abstract View getEmptyView(int size);

  protected abstract View getFullView(Listing listing, int size, int position);

  protected abstract View getMinimizedView(Listing listing, int size, int position);

  private int mHalfHourLength;


  private int[] mViewsLength;
  private int mOffset;


  public BaseProgramSheetAdapter(ViewGroup parent, String scheduleCallSign, String channelId, List<Listing> programs, int stationId) {
    mContext = parent.getContext();
    mParent = parent;
    mPrograms = programs;
    mScheduleCallSign = scheduleCallSign;
    mChannelId = channelId;
    mStationId = stationId;
    mLayoutInflater = LayoutInflater.from(mContext);
    // view
    mHalfHourLength = getHalfHourSize();
    mViewsLength = computeViewsLength(mHalfHourLength);

    mOffset = calcOffset();

    // The spacer adds one position. For example, a listing at minute 10 of a half-hour adds one,
    // so five listings give a count of 6.
    mCount = mPrograms.size() + (mOffset > 0 ? 1 : 0);
    LogUtils.v(TAG, String.format("programs.size() = %d; mOffset = %d;  mCount = %d;", mPrograms.size(), mOffset, mCount));
  }

  private int[] computeViewsLength(int halfHourSize) {
    int[] viewsSize = new int[mPrograms.size()];
    for (int i = 0; i < viewsSize.length; i++) {
      Listing program = mPrograms.get(i);
      // With a half-hour width of 100 px, a 45-minute listing gets (int)(100 * 1.5) = 150 px.
      // Fractions are cut off.
      viewsSize[i] = (int) (halfHourSize * ((float) program.minutes / 30));
    }
    return viewsSize;
  }

  private int calcOffset() {
    // The list must not be empty, or get(0) throws.
    Listing program = mPrograms.get(0);
    float remainder = program.getStartTimeMinutes() % 30;
    float fraction = remainder / 30;
    // Starting 10 minutes into a half-hour gives 10/30 of the width, so 100 px gives a 33 px
    // spacer.
    return (int) (mHalfHourLength * fraction);
  }






  protected ViewGroup getParent() {
    return mParent;
  }

  protected LayoutInflater getLayoutInflater() {
    return mLayoutInflater;
  }

  public int getCount() {
    return mCount;
  }

  public View getView(int position) {
    if (mOffset > 0) {
      // When there is a spacer, positions move back by one, so position 0 becomes -1 and means the
      // spacer.
      --position;
    }

    if (position == -1) {
      return getEmptyView(mOffset);
    } else {
      Listing program = mPrograms.get(position);
      View view;
      // Listings longer than 15 minutes get the full layout. Those of 15 minutes or less get the
      // minimized one.
      if (program.minutes > 15) {
        view = getFullView(program, mViewsLength[position], position);
      } else {
        view = getMinimizedView(program, mViewsLength[position], position);
      }

      view.setOnClickListener(this);
      // onClick reads the listing back from this tag.
      view.setTag(program);

      return view;
    }
  }

  @Override public void onClick(View v) {
    Listing listing = (Listing) v.getTag();
    LangUtils.assertion(listing != null, "Program view should hold link to listing in tag");

    TvProgramActivity.start(v.getContext(), listing, mScheduleCallSign, mStationId);
  }

  protected Context getContext() {
    return mContext;
  }

  public int getCurrentProgramOffset() {
    int offset = 0;
    int currentIndex = getCurrentProgramIndex();
    for (int i = 0; i < currentIndex; i++) {
      // The sum of widths of all listings before the current one. With widths 150 and 100 and the
      // current index 2, the result is 250.
      offset += mViewsLength[i];
    }
    return offset;
  }

  public int getCurrentProgramIndex() {
    DateTime now = DateTime.now();
    for (int i = 0; i < mPrograms.size(); i++) {
      Listing item = mPrograms.get(i);
      if (item.checkTime(now)) {
        return i;
      }
    }
    // When no listing matches now, index 0 is used, so the offset is 0.
    return 0;
  }

  public int getPrimetimeOffset() {
    Listing firstProgram = mPrograms.get(0);
    int firstProgramTimeStart = firstProgram.getStartTimeMinutes();
    int primetimeTimeStart = 19 * 60;
    // Counting is in whole half-hours. A first start of 1090 minutes gives 36 and 1140 gives 38,
    // so the result is 2 half-hour widths.
    int programBeforeTimeStart = primetimeTimeStart / 30 - firstProgramTimeStart / 30;
    return mHalfHourLength * programBeforeTimeStart;
  }
}
