/*
 * Holds one schedule entry, whose start is kept both as a text clock time and as a DateTime, and
 * tests whether an instant falls within its run.
 */
package com.calravel.pra.pbs.schedule.model;

import com.calravel.model.rbm.data.Program;

import java.io.Serializable;

import org.joda.time.DateTime;

public class Listing implements Serializable {

    public Program program;
    public String start_time;
    public int minutes;
    public String description;
    public String nola_root;
    public int program_id;
    public String title;
    public String episode_description;

    public DateTime dateTime;

    @Override
    public String toString() {
        return String.format("Listing{title='%s', start_time='%s', minutes=%d}",
                             title, start_time, minutes);
    }

    /**
     * Reads the first two characters as hours and the rest as minutes, so "1430" gives 14*60+30 =
     * 870.
     */
    public int getStartTimeMinutes() {
        int hour = Integer.parseInt(start_time.substring(0, 2));
        int minutes = Integer.parseInt(start_time.substring(2));
        return hour * 60 + minutes;
    }

    public boolean checkTime(DateTime dateTime) {
        DateTime startTime = this.dateTime;
        DateTime finishTime = getFinishTime();
        // Start is inclusive and finish exclusive, so an instant equal to the finish time does not
        // match.
        return startTime.compareTo(dateTime) <= 0 && dateTime.compareTo(finishTime) < 0;
    }

    public DateTime getFinishTime() {
        return dateTime.plusMinutes(minutes);
    }

}
