package com.calravel.service;

import com.calravel.rbm.data.ProgramSchedule;
import com.calravel.rbm.data.Schedule;
import com.calravel.rbm.data.Station;
import com.calravel.rbm.impl.TimeUtils;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The live schedule of a station (RBM schedules) and the program on air.
 * A day's schedule of a station is loaded once and kept.
 */
public class ProgramDataProvider {

    /**
     * Shared by every instance and never cleared. The key is "stationId/date", with the date taken
     * in station time.
     */
    private static final Map<String, List<Schedule>> SCHEDULES = new ConcurrentHashMap<>();

    private final StationsCacheService service;

    public ProgramDataProvider(StationsCacheService service) {
        this.service = service;
    }

    /** The schedule of the station on the day of {@code date} (station time), loaded once. */
    public List<Schedule> getProgramSchedule(Station station, Date date) {
        // The date is shifted into the station's time zone, so the day boundary is the station's
        // and not the device's.
        final Date day = TimeUtils.getLocalTime(date, station.getTimeZone());
        final String key = station.getId() + "/" + TimeUtils.getOnlyDate(day);
        List<Schedule> schedules = SCHEDULES.get(key);
        if (schedules == null) {
            schedules = getRemoteSchedules(station, day);
            // An empty answer isn't kept, so the next call asks the server again.
            if (!schedules.isEmpty()) SCHEDULES.put(key, schedules);
        }
        return schedules;
    }

    /** The program on air at {@code date}, or null. */
    public ProgramSchedule getProgram(Station station, Date date) {
        final Date day = TimeUtils.getLocalTime(date, station.getTimeZone());
        for (Schedule schedule : getProgramSchedule(station, date)) {
            final Date start = TimeUtils.toDate(schedule.getStartTime(), day, false);
            final Date end = TimeUtils.toDate(schedule.getEndTime(), day, true);
            // Start is inclusive and end exclusive, so a program ending as another starts never
            // matches at the boundary.
            if (!day.before(start) && day.before(end)) return schedule.getProgramSchedule();
        }
        return null;
    }

    /** The schedule of the station on a day, from the server. */
    public List<Schedule> getRemoteSchedules(Station station, Date day) {
        final List<Schedule> schedules = service.getRemoteStationsDAO().getLiveSchedule(station.getId(), day);
        // A null from the server becomes an empty list, so callers can loop without a check.
        return schedules != null ? schedules : Collections.<Schedule>emptyList();
    }
}
