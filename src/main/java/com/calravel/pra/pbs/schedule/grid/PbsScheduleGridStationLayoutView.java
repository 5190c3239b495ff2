/*
 * Drives a one-day schedule grid for a single channel. The constructor inflates the layout, wires
 * the date picker, the previous and next day buttons and a two-item navigation bar, then starts
 * loading the schedule for mSelectedDate. Every load cancels the request still in flight and shows
 * the progress bar. On success it rebuilds the time and program columns, highlights the current
 * program when the schedule's date is today, and registers a re-highlight for the moment the next
 * listing starts. prepareView always returns the same root view, re-highlighting and adding any
 * station layouts set through withExtraLayouts.
 */
package com.calravel.pra.pbs.schedule.grid;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.solvevia.android.app.Scheduler;
import com.solvevia.android.util.Ui;
import com.solvevia.lang.LangUtils;
import com.calravel.App;
import com.calravel.R;
import com.calravel.adapters.stationlayout.StationLayoutAdapter;
import com.calravel.fragments.LiveFragment;
import com.calravel.model.rbm.data.Station;
import com.calravel.model.rbm.data.StationLayouts;
import com.calravel.pra.pbs.passport.view.SimpleTextBar;
import com.calravel.pra.pbs.schedule.ScheduleManager;
import com.calravel.pra.pbs.schedule.model.Listing;
import com.calravel.pra.pbs.schedule.model.Schedule;
import com.calravel.utils.CollectionUtils;
import com.calravel.utils.TimeUtils;

import io.reactivex.disposables.Disposable;

import java.util.List;

import org.joda.time.DateTime;

/**
 * This controller manages the grid view of the schedule.
 */
public class PbsScheduleGridStationLayoutView {

    private static final String TAG = "PbsScheduleGrid";
    private final Context mContext;
    private final String mScheduleCallSign;
    private final String mChannelId;
    private final ScheduleManager mScheduleManager;
    private final LayoutInflater mLayoutInflater;
    private final TextView mDateCaptionTextView;
    private final Button mLeftButton;
    private final Button mRightButton;
    private final ProgressBar mProgressBar;
    private final ScrollView mScrollView;
    private final LinearLayout mTimeSheet;
    private final LinearLayout mProgramSheet;
    private final View mEmptyView;
    private final SimpleTextBar mNavBar;
    private final View mView;
    private final int mHighlightBgColor;
    private final int mEvenBackgroundColor;
    private final int mOddBackgroundColor;
    /**
     * Starts at the current instant. The arrow buttons shift it by whole days and keep its time of
     * day, while the date picker sets it to midnight of the chosen day.
     */
    private DateTime mSelectedDate = DateTime.now();
    private Schedule mSchedule;
    @Nullable
    private StationLayoutAdapter mStationLayoutAdapter = null;
    /**
     * The subscription still in flight. It is disposed before each new load so that a slow
     * response for an earlier date cannot overwrite a newer one.
     */
    private Disposable mRequest;
    private DatePickerDialog mDatePickerDialog;
    private ProgramSheetAdapter mProgramAdapter;
    /**
     * The row last painted with the highlight color, so that the next highlight can repaint it
     * with a plain background.
     */
    private View mPreviousHighlighedView;

    /**
     * A Handler built without arguments binds to the looper of the constructing thread, which must
     * therefore have one. The scroll requests from smoothScrollTo are posted here.
     */
    private final Handler mHandler = new Handler();

    /**
     * Runs when the next listing starts. isToday is checked again because the user may have moved
     * to another date since this runnable was registered.
     */
    private final Runnable mDoScrollBack = new Runnable() {

        @Override
        public void run() {
            if (isToday()) {
                highlightCurrentProgram();
            }
        }
    };

    public PbsScheduleGridStationLayoutView(Context context, String state, String channelId,
                                            Integer stationId) {
        // The state parameter serves both as the call sign passed on to each ProgramSheetAdapter
        // and as the key for ScheduleManager.
        mContext = context;
        mScheduleCallSign = state;
        mChannelId = channelId;
        mScheduleManager = new ScheduleManager(state, stationId);
        mLayoutInflater = LayoutInflater.from(mContext);
        // The layout is inflated with no parent, so its root gets no layout params here; the
        // caller of prepareView places it.
        mView = mLayoutInflater.inflate(R.layout.pbs_grid_station_layout, null);

        mDateCaptionTextView = (TextView) mView.findViewById(R.id.date_caption);
        mLeftButton = (Button) mView.findViewById(R.id.left_button);
        mRightButton = (Button) mView.findViewById(R.id.right_button);
        mProgressBar = (ProgressBar) mView.findViewById(R.id.progress_bar);
        mScrollView = (ScrollView) mView.findViewById(R.id.scroll_view);
        mTimeSheet = (LinearLayout) mView.findViewById(R.id.time_sheet);
        mProgramSheet = (LinearLayout) mView.findViewById(R.id.program_sheet);
        mEmptyView = mView.findViewById(android.R.id.empty);
        mNavBar = Ui.find(mView, R.id.navigation_bar);

        final Resources res = mContext.getResources();
        mHighlightBgColor = res.getColor(R.color.pbs_grid_current_program_highlight);
        mEvenBackgroundColor = res.getColor(R.color.pbs_grid_even_list_item);
        mOddBackgroundColor = res.getColor(R.color.pbs_grid_odd_list_item);
        // setupViews must run before loadSchedule, because loading writes the date caption and the
        // request result updates views that must already be found.
        setupViews();
        loadSchedule();
    }

    /**
     * convertView and parent are ignored; the single root built in the constructor is returned
     * every time.
     */
    public View prepareView(View convertView, ViewGroup parent) {
        if (mSchedule != null) {
            highlightCurrentProgram();
        }
        if (mStationLayoutAdapter != null) {
            LinearLayout root = Ui.find(mView, R.id.station_layouts);
            // This runs again on every prepareView call, whenever a layout adapter was set with
            // withExtraLayouts.
            mStationLayoutAdapter.populateAtopOf(root);
        }
        return mView;
    }

    private void setupViews() {
        mDateCaptionTextView.setOnClickListener(new View.OnClickListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                mDatePickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months are 0-based and Joda months are 1-based. A picker
                        // month of 2 becomes 3 (March), and the constructor call below subtracts 1
                        // for the same reason.
                        mSelectedDate = new DateTime(year, monthOfYear + 1, dayOfMonth, 0, 0);
                        loadSchedule();
                    }
                }, mSelectedDate.getYear(), mSelectedDate.getMonthOfYear() - 1,
                        mSelectedDate.getDayOfMonth());

                mDatePickerDialog.show();
            }
        });

        mLeftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // minusDays keeps the time of day; only the calendar day moves back.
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
            public void onItemClick(int index) {
                // Item 0 jumps to the current program and item 1 to primetime. Any other index
                // does nothing.
                if (index == 0) {
                    highlightCurrentProgram();
                } else if (index == 1) {
                    scrollToPrimitime();
                }
            }
        });
    }

    private void loadSchedule() {
        // The caption shows the abbreviated weekday, the month, the day and the year, and changes
        // before the request starts.
        mDateCaptionTextView.setText(mSelectedDate.toString("E MMM d, y"));
        asynLoadSchedule();
    }

    private void asynLoadSchedule() {
        showLoading();

        if (mRequest != null) {
            // Disposing drops the earlier request's callbacks, so only the latest date can reach
            // onRequestSuccess.
            mRequest.dispose();
        }

        mRequest = mScheduleManager.loadScheduleWithImages(mSelectedDate)
                .subscribe(this::onRequestSuccess, this::onRequestFailure);
    }

    public void onRequestSuccess(Schedule schedule) {
        hideLoading();

        // A null schedule counts as an error, and the previous mSchedule is kept. The scroll view
        // stays hidden because showLoading hid it.
        if (schedule != null) {
            mSchedule = schedule;
            updateViews();
        } else {
            showGenericError();
        }
    }

    /**
     * Failures take the same path as a null result: the spinner is removed and a toast is shown.
     */
    public void onRequestFailure(Throwable e) {
        hideLoading();
        showGenericError();
    }

    /**
     * Both the grid and the empty view are hidden here. updateViews later makes exactly one of
     * them visible again.
     */
    private void showLoading() {
        mProgressBar.setVisibility(View.VISIBLE);
        mScrollView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
    }

    private void hideLoading() {
        mProgressBar.setVisibility(View.GONE);
    }

    private void showGenericError() {
        App.toast(mContext.getString(R.string.pbs__schedule_failed_to_load_schedule));
    }

    private void updateViews() {
        if (mSchedule == null) {
            return;
        }

        final List<Listing> listings = getListings();

        // Both columns are cleared before refilling, so switching dates never appends to the old
        // rows.
        mTimeSheet.removeAllViews();
        mProgramSheet.removeAllViews();

        if (LangUtils.isEmpty(listings)) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            // populate the time sheet
            TimeSheetAdapter timeAdapter = new TimeSheetAdapter(mTimeSheet, listings);

            // Children are added in adapter order, so child i of each column is row i.
            // highlightCurrentProgram relies on this when it calls getChildAt with an adapter
            // index.
            for (int i = 0; i < timeAdapter.getCount(); i++) {
                mTimeSheet.addView(timeAdapter.getView(i));
            }

            // populate the program sheet
            mProgramAdapter = new ProgramSheetAdapter(mProgramSheet, mScheduleCallSign, mChannelId, listings);

            for (int i = 0; i < mProgramAdapter.getCount(); i++) {
                mProgramSheet.addView(mProgramAdapter.getView(i));
            }

            // highlight the current program
            highlightCurrentProgram();

            // re-highlight when the next listing starts
            final int nextIndex = mProgramAdapter.getCurrentProgramIndex() + 1;

            // With 10 listings and the current program at index 3, the re-highlight fires at
            // listing 4's start. When the last listing is current, nothing is registered.
            if (nextIndex < listings.size()) {
                final Listing nextListing = listings.get(nextIndex);
                final long scheduleTime = nextListing.dateTime.getMillis();
                Scheduler.getDefault().scheduleAtTime(LiveFragment.SCHEDULER_TOKEN, mDoScrollBack, scheduleTime);
            }

            // The grid becomes visible only after both columns are filled and the scroll has been
            // posted.
            mScrollView.setVisibility(View.VISIBLE);
        }
    }

    @Nullable
    private List<Listing> getListings() {
        // Listings are filtered by matching mChannelId against feed short names.
        return mSchedule.searchFeedListingsByShortName(mChannelId);
    }

    private void highlightCurrentProgram() {
        // The highlight applies only when the loaded schedule is today's and its rows exist.
        // Otherwise the grid scrolls to the top.
        if (isToday() && mProgramAdapter != null) {
            final int index = mProgramAdapter.getCurrentProgramIndex();

            // reset the bg of the old highlighed view
            if (mPreviousHighlighedView != null) {
                final int color = (index % 2 == 0) ? mEvenBackgroundColor : mOddBackgroundColor;
                mPreviousHighlighedView.setBackgroundColor(color);
            }

            // set the bg of this view
            final View child = mProgramSheet.getChildAt(index);
            // getChildAt returns null for an index outside the child range. In that case no row is
            // painted and the previous reference is kept, but the scroll below still happens.
            if (child != null) {
                child.setBackgroundColor(mHighlightBgColor);
                mPreviousHighlighedView = child;
            }

            smoothScrollToCurrentProgram();
        } else {
            smoothScrollToTop();
        }
    }

    private void scrollToPrimitime() {
        // A click before the first successful load does nothing, because there is no adapter yet.
        if (mProgramAdapter != null) {
            smoothScrollTo(mProgramAdapter.getPrimetimeOffset());
        }
    }

    private void smoothScrollToTop() {
        smoothScrollTo(0);
    }

    private void smoothScrollToCurrentProgram() {
        // Called only from highlightCurrentProgram after its null check, so mProgramAdapter is set
        // here.
        smoothScrollTo(mProgramAdapter.getCurrentProgramOffset());
    }

    private void smoothScrollTo(final int yPos) {
        // Posting defers the scroll to a later message on the handler's looper, after rows added
        // in the same pass have been queued for layout.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                mScrollView.smoothScrollTo(0, yPos);
            }
        });
    }

    private boolean isToday() {
        // This checks the date of the loaded schedule, not mSelectedDate, so it stays false until
        // a load succeeds.
        return mSchedule != null && TimeUtils.isToday(mSchedule.getDate());
    }

    /**
     * Builds the adapter from the first of the station's layouts that passes IS_GRID_SCHEDULE. It
     * takes effect at the next prepareView, and returns this so calls can be chained.
     */
    public PbsScheduleGridStationLayoutView withExtraLayouts(Station station) {
        mStationLayoutAdapter = new StationLayoutAdapter(mContext, station,
                CollectionUtils.filterFirst(station.getStationLayouts(), StationLayouts.IS_GRID_SCHEDULE));
        return this;
    }
}
