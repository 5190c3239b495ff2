/*
 * Loads today's and tomorrow's schedules for one station and passes the listings matching a
 * channel to a PbsScheduleHolder. The constructor binds the station id and call sign into a
 * request function of the day, so each load only supplies a date. Each day keeps its own
 * subscription, and reloading disposes the previous one before starting again. Day one drives the
 * progress indicator and the state read back by getListings and isToday. Day two only updates the
 * holder's second view.
 */
package com.calravel.adapters.stationlayout;

import com.calravel.adapters.stationlayout.holders.PbsScheduleHolder;
import com.calravel.pma.feature.pbs.tvss.ScheduleManager;
import com.calravel.pma.feature.pbs.tvss.asm.PbsTvss;
import com.calravel.pma.feature.pbs.tvss.data.net.dto.Listing;
import com.calravel.pma.feature.pbs.tvss.data.net.dto.Schedule;
import com.calravel.rbm.data.Station;
import com.calravel.rbm.impl.TimeUtils;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

import java.util.function.Function;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class PbsVisualGridState {
    public Disposable asyncState;
    public Disposable asyncState2;
    public PbsScheduleHolder holder;
    public final String mTvssCallSign;
    public final String mChannelId;
    private final Function<DateTime, Single<Schedule>> scheduleRequest;
    private Schedule mSchedule;
    private Schedule mSchedule2;
    private List<Listing> mListings;
    private List<Listing> mListings2;

    public PbsVisualGridState(PbsScheduleHolder holder, String tvssCallSign, String channelId, Station station) {

        this.holder = holder;
        mTvssCallSign = tvssCallSign;
        mChannelId = channelId;
        ScheduleManager scheduleManager = PbsTvss.injector().getScheduleManager();
        int stationId = station.getId();
        scheduleRequest = day -> scheduleManager.loadScheduleWithImages(
                stationId,
                tvssCallSign,
                day
        );
    }

    public void loadSchedule() {
        holder.showProgress();
        loadScheduleDay1();
        loadScheduleDay2();
    }

    private void loadScheduleDay1() {
        if (this.asyncState != null) {
            this.asyncState.dispose();
        }

        // Disposing first means a repeated loadSchedule leaves only the newest day-one request
        // able to deliver.
        this.asyncState = scheduleRequest.apply(DateTime.now())
                .subscribe(this::onRequestSuccess1, this::onRequestFailure);
    }

    private void loadScheduleDay2() {
        if (this.asyncState2 != null) {
            this.asyncState2.dispose();
        }

        // Tomorrow is computed from the current clock, so the request date is the same time of day
        // plus one day, not midnight.
        this.asyncState2 = scheduleRequest.apply(DateTime.now().plus(Days.ONE))
                .subscribe(this::onRequestSuccess2, this::onRequestFailure);
    }

    /**
     * Shared by both days, so a failure on either day hides progress and shows the error, even if
     * the other day succeeded.
     */
    public void onRequestFailure(Throwable throwable) {
        holder.hideProgress();
        holder.showGenericErrorMsg();
    }

    public void onRequestSuccess1(Schedule data) {
        // Only a day-one success hides progress. A day-two success leaves the indicator as day one
        // left it.
        holder.hideProgress();
        if (data != null) {
            mSchedule = data;
            mListings = mSchedule.searchFeedListingsByShortName(mChannelId);
            holder.updateViews(mListings);
        } else {
            holder.showGenericErrorMsg();
        }
    }

    /**
     * A null schedule is treated as an error, just like a failed request.
     */
    public void onRequestSuccess2(Schedule data) {
        if (data != null) {
            mSchedule2 = data;
            mListings2 = mSchedule2.searchFeedListingsByShortName(mChannelId);
            holder.updateViews2(mListings2);
        } else {
            holder.showGenericErrorMsg();
        }
    }

    public List<Listing> getListings() {
        return mListings;
    }

    /**
     * Reads the day-one schedule, so it is only usable after onRequestSuccess1 has stored a
     * non-null schedule. Before that, mSchedule is null.
     */
    public boolean isToday() {
        return TimeUtils.isToday(mSchedule.getDate());
    }
}
