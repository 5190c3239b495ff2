/*
 * Describes a program parsed by Simple XML from a program element, with unknown elements ignored
 * and every mapped element optional. It owns lists of audio insert times and segments that start
 * empty and are returned by reference, so callers that change them change the program. Several
 * getters substitute defaults for absent values: display order 100, popularity 0 and grouping
 * style SEPARATE. Two programs are equal when their titles match, whatever their ids. A program
 * counts as a show when it carries a non-empty show id.
 */
package com.calravel.rbm.data;

import com.calravel.commons.lang.LangUtils;
import com.calravel.rbm.RbmApi;
import com.calravel.rbm.impl.MediaTypeConverter;
import com.calravel.rbm.impl.ProgramGroupingStyleConverter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

/** 
 * - Segment grouping id.
 * - Operations to get segments.
 * - providing meta information about segments grouping.
 */
@Root(name = "program", strict = false)
public class Program implements Serializable{
	private static final long serialVersionUID = 2236845323569586520L;

	public static final String LAST_OPENED_FIELD_NAME = "lastOpened";

	public enum ProgramGroupingStyle {
		SEPARATE,
		DAY,
		WEEK,
		MONTH,
		YEAR
	}

	@Element(name = "id", required = false)
	private Integer id;

	@Element(name = "program-logo-header", required = false)
    private String programLogo;

	@ElementList(name = "audio-insert-times", required = false)
    private List<AudioInsertTime> audioInsertTimes = new ArrayList<AudioInsertTime>();

	@Element(name = "segment-grouping-style", required = false)
	@Convert(ProgramGroupingStyleConverter.class)
	private ProgramGroupingStyle groupingStyle;

	@Element(name = "title", required = false)
	private String title;

	@Element(name = "url", required = false)
	private String url;

	@Element(name = "mm-show-id", required = false)
	private String mShowId;

	@Element(name = "mm-slug", required = false)
	private String mSlug;

	@Element(name = "network", required = false)
	private Network network;

	@Element(name = "popularity-score", required = false)
	private Integer popularityScore;

	@Element(name = "media-type", required = false)
	@Convert(MediaTypeConverter.class)
	private RbmApi.MediaType mediaType;

	@Element(name = "cove-nola-root", required = false)
	private String coveNolaRoot = "";

	@Element(name = "cove-feed", required = false)
	private boolean coveFeed;

	@Element(name = "direct-feed",required = false)
	private boolean directFeed;

	@Element(name = "direct-feed-url",required = false)
	private String directFeedUrl;

	@Element(name = "display-order", required = false)
	private Integer displayOrder;

	@Element(name = "auto-segue", required = false)
	private boolean autoSegue;

	@Element(name = "bookmarkable", required = false)
	private boolean bookmarkable;

	@Element(name = "enabled", required = false)
	private boolean enabled;

	@ElementList(name = "segments", required = false)
	private List<Segment> segments = new ArrayList<Segment>();

	public Program() {
		super();
	}

	/**
	 * Sets only the title, which is the field equals compares.
	 */
	public Program(String programName) {
		this.title = programName;
	}

	/**
	 * Sets only the id. The title stays null, so toString returns null for such a program.
	 */
	public Program(Integer programId) {
		this.id = programId;
	}

	public Integer getDisplayOrder() {
		// An absent display order reads as 100. Any stored value, including 0, is returned
		// unchanged.
		return displayOrder != null ? displayOrder : 100;
	}

	public void setDisplayOrder(Integer displayOrder) {
		this.displayOrder = displayOrder;
	}

	public Integer getId() { return id; }

	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * Still read and written through its accessors, even though it is marked deprecated.
	 */
	@Deprecated
	public boolean isCoveFeed() {
		return coveFeed;
	}

	public void setCoveFeed(boolean coveFeed) {
		this.coveFeed = coveFeed;
	}

	public boolean isBookmarkable() {
		return bookmarkable;
	}

	public void setBookmarkable(boolean bookmarkable) {
		this.bookmarkable = bookmarkable;
	}

	public String getDirectFeedUrl() {
		return directFeedUrl;
	}

	public void setDirectFeedUrl(String directFeedUrl) {
		this.directFeedUrl = directFeedUrl;
	}

	public Integer getPopularityScore() {
		// An absent score reads as 0.
		return popularityScore != null ? popularityScore : 0;
	}

	public void setPopularityScore(Integer popularityScore) {
		this.popularityScore = popularityScore;
	}

	public RbmApi.MediaType getMediaType() {
		return mediaType;
	}

	public void setMediaType(RbmApi.MediaType mediaType) {
		this.mediaType = mediaType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isDirectFeed() {
		return directFeed;
	}

	public void setDirectFeed(boolean directFeed) {
		this.directFeed = directFeed;
	}

	public String getProgramLogo() {
		return programLogo;
	}

	public void setProgramLogo(String programLogo) {
		this.programLogo = programLogo;
	}

	public List<AudioInsertTime> getAudioInsertTimes() {
		// Returns the live list, not a copy.
		return audioInsertTimes;
	}

	/**
	 * Replaces the list outright, so a null argument makes the getter return null.
	 */
	public void setAudioInsertTimes(List<AudioInsertTime> audioInsertTimes) {
		this.audioInsertTimes = audioInsertTimes;
	}

	public Network getNetwork() {
		return network;
	}

	public void setNetwork(Network network) {
		this.network = network;
	}

	public List<Segment> getSegments() {
		// Returns the live list. With no setter, segments change only through this reference or
		// through parsing.
		return segments;
	}

	@Override
	public String toString() {
		return this.title;
	}

	public void setGroupingStyle(ProgramGroupingStyle style) {
		this.groupingStyle = style;
	}

	public ProgramGroupingStyle getGroupingStyle() {
		// An absent style reads as SEPARATE, so callers never receive null.
		return groupingStyle != null ? groupingStyle : ProgramGroupingStyle.SEPARATE;
	}

	@Override
	public boolean equals(Object o) { 
		// Only titles are compared, so two programs with different ids but the same title are
		// equal. Any other object falls back to Object.equals.
		if (o instanceof Program) 
			return LangUtils.equals(title, ((Program)o).title);
		return super.equals(o);
	}

	public String getCoveNolaRoot() {
		return coveNolaRoot;
	}

	public void setCoveNolaRoot(String coveNolaRoot) {
		this.coveNolaRoot = coveNolaRoot;
	}

	public boolean isAutoSegue() {
		return autoSegue;
	}

	public void setAutoSegue(boolean autoSegue) {
		this.autoSegue = autoSegue;
	}

	public String getShowId() { return mShowId; }

	public void setShowId(String showId) { mShowId = showId; }

	public String getSlug() { return mSlug; }

	public void setSlug(String slug) { mSlug = slug; }

	/**
	 * Depends solely on whether the show id is non-empty. The slug plays no part.
	 */
	public boolean isShow() { return LangUtils.isNotEmpty(mShowId); }

    /**
     * Reads false when the enabled element is absent, since the primitive defaults to false.
     */
    public boolean isEnabled() { return enabled; }
}
