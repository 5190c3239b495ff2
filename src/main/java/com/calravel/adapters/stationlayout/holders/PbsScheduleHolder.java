/*
 * Shows a station's schedule as a timeline that scrolls sideways: time labels and program cells
 * for today, a day-delimiter label, and a second pair of sheets for the next day's listings.
 * Loading belongs to a PbsVisualGridState that is stored as the list item's extra, so it survives
 * rebinding; update links it to this holder and reacts only when its async request changes between
 * running and finished. Once listings arrive, updateViews builds the sheets, highlights the
 * program on air now and sets a timer to highlight again when the next program starts. The
 * navigation bar jumps to now or to prime time, reloading first if the date has changed, or opens
 * the full schedule screen.
 */
package com.calravel.adapters.stationlayout.holders;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calravel.App;
import com.calravel.R;
import com.calravel.adapters.stationlayout.HolderContext;
import com.calravel.adapters.stationlayout.ListItem;
import com.calravel.adapters.stationlayout.PbsVisualGridState;
import com.calravel.commons.android.app.Scheduler;
import com.calravel.commons.android.util.Ui;
import com.calravel.commons.lang.LangUtils;
import com.calravel.fragments.LiveFragment;
import com.calravel.pma.core.view.Holder;
import com.calravel.pma.feature.pbs.passport.view.SimpleTextBar;
import com.calravel.pma.feature.pbs.tvss.data.net.dto.Listing;
import com.calravel.pma.feature.pbs.tvss.ui.ScheduleActivity;
import com.calravel.pma.feature.pbs.tvss.ui.visual.ProgramSheetAdapter;
import com.calravel.pma.feature.pbs.tvss.ui.visual.TimeSheetAdapter;
import com.calravel.rbm.data.Station;
import com.calravel.rbm.data.StationLayout;
import com.calravel.rbm.impl.TimeUtils;
import com.calravel.utils.LogUtils;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;

public class PbsScheduleHolder extends Holder implements SimpleTextBar.OnItemClickListener {

    private static final String TAG = "PbsScheduleHolder";

    public final Context context;

    private final Station mStation;
    private final LinearLayout mTimeSheet;

    private final LinearLayout mProgramSheet;

    private final LinearLayout mTimeSheet2;
    private final LinearLayout mProgramSheet2;


    private final ProgressBar mProgressBar;
    private final HorizontalScrollView mScrollView;
    private final View mEmptyView;
    private final SimpleTextBar mNavBar;
    private final TextView mDayDelimiter;
    /**
     * Schedule key and channel id used to build program cells; taken from the layout on first
     * load, or copied back from the stored state when a new holder is bound to an item that
     * already has state.
     */
    private String mScheduleCallSign;
    private String mChannelId;
    /**
     * The cell highlighted last, kept so its background can be set back to white before another
     * cell is highlighted.
     */
    private View mPreviousHighlighedView;
    private ProgramSheetAdapter mProgramAdapter;
    private final int mHighlightBgColor;

    /**
     * The date the schedule was loaded for; isDayChanged compares it with today to decide whether
     * a navigation tap must reload first.
     */
    private DateTime mCurrentDay;

    public PbsVisualGridState state;

    /**
     * Runs at the next program's start time; it highlights again only while the loaded day is
     * still today.
     */
    private final Runnable mDoScrollBack = new Runnable() {
        @Override
        public void run() {
            if (state.isToday()) {
                highlightCurrentProgram();
            }
        }
    };
    /**
     * The last finished state seen from the request, so update redraws only on a change: while it
     * matches the request's isDisposed value, a rebind changes nothing.
     */
    public boolean requestDisposed;
    private StationLayout mStationLayout;

    public PbsScheduleHolder(
            ViewGroup root,
            HolderContext context) {
        super(R.layout.pbs_visual_station_layout, root);
        mStation = context.station;
        final View it = itemView;
        this.context = it.getContext();

        mProgressBar = (ProgressBar) Ui.find(it, R.id.progress_bar);
        mScrollView = (HorizontalScrollView) Ui.find(it, R.id.scroll_view);
        mEmptyView = Ui.find(it, android.R.id.empty);
        mNavBar = (SimpleTextBar) Ui.find(it, R.id.navigation_bar);
        mNavBar.setListener(this);

        mDayDelimiter = (TextView) Ui.find(it, R.id.pbs_schedule_visual_day_delimiter);

        View day1 = Ui.find(it, R.id.pbs_schedule_visual_day1);
        mTimeSheet = (LinearLayout) Ui.find(day1, R.id.time_sheet);
        mProgramSheet  = (LinearLayout) Ui.find(day1, R.id.program_sheet);

        View day2 = Ui.find(it, R.id.pbs_schedule_visual_day2);
        mTimeSheet2 = (LinearLayout) Ui.find(day2, R.id.time_sheet);
        mProgramSheet2 = (LinearLayout) Ui.find(day2, R.id.program_sheet);

        Resources r = it.getResources();
        mHighlightBgColor = r.getColor(R.color.pbs_visual_current_program_highlight);

        mCurrentDay = DateTime.now();

        setupDayDelimiterText();
    }

    private void setupDayDelimiterText() {
        // Builds text such as "Tuesday", a line break, then "March 5"; the ordinal suffix is added
        // afterward, giving "March 5th".
        DateTimeFormatter formatter = new DateTimeFormatterBuilder()
                .appendDayOfWeekText().appendLiteral("\n")
                .appendMonthOfYearText().appendLiteral(' ')
                .appendDayOfMonth(1)
                .toFormatter();
        DateTime tomorrow = DateTime.now().plus(Days.ONE);
        String sDay = formatter.print(tomorrow);
        String sDayDelimiter = sDay + getLastDigitSufix(tomorrow.getDayOfMonth());
        mDayDelimiter.setText(sDayDelimiter);
    }

    @Override
    public void update(ListItem<StationLayout> data) {
        mStationLayout = data.value;

        // With no extra the item has never been loaded, so a new state object is created, its load
        // is started and it is stored on the item for later binds.
        if (data.getExtra() == null) {
            mScheduleCallSign = mStationLayout.getPbsScheduleKey();
            mChannelId = mStationLayout.getFirstParsedPbsChannelId();
            PbsVisualGridState timeSheetInfo = new PbsVisualGridState(this, mScheduleCallSign, mChannelId, mStation);
            timeSheetInfo.loadSchedule();
            data.setExtra(timeSheetInfo);
            mCurrentDay = DateTime.now();
        } else if (mScheduleCallSign == null) {
            mScheduleCallSign = ((PbsVisualGridState) data.getExtra()).mTvssCallSign;
            mChannelId= ((PbsVisualGridState) data.getExtra()).mChannelId;
        }

        // The state is taken only once per holder, and pointing state.holder at this holder lets
        // the loader report back to the view it is shown in now.
        if (state == null) {
            state = ((PbsVisualGridState)data.getExtra());
            state.holder = this;
        }

        if (requestDisposed != state.asyncState.isDisposed()) {
            requestDisposed = state.asyncState.isDisposed();
            if (requestDisposed) {
                List<Listing> programs = state.getListings();
                updateViews(programs);
                hideProgress();
            } else {
                showProgress();
            }
        }

    }

    public void updateViews(List<Listing> programs) {
        // Only the day-one sheets are cleared here; the day-two sheets are rebuilt in
        // updateViews2.
        mTimeSheet.removeAllViews();
        mProgramSheet.removeAllViews();

        if (LangUtils.isEmpty(programs)) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
            TimeSheetAdapter timeSheetAdapter = new TimeSheetAdapter(mTimeSheet, programs);
            for (int i = 0; i < timeSheetAdapter.getCount(); i++) {
                mTimeSheet.addView(timeSheetAdapter.getView(i));
            }

            mProgramAdapter = new ProgramSheetAdapter(mProgramSheet, mScheduleCallSign, mChannelId, programs, mStation.getId());

            for (int i = 0; i < mProgramAdapter.getCount(); i++) {
                mProgramSheet.addView(mProgramAdapter.getView(i));
            }

            // Determine current program

            highlightCurrentProgram();

            // The program after the one now on air decides when to highlight again; if the current
            // program is the last one loaded, no timer is set.
            int nextProgramIndex = mProgramAdapter.getCurrentProgramIndex() + 1;
            if (nextProgramIndex < programs.size()) {
                // Re-highlight when the next program starts
                Listing nextProgramData = programs.get(nextProgramIndex);
                long nextProgramStartTime = nextProgramData.dateTime.getMillis();
                Scheduler.getDefault().scheduleAtTime(LiveFragment.SCHEDULER_TOKEN, mDoScrollBack, nextProgramStartTime);
            }

            // Show List
            mScrollView.setVisibility(View.VISIBLE);
        }
    }

    public void updateViews2(List<Listing> programs) {
        mTimeSheet2.removeAllViews();
        mProgramSheet2.removeAllViews();

        if (!LangUtils.isEmpty(programs)) {
            TimeSheetAdapter timeSheetAdapter = new TimeSheetAdapter(mTimeSheet, programs);
            for (int i = 0; i < timeSheetAdapter.getCount(); i++) {
                mTimeSheet2.addView(timeSheetAdapter.getView(i));
            }

            ProgramSheetAdapter mProgramAdapter = new ProgramSheetAdapter(mProgramSheet, mScheduleCallSign, mChannelId, programs, mStation.getId());
            for (int i = 0; i < mProgramAdapter.getCount(); i++) {
                mProgramSheet2.addView(mProgramAdapter.getView(i));
            }
        }
    }

    /**
     * Hides the list and the empty view so only the spinner is visible during loading.
     */
    public void showProgress() {
        mProgressBar.setVisibility(View.VISIBLE);
        // Hide Everything Else
        mScrollView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
    }

    public void hideProgress() {
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Posted to the scroll view so the scroll runs on a later turn of the UI thread, after the
     * current binding work has finished.
     */
    public void smoothScrollTo(final int xPos) {
        mScrollView.post(new Runnable() {
            @Override
            public void run() {
                mScrollView.smoothScrollTo(xPos, 0);
            }
        });
    }

    public void showGenericErrorMsg() {
        App.toast(context.getString(R.string.pbs__schedule_failed_to_load_schedule));
    }


    /**
     * On days other than today there is no current program, so the timeline just scrolls back to
     * its start.
     */
    public void highlightCurrentProgram() {
        if (state.isToday()) {
            if (mPreviousHighlighedView != null) {
                mPreviousHighlighedView.setBackgroundColor(Color.WHITE);
            }

            int currentProgramIndex = mProgramAdapter.getCurrentProgramIndex();
            // The adapter index is used directly as the child position, which relies on
            // updateViews adding exactly one cell per adapter item, in order.
            View currentProgramView = mProgramSheet.getChildAt(currentProgramIndex);
            if (currentProgramView != null) {
                currentProgramView.setBackgroundColor(mHighlightBgColor);
                mPreviousHighlighedView = currentProgramView;
                smoothScrollToCurrentProgram();
            } else {
                LogUtils.e(TAG, "#highlightCurrentProgram. NPE!");
            }
        } else {
            smoothScrollToTop();
        }
    }

    /**
     * Does nothing until updateViews has created an adapter, as a nav tap can come before the
     * listings load.
     */
    public void smoothScrollToCurrentProgram() {
        if (mProgramAdapter == null) {
            Log.i(TAG, "Programs have not loaded yet");
            return;
        }
        smoothScrollTo(mProgramAdapter.getCurrentProgramOffset());
    }

    public void smoothScrollToTop() {
        smoothScrollTo(0);
    }


    @Override
    public void onItemClick(int pos) {
        switch (pos) {
            case 0:
                onTvNowSelect();
                break;
            case 1:
                onPrimetimeSelect();
                break;
            case 2:
                onFullScheduleSelect();
                break;
            default:
                Log.e(TAG, "Something go wrong");
        }
    }

    private void onTvNowSelect() {
        // If the loaded schedule belongs to an earlier date, both the delimiter label and the
        // listings are reloaded instead of scrolling.
        if (isDayChanged()) {
            setupDayDelimiterText();
            state.loadSchedule();
        } else {
            smoothScrollToCurrentProgram();
        }
    }

    private void onPrimetimeSelect() {
        if (isDayChanged()) {
            setupDayDelimiterText();
            state.loadSchedule();
        } else if (mProgramAdapter != null) {
            smoothScrollTo(mProgramAdapter.getPrimetimeOffset());
        }
    }

    private void onFullScheduleSelect() {
        Context ctx = itemView.getContext();
        ScheduleActivity.start(ctx, mStationLayout.getPbsScheduleKey(), mStationLayout.getFirstParsedPbsChannelId(),
                mStation.getId());
    }

    private boolean isDayChanged() {
        return TimeUtils.isToday(mCurrentDay) == false;
    }

    /**
     * Gives the English ordinal suffix for a day of the month: values of 20 and up use their last
     * digit, so 21 gives "st" and 30 gives "th", while 11 to 13 stay whole and fall to "th".
     */
    public static String getLastDigitSufix(int val) {
        if (val >= 20) val = val % 10;
        switch (val) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }
}
