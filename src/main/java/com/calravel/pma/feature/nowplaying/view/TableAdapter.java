package com.calravel.pma.feature.nowplaying.view;

import android.util.Log;

import androidx.annotation.NonNull;

import com.calravel.rbm.data.ProgramSchedule;
import com.calravel.rbm.data.Schedule;
import com.calravel.rbm.data.Station;
import com.calravel.rbm.impl.TimeUtils;
import com.calravel.service.ProgramDataProvider;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The programs of a {@link Table}: today's schedule of a station, loaded in the background from the
 * {@link ProgramDataProvider}. All times are on the station's clock (see {@link TimeUtils#getLocalTime}),
 * the way the schedules give them.
 */
public class TableAdapter {

    private static final String TAG = "TableAdapter";

    private final Table table;
    private final Station station;
    private final Date dayStart;
    private final Date dayEnd;
    private List<Cell> cells = Collections.emptyList();

    /**
     * Fixes the shown day when the adapter is built, then starts loading the schedule. Cells stay
     * empty until the load succeeds. A failed load is only logged.
     */
    public TableAdapter(Table table, Station station, ProgramDataProvider provider) {
        this.table = table;
        this.station = station;

        // station must be set before this, because getCurrentTime reads its time zone. dayEnd is
        // the next midnight by the calendar, not a fixed 24 hours later.
        final Calendar day = Calendar.getInstance();
        day.setTime(getCurrentTime());
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        dayStart = day.getTime();
        day.add(Calendar.DAY_OF_MONTH, 1);
        dayEnd = day.getTime();

        Single.fromCallable(() -> provider.getProgramSchedule(station, new Date()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::setSchedules,
                        e -> Log.w(TAG, "Schedule of " + station.getName() + " failed to load", e));
    }

    /**
     * Runs on the main thread. Sorts a copy, so the given list is left as it is. The new cells are
     * built apart and swapped in whole. A schedule without a program gets an empty title.
     */
    private void setSchedules(List<Schedule> schedules) {
        final List<Schedule> sorted = new ArrayList<>(schedules);
        Collections.sort(sorted, new Schedule.ComparatorByStartTime());

        final List<Cell> out = new ArrayList<>(sorted.size());
        for (Schedule schedule : sorted) {
            final ProgramSchedule program = schedule.getProgramSchedule();
            out.add(new Cell(program != null ? program.getTitle() : "",
                    TimeUtils.toDate(schedule.getStartTime(), dayStart, false),
                    TimeUtils.toDate(schedule.getEndTime(), dayStart, true)));
        }
        cells = out;

        // Redraw with the new cells, then move the view to the current time.
        table.invalidateTable();
        table.scrollToCurrentPosition();
    }

    /** The start of the day the table shows. */
    public Date getStartTime() {
        return dayStart;
    }

    /** The end of the day the table shows. */
    public Date getEndTime() {
        return dayEnd;
    }

    /** Now, on the station's clock. */
    public Date getCurrentTime() {
        return TimeUtils.getLocalTime(new Date(), station.getTimeZone());
    }

    public int getCount() {
        return cells.size();
    }

    /**
     * position must be in 0..getCount()-1. The count is 0 until the schedule has loaded.
     */
    @NonNull
    public Cell getCell(int position) {
        return cells.get(position);
    }

    /** One program of the schedule and the time it airs. */
    public static class Cell {
        public final String title;
        public final Date start;
        public final Date end;

        Cell(String title, Date start, Date end) {
            this.title = title;
            this.start = start;
            this.end = end;
        }
    }
}
