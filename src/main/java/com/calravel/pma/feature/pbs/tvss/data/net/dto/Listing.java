/*
 * Holds one schedule entry: deserialized text fields, a four-digit start time, a length in
 * minutes, images and a resolved start DateTime. The program and image fields are transient, so
 * Java serialization drops them. The time helpers build the finish time from dateTime plus minutes
 * and test whether an instant falls in the half-open range from start to finish.
 */
package com.calravel.pma.feature.pbs.tvss.data.net.dto;

import com.calravel.rbm.data.Program;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.joda.time.DateTime;

public class Listing implements Serializable {
    @Nullable
    public String title;
    /**
     * Could be null, title should be used instead.
     */
    @Nullable
    public String episode_title;
    /**
     * can be null
     */
    @Nullable
    public String episode_description;
    /**
     * can be null
     */
    @Nullable
    public String description;
    /**
     * The start time of this program, in the form of 24 hour format ‘0100’
     */
    @Nullable
    public String start_time;
    @Nullable
    public List<Image> images;

    @Nullable
    public String nola_root;
    public int program_id;
    public int minutes;

    @Nullable
    public DateTime dateTime;

    /**
     * Transient, so after the listing is saved in a Bundle and restored this is back to null.
     */
    @Nullable
    transient Program program;

    @Nullable
    transient String image;

    public Listing() {

    }

    /**
     * Copies each image through Image's copy constructor and replaces a null list with an empty
     * one; program and image are left unset.
     */
    Listing(Listing listing) {
        this.title = listing.title;
        this.episode_title = listing.episode_title;
        this.episode_description = listing.episode_description;
        this.description = listing.description;
        this.start_time = listing.start_time;
        this.nola_root = listing.nola_root;
        this.program_id = listing.program_id;
        this.minutes = listing.minutes;
        this.images = listing.images != null ?
                listing.images.stream().map(Image::new).collect(Collectors.toList()) :
                Collections.emptyList();
        this.dateTime = listing.dateTime;
    }

    @Override
    public String toString() {
        return String.format("Listing{title='%s', start_time='%s', minutes=%d}",
                title, start_time, minutes);
    }

    /**
     * Reads the first two characters as hours and the rest as minutes, so "0130" gives 1*60+30 =
     * 90. A null or too short start_time throws.
     */
    public int getStartTimeMinutes() {
        return Integer.parseInt(start_time.substring(0, 2)) * 60 + Integer.parseInt(start_time.substring(2));
    }

    /**
     * Start is inclusive and finish exclusive, so with a 20:00 start and 30 minutes, 20:29 matches
     * but 20:30 does not. Needs dateTime set.
     */
    public boolean checkTime(DateTime dateTime) {
        DateTime start = this.dateTime;
        DateTime finish = this.getFinishTime();
        return start.compareTo(dateTime) <= 0 && dateTime.compareTo(finish) < 0;
    }

    public DateTime getFinishTime() {
        return dateTime.plusMinutes(minutes);
    }
}
