/*
 * Shows one day's schedule for a single channel as a scrollable grid, with a time column beside a
 * column of programs. The constructor inflates and binds the views, wires the date caption, the
 * day buttons and the navigation bar, then starts loading the schedule for today. Each date change
 * disposes any pending request and asks the schedule manager for the new date. On success the
 * schedule is stored and both columns are rebuilt; the current program is highlighted and scrolled
 * to, and a re-highlight is timed for the start of the next program. Callers may add extra station
 * layouts with withExtraLayouts, then call prepareView to get the root view.
 */
package com.calravel.pma.feature.pbs.tvss.ui.grid;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calravel.App;
import com.calravel.R;
import com.calravel.commons.android.app.Scheduler;
import com.calravel.commons.android.util.Ui;
import com.calravel.commons.collect.CollectionUtils;
import com.calravel.commons.lang.LangUtils;
import com.calravel.fragments.LiveFragment;
import com.calravel.pma.core.view.StationLayoutAdapter;
import com.calravel.pma.feature.pbs.passport.view.SimpleTextBar;
import com.calravel.pma.feature.pbs.tvss.ScheduleManager;
import com.calravel.pma.feature.pbs.tvss.asm.PbsTvss;
import com.calravel.pma.feature.pbs.tvss.data.net.dto.Listing;
import com.calravel.pma.feature.pbs.tvss.data.net.dto.Schedule;
import com.calravel.rbm.data.Station;
import com.calravel.rbm.data.StationLayout;
import com.calravel.rbm.impl.TimeUtils;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

import java.util.function.Function;

import java.util.List;

import org.joda.time.DateTime;

/**
 * Grid appearance for a station layout of the PBS schedule.
 */
public class PbsScheduleGridStationLayoutView {

    private static final String TAG = "PbsScheduleGrid";

    /**
     * The date whose schedule is shown. Day buttons keep its time of day; the date picker resets
     * it to midnight.
     */
    private DateTime mSelectedDate = DateTime.now();
    private ProgramSheetAdapter mProgramAdapter;
    private DatePickerDialog mDatePickerDialog;
    private Schedule mSchedule;
    /**
     * The request in flight, disposed before a new one starts so an older, slower reply cannot
     * replace the newer date's schedule.
     */
    private Disposable mRequest;
    /**
     * The row highlighted last, so its stripe color can be put back when the highlight moves.
     */
    private View mPreviousHighlightedView;
    /**
     * Main-thread handler, so scrolls requested from the Scheduler thread still run on the UI
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Runs when the next program starts and re-highlights only if the loaded schedule is still
     * today's. It never reschedules itself; only updateViews does.
     */
    private final Runnable mDoScrollBack = () -> {
        if (isToday()) {
            highlightCurrentProgram();
        }
    };
    /**
     * Maps a date to a schedule request for this station and call sign, built in the constructor
     * from the injected ScheduleManager.
     */
    private final Function<DateTime, Single<Schedule>> mScheduleManager;
    private final String mScheduleCallSign;
    private final String mChannelId;
    private final int stationId;
    private StationLayoutAdapter mStationLayoutAdapter;

    // ui
    private final View mView;
    private final TextView mDateCaptionTextView;
    private final Button mLeftButton;
    private final Button mRightButton;
    private final ProgressBar mProgressBar;
    private final ScrollView mScrollView;
    private final LinearLayout mTimeSheet;
    private final LinearLayout mProgramSheet;
    private final View mEmptyView;
    private final SimpleTextBar mNavBar;

    private final Context mContext;
    private final int mHighlightBgColor;
    private final int mEvenBackgroundColor;
    private final int mOddBackgroundColor;

    public PbsScheduleGridStationLayoutView(Context context, String sheduleCallSign, String pbsChannelId, int stationId) {
        mContext = context;
        mScheduleCallSign = sheduleCallSign;
        mChannelId = pbsChannelId;
        this.stationId = stationId;

        ScheduleManager manager = PbsTvss.injector().getScheduleManager();
        // The lambda captures stationId and the call sign, so every later load asks for the same
        // station's schedule.
        mScheduleManager = dateTime -> manager.loadScheduleWithImages(stationId, sheduleCallSign, dateTime);

        View ret = LayoutInflater.from(context)
                .inflate(R.layout.pbs_grid_station_layout, null);

        mDateCaptionTextView = (TextView) ret.findViewById(R.id.date_caption);
        mLeftButton = (Button) ret.findViewById(R.id.left_button);
        mRightButton = (Button) ret.findViewById(R.id.right_button);
        mProgressBar = (ProgressBar) ret.findViewById(R.id.progress_bar);
        mScrollView = (ScrollView) ret.findViewById(R.id.scroll_view);
        mTimeSheet = (LinearLayout) ret.findViewById(R.id.time_sheet);
        mProgramSheet = (LinearLayout) ret.findViewById(R.id.program_sheet);
        mEmptyView = ret.findViewById(android.R.id.empty);
        mNavBar = Ui.find(ret, R.id.navigation_bar);
        mView = ret;

        Resources r = context.getResources();
        mHighlightBgColor = r.getColor(R.color.pbs_grid_current_program_highlight);
        mEvenBackgroundColor = r.getColor(R.color.pbs_grid_even_list_item);
        mOddBackgroundColor = r.getColor(R.color.pbs_grid_odd_list_item);

        // Views must be bound before setupViews and loadSchedule, since both write to them
        // straight away.
        setupViews();
        loadSchedule();
    }

    /**
     * Re-highlights on each call, because the current program may have changed while the view was
     * hidden. Extra layouts appear only if withExtraLayouts was called before this.
     */
    public View prepareView() {
        if (mSchedule != null) {
            highlightCurrentProgram();
        }
        if (mStationLayoutAdapter != null) {
            LinearLayout extraLayouts = Ui.find(mView, R.id.station_layouts);
            mStationLayoutAdapter.populateAtopOf(extraLayouts);
        }
        return mView;
    }

    private void setupViews() {

        mDateCaptionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDatePickerDialog = new DatePickerDialog(mContext,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                // DatePicker months run from 0 and Joda months from 1, so a picked
                                // March arrives as 2 and is stored as 3; the day is set to
                                // midnight.
                                mSelectedDate = new DateTime(year, monthOfYear + 1, dayOfMonth, 0, 0);
                                loadSchedule();
                            }
                        },
                        mSelectedDate.getYear(),
                        mSelectedDate.getMonthOfYear() - 1,
                        mSelectedDate.getDayOfMonth());
                mDatePickerDialog.show();
            }
        });

        mLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectedDate = mSelectedDate.minusDays(1);
                loadSchedule();
            }
        });

        mRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectedDate = mSelectedDate.plusDays(1);
                loadSchedule();
            }
        });

        mNavBar.setListener(new SimpleTextBar.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                // Position 0 jumps to the program on air and position 1 to primetime; other
                // positions do nothing.
                if (pos == 0) {
                    highlightCurrentProgram();
                } else if (pos == 1) {
                    scrollToPrimitime();
                }
            }
        });
    }

    private void loadSchedule() {
        // The caption shows the abbreviated weekday, abbreviated month, day number and year, and
        // is set before the request so it changes at once.
        mDateCaptionTextView.setText(mSelectedDate.toString("E MMM d, y"));
        asynLoadSchedule();
    }

    private void asynLoadSchedule() {
        showLoading();

        if (mRequest != null) {
            mRequest.dispose();
        }
        mRequest = mScheduleManager.apply(mSelectedDate).subscribe(this::onRequestSuccess, this::onRequestFailure);
    }

    public void onRequestSuccess(Schedule result) {
        // A null result shows the error toast and keeps the previous schedule in mSchedule.
        hideLoading();
        if (result != null) {
            mSchedule = result;
            updateViews();
        } else {
            // Not sure if can ever get here?
            showGenericError();
        }
    }

    public void onRequestFailure(Throwable throwable) {
        // The scroll view stays hidden after showLoading, so a failed load leaves only the toast
        // and an empty area.
        hideLoading();
        showGenericError();
    }

    private void showLoading() {
        // Hides both the grid and the empty view; updateViews later shows exactly one of them.
        mProgressBar.setVisibility(View.VISIBLE);
        mScrollView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
    }

    private void hideLoading() {
        mProgressBar.setVisibility(View.GONE);
    }

    private void showGenericError() {
        String message = mContext.getString(R.string.pbs__schedule_failed_to_load_schedule);
        App.toast(message);
    }

    private void updateViews() {
        if (mSchedule == null) {
            return;
        }
        List<Listing> listings = getListings();

        // Both columns are cleared before rebuilding, so a new date never adds rows under the old
        // ones.
        mTimeSheet.removeAllViews();
        mProgramSheet.removeAllViews();

        if (LangUtils.isEmpty(listings)) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            // Rows are added in listing order, so child i of the program sheet is listing i, which
            // highlightCurrentProgram depends on.
            TimeSheetAdapter timeSheetAdapter = new TimeSheetAdapter(mTimeSheet, listings);

            for (int i = 0; i < timeSheetAdapter.getCount(); i++) {
                View view = timeSheetAdapter.getView(i);
                mTimeSheet.addView(view);
            }

            mProgramAdapter = new ProgramSheetAdapter(mProgramSheet, mScheduleCallSign, mChannelId, listings, stationId);
            for (int i = 0; i < mProgramAdapter.getCount(); i++) {
                View view = mProgramAdapter.getView(i);
                mProgramSheet.addView(view);
            }

            // Highlight the current program and ensure it is visible.
            highlightCurrentProgram();
            // Schedule code on the next program.
            int nextProgramIndex = mProgramAdapter.getCurrentProgramIndex() + 1;
            // For example, with 10 listings and the current one at index 3, the highlight is rerun
            // at listing 4's start time. When the current program is the last one, nothing is
            // scheduled.
            if (nextProgramIndex < listings.size()) {
                Listing next = listings.get(nextProgramIndex);
                long nextTime = next.dateTime.getMillis();
                Scheduler.getDefault().scheduleAtTime(LiveFragment.SCHEDULER_TOKEN, mDoScrollBack, nextTime);
            }

            mScrollView.setVisibility(View.VISIBLE);
        }
    }

    private List<Listing> getListings() {
        // Keeps only the listings of the feed whose short name matches this view's channel id.
        return mSchedule.searchFeedListingsByShortName(mChannelId);
    }

    private void highlightCurrentProgram() {
        // For a day other than today, or before any program rows exist, the grid just scrolls to
        // the top.
        if (isToday() && mProgramAdapter != null) {
            int programIndex = mProgramAdapter.getCurrentProgramIndex();
            if (mPreviousHighlightedView != null) {
                // The previous row gets its even or odd stripe color, chosen by the parity of the
                // current programIndex.
                int pbgc = programIndex % 2 == 0 ? mEvenBackgroundColor : mOddBackgroundColor;
                mPreviousHighlightedView.setBackgroundColor(pbgc);
            }
            View cv = mProgramSheet.getChildAt(programIndex);
            // A null child means no row exists at that index, so the previous highlight reference
            // stays unchanged.
            if (cv != null) {
                cv.setBackgroundColor(mHighlightBgColor);
                mPreviousHighlightedView = cv;
            }
            smoothScrollToCurrentProgram();
        } else {
            smoothScrollToTop();
        }
    }

    private void scrollToPrimitime() {
        if (mProgramAdapter != null) {
            // The offset comes from the adapter that built the rows; nothing happens before the
            // first successful load.
            int scrollToY = mProgramAdapter.getPrimetimeOffset();
            smoothScrollTo(scrollToY);
        }
    }

    private void smoothScrollToTop() {
        smoothScrollTo(0);
    }

    private void smoothScrollToCurrentProgram() {
        // Only called from highlightCurrentProgram after it has checked that mProgramAdapter is
        // not null.
        int scrollToY = mProgramAdapter.getCurrentProgramOffset();
        smoothScrollTo(scrollToY);
    }

    /**
     * This can be called either from the UI thread or the Scheduler thread.
     */
    private void smoothScrollTo(final int yPos) {
        // Dispatch to the main thread to be sure this happens on the main thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Scrolls vertically only; the x position stays 0.
                mScrollView.smoothScrollTo(0, yPos);
            }
        });
    }

    private boolean isToday() {
        // False until a schedule has loaded, so the highlight and the timed re-highlight do
        // nothing before then.
        boolean today = false;
        if (mSchedule != null) {
            today = TimeUtils.isToday(mSchedule.getDate());
        }
        return today;
    }

    /**
     * Returns this so it can be chained after the constructor; the adapter uses the station's
     * first layout that passes IS_GRID_SCHEDULE.
     */
    public PbsScheduleGridStationLayoutView withExtraLayouts(Station station) {
        mStationLayoutAdapter = new StationLayoutAdapter(
                mContext,
                station,
                CollectionUtils.filterFirst(station.getStationLayouts(), StationLayout.IS_GRID_SCHEDULE));
        return this;
    }
}
