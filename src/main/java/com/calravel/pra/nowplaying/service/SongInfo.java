/*
 * Mutable record of a song and the program it belongs to, filled through @Mappable fields that all
 * default to empty strings. Equality ignores case and compares only track, artist, program name
 * and program period, and the parts can also be compared separately.
 */
package com.calravel.pra.nowplaying.service;

import solvevia.common.Strings;

import com.annimon.stream.Objects;
import com.google.common.base.MoreObjects;
import com.calravel.pra.nowplaying.service.producers.scheduler.parsers.mapper.Mappable;

public class SongInfo {

	/**
	 * A shared, mutable instance with every field empty.
	 */
	public static SongInfo DUMMY = new SongInfo();

    public @Mappable String playDate = "";
    public @Mappable String startTime = "";
    public @Mappable String endTime = "";
    public @Mappable String artistName = "";
    public @Mappable String trackName = "";
    public @Mappable String trackNumber = "";
    public @Mappable String composerName = "";
    public @Mappable String collectionName = "";
    public @Mappable String conductor = "";
    public @Mappable String ensembles = "";
    public @Mappable("itunesURL") String itunesUrl = "";
    public @Mappable("amazonURL") String amazonUrl = "";
    public @Mappable("arkivURL") String arkivUrl = "";
    public @Mappable String copyright = "";
    public @Mappable String programName = "";
    public @Mappable String programPeriod = "";
    public @Mappable("thumbnailURL") String thumbnailUrl = "";


	public SongInfo() {
	}


	@SuppressWarnings("SimplifiableIfStatement")
	@Override
	public boolean equals(Object o) {
		// instanceof is also false for null, so null is never equal.
		if (!(o instanceof SongInfo)) {
			return false;
		}

		SongInfo that = (SongInfo) o;
		return equalsSongPart(that) && equalsProgramPart(that);
	}


	/**
	 * Lets callers tell a new track from a new program separately; compares case-insensitively.
	 */
	public boolean equalsSongPart(SongInfo that) {
		return Strings.equalsIgnoreCase(this.trackName, that.trackName) && Strings.equalsIgnoreCase(this.artistName, that.artistName);
	}


	public boolean equalsProgramPart(SongInfo that) {
		return Strings.equalsIgnoreCase(this.programName, that.programName) && Strings.equalsIgnoreCase(this.programPeriod, that.programPeriod);
	}


	@Override
	public int hashCode() {
		// Hashes the same four fields that equals compares.
		return Objects.hash(artistName,
								trackName,
								programName,
								programPeriod);
	}


	@Override
	public String toString() {
		// omitNullValues skips only fields set to null, so the empty-string defaults still appear.
		return MoreObjects.toStringHelper(this).omitNullValues().
				add("playDate", playDate).
				add("startTime", startTime).
				add("endTime", endTime).
				add("artistName", artistName).
				add("trackName", trackName).
				add("trackNumber", trackNumber).
				add("composerName", composerName).
				add("collectionName", collectionName).
				add("conductor", conductor).
				add("ensembles", ensembles).
				add("itunesUrl", itunesUrl).
				add("amazonUrl", amazonUrl).
				add("arkivUrl", arkivUrl).
				add("copyright", copyright).
				add("programName", programName).
				add("programPeriod", programPeriod).
				add("thumbnailUrl", thumbnailUrl).
				toString();
	}

}
