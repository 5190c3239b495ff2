/*
 * Fetches a station's remote schedule for the station's local current time and caches it in a
 * static map keyed by station id. getProgramName scans that cached list for the entry whose start
 * and end times bracket the station's local now. call must have run for a station first; without a
 * cached list, getProgramName returns "". Every lookup also stores its result, empty or not, in
 * the public map of current program names.
 */
package com.calravel.pma.feature.nowplaying;

import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.calravel.App;
import com.calravel.rbm.data.Schedule;
import com.calravel.rbm.data.Station;
import com.calravel.service.ProgramDataProvider;
import com.calravel.rbm.impl.TimeUtils;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.joda.time.DateTime;

public class LoadSchedule implements Callable<List<Schedule>> {

    /**
     * Static and shared by all instances: call writes an entry here and getProgramName reads it,
     * matched through the station id.
     */
    private static final SparseArray<List<Schedule>> STATION_SCHEDULE_MAP = new SparseArray<>();
    public static final SparseArray<String> STATION_CURRENT_PROGRAM_MAP = new SparseArray<>();

    private final Station mStation;

    public LoadSchedule(Station station) {
        mStation = station;
    }

    @Override
    public List<Schedule> call() {
        Station s = mStation;
        ProgramDataProvider provider = new ProgramDataProvider(App.getStationsService());
        // The date passed is the current time run through TimeUtils.getLocalTime for the station's
        // time zone, which is the same reference that getProgramName later compares against.
        List<Schedule> schedule = provider.getRemoteSchedules(s, new DateTime(TimeUtils.getLocalTime(new Date(), s.getTimeZone())).toDate());
        // A later call for the same station replaces the earlier cached list.
        STATION_SCHEDULE_MAP.put(s.getId(), schedule);
        return schedule;
    }

    @NonNull
    public static String getProgramName(Station station) {
        int id = station.getId();
        List<Schedule> schedule = STATION_SCHEDULE_MAP.get(id);
        if(schedule == null) {
            STATION_CURRENT_PROGRAM_MAP.put(id, "");
            return "";
        }
        else {
            Date dayDate = new DateTime(TimeUtils.getLocalTime(new Date(), station.getTimeZone())).toDate();
            for (Schedule sced : schedule) {
                Date startDate = TimeUtils.toDate(sced.getStartTime(), dayDate, false);
                Date endDate = TimeUtils.toDate(sced.getEndTime(), dayDate, true);
                // Both comparisons are strict, so a program whose start or end equals now exactly
                // is not matched. The first matching entry in list order wins.
                if (startDate.before(dayDate) && endDate.after(dayDate)) {
                    String pgmName = sced.getProgramSchedule().getTitle();
                    STATION_CURRENT_PROGRAM_MAP.put(id, pgmName);
                    return pgmName;
                }
            }
        }
        // Reached when no entry brackets now, so the stale name from an earlier lookup is
        // overwritten with "".
        STATION_CURRENT_PROGRAM_MAP.put(id, "");
        return "";
    }
}
