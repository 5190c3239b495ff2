/*
 * Holds one schedule slot parsed from a schedule element: station, start and end clock times as
 * text, and a nested ProgramSchedule. The day and programId fields have no XML annotation, so
 * parsing leaves them null and only their setters fill them. ComparatorByStartTime orders slots by
 * parsing their start times in a US 12-hour clock format with seconds.
 */
package com.calravel.rbm.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/** Schedule record loaded from backend. */
@Root(name = "schedule", strict = false)
public class Schedule {

    /**
     * These strings match the names of the stationId and day fields.
     */
    public static final String STATION_ID_FIELD_NAME = "stationId";
    public static final String DAY_FIELD_NAME = "day";

    @Element(name = "id", required = false)
    private int id;

    /**
     * Not mapped from XML, so it is null until setDay is called.
     */
    private Date day;

    @Element(name = "station-id", required = false)
    private int stationId;

    @Element(name = "start-clock-time", required = false)
    private String startTime;

    @Element(name = "end-clock-time", required = false)
    private String endTime;

    /**
     * Not mapped from XML. The nested program element goes to programSchedule instead.
     */
    private Integer programId;

    @Element(name = "program", required = false)
    private ProgramSchedule programSchedule;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Date getDay() {
        return day;
    }

    public void setDay(Date day) {
        this.day = day;
    }

    public int getStationId() {
        return stationId;
    }

    public void setStationId(int stationId) {
        this.stationId = stationId;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public Integer getProgramId() {
        return programId;
    }

    public void setProgramId(Integer programId) {
        this.programId = programId;
    }

    public ProgramSchedule getProgramSchedule() {
        return programSchedule;
    }

    public void setProgramSchedule(ProgramSchedule programSchedule) {
        this.programSchedule = programSchedule;
    }

    public static class ComparatorByStartTime implements Comparator<Schedule> {

        @Override
        public int compare(Schedule lhs, Schedule rhs) {
            // A fresh formatter per call means no SimpleDateFormat instance is shared between
            // calls. The parsed dates carry only a time of day, so "9:00:00 AM" sorts before
            // "1:00:00 PM".
            final SimpleDateFormat format = new SimpleDateFormat("h:mm:ss a", Locale.US);
            try {
                final Date lhsStartDate = format.parse(lhs.getStartTime());
                final Date rhsStartDate = format.parse(rhs.getStartTime());
                return lhsStartDate.compareTo(rhsStartDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return 0;
        }
    }
}
