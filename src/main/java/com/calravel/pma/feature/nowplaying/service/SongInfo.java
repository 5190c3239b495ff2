/*
 * Carries one now-playing entry as public string fields that all start empty, each tagged
 * @Mappable, with a few tags giving a key spelled differently from the field name. Two instances
 * count as equal when track, artist, program name and program period match through
 * Strings.equalsIgnoreCase; dates, times, links and the other fields play no part in equality.
 */
package com.calravel.pma.feature.nowplaying.service;

import androidx.annotation.NonNull;

import com.annimon.stream.Objects;
import com.google.common.base.MoreObjects;
import com.calravel.commons.lang.Strings;
import com.calravel.pma.feature.nowplaying.service.producers.scheduler.parsers.mapper.Mappable;

@SuppressWarnings("FieldCanBeLocal")
public class SongInfo {
    /**
     * Shared instance with every field left at its empty default.
     */
    public static SongInfo DUMMY = new SongInfo();

    @Mappable
    public String playDate = "";

    @Mappable
    public String startTime = "";

    @Mappable
    public String endTime = "";

    @Mappable
    public String artistName = "";

    @Mappable
    public String trackName = "";

    @Mappable
    public String trackNumber = "";

    @Mappable
    public String composerName = "";

    @Mappable
    public String collectionName = "";

    @Mappable
    public String conductor = "";

    @Mappable
    public String ensembles = "";

    /**
     * The annotation value gives a key spelled apart from the field name, here with URL in
     * capitals.
     */
    @Mappable(value = "itunesURL")
    public String itunesUrl = "";

    @Mappable(value = "amazonURL")
    public String amazonUrl = "";

    @Mappable(value = "arkivURL")
    public String arkivUrl = "";

    @Mappable
    public String copyright = "";

    @Mappable
    public String programName = "";

    @Mappable
    public String programPeriod = "";

    @Mappable(value = "thumbnailURL")
    public String thumbnailUrl = "";

    @Override
    public boolean equals(Object obj) {
        // A null argument also returns false here, since instanceof is false for null.
        if (!(obj instanceof SongInfo)) {
            return false;
        }

        SongInfo that = (SongInfo) obj;

        // Example: two entries with the same track and artist but different startTime and playDate
        // are equal, while a different programPeriod alone makes them unequal.
        return equalsSongPart(that) && equalsProgramPart(that);
    }

    /**
     * Only trackName and artistName are compared, and that must not be null because its fields are
     * read directly.
     */
    public boolean equalsSongPart(SongInfo that) {
        return Strings.equalsIgnoreCase(this.trackName, that.trackName)
                && Strings.equalsIgnoreCase(this.artistName, that.artistName);
    }

    public boolean equalsProgramPart(SongInfo that) {
        return Strings.equalsIgnoreCase(this.programName, that.programName)
                && Strings.equalsIgnoreCase(this.programPeriod, that.programPeriod);
    }

    @Override
    public int hashCode() {
        return Objects.hash(artistName, trackName, programName, programPeriod);
    }

    @NonNull
    @Override
    public String toString() {
        // omitNullValues skips any field set to null, while fields still at their default empty
        // string are printed.
        return MoreObjects.toStringHelper(this)
                .omitNullValues()
                .add("playDate", playDate)
                .add("startTime", startTime)
                .add("endTime", endTime)
                .add("artistName", artistName)
                .add("trackName", trackName)
                .add("trackNumber", trackNumber)
                .add("composerName", composerName)
                .add("collectionName", collectionName)
                .add("conductor", conductor)
                .add("ensembles", ensembles)
                .add("itunesUrl", itunesUrl)
                .add("amazonUrl", amazonUrl)
                .add("arkivUrl", arkivUrl)
                .add("copyright", copyright)
                .add("programName", programName)
                .add("programPeriod", programPeriod)
                .add("thumbnailUrl", thumbnailUrl)
                .toString();
    }
}
