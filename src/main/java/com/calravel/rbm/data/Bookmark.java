package com.calravel.rbm.data;

import java.io.Serializable;
import java.util.Date;

/**
 * A user's bookmark on the RBM server: a moment of a {@link Station}'s live stream, a {@link Segment} of a
 * {@link Program}, or a news item; the segment may be expected later.
 */
public class Bookmark implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * An Integer field stays null until set. manual and newBookmark read false until set.
	 */
	private Integer id;
	private boolean manual;
	private boolean newBookmark;
	private Integer rating;
	private Integer stationId;
	private Date time;
	/**
	 * Set when the segment is only expected later.
	 */
	private Date segmentExpectedAt;
	private Station station;
	private Program program;
	private Segment segment;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * A Boolean goes into a boolean field, so a null argument throws NullPointerException on
	 * unboxing.
	 */
	public void setManual(Boolean manual) {
		this.manual = manual;
	}

	/**
	 * The same unboxing rule applies as for setManual.
	 */
	public void setNewBookmark(Boolean newBookmark) {
		this.newBookmark = newBookmark;
	}

	public void setRating(Integer rating) {
		this.rating = rating;
	}

	public void setStationId(Integer stationId) {
		this.stationId = stationId;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public Date getSegmentExpectedAt() {
		return segmentExpectedAt;
	}

	public void setSegmentExpectedAt(Date segmentExpectedAt) {
		this.segmentExpectedAt = segmentExpectedAt;
	}

	public void setStation(Station station) {
		this.station = station;
	}

	public Program getProgram() {
		return program;
	}

	public void setProgram(Program program) {
		this.program = program;
	}

	public Segment getSegment() {
		return segment;
	}

	public void setSegment(Segment segment) {
		this.segment = segment;
	}
}
