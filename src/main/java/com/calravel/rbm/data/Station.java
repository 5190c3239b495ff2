/*
 * Simple-xml mapping of a station element; strict is off, so unknown elements are skipped, and
 * every element is optional, so a missing element leaves the field's initial value (0, false,
 * null, an empty list or the default given). Several getters derive their values: the display
 * name, large logo and active header logo fall back to other fields, and the default stream,
 * news-rivers and grid-schedule layouts, underwritings and the authenticated-live flag are found
 * by scanning the lists. Equality and hashing use only the numeric id.
 */
package com.calravel.rbm.data;

import com.google.common.base.Strings;
import com.calravel.commons.lang.LangUtils;
import com.calravel.rbm.impl.NpDataFormatConverter;
import com.calravel.rbm.impl.StationOrderConverter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

/**
 * A station of the RBM station group: its identity, streams, logos, {@link StationLayout}s,
 * {@link Underwriting}s, news feeds, live schedule and now-playing sources, and contacts.
 */
@Root(name = "station", strict = false)
public class Station implements Serializable {

	/**
	 * A fixed value; changing it makes previously serialized stations unreadable.
	 */
	private static final long serialVersionUID = -4327361129052441879L;

	/**
	 * The value of the schedule-live and on-demand sources when the XML omits them.
	 */
	public static final String SOURCE_NONE = "None";

	/** Orders stations by the name they are shown with. */
	public static class ByDisplayNameComparator implements Comparator<Station>, Serializable {
		private static final long serialVersionUID = 1L;

		@Override
		public int compare(Station lhs, Station rhs) {
			// Names compare case-insensitively, with null treated as empty, so a station without a
			// name sorts before every named one; "kabc" and "KABC" tie here.
			final int byName = Strings.nullToEmpty(lhs.getDisplayName()).compareToIgnoreCase(Strings.nullToEmpty(rhs.getDisplayName()));
			// Ties go to the ids, so stations with the same shown name still get a definite order,
			// matching equals, which also uses the id.
			return byName != 0 ? byName : LangUtils.compare(lhs.getId(), rhs.getId());
		}
	}

	/**
	 * A primitive: a station without an id element gets 0, and equals then treats every such
	 * station as the same.
	 */
	@Element(name = "id", required = false)
	private int id;

	@Element(name = "name", required = false)
	private String name;

	@Element(name = "display-name", required = false)
	private String displayName;

	@Element(name = "callsign", required = false)
	private String callsign;

	@Element(name = "band", required = false)
	private String band;

	@Element(name = "frequency", required = false)
	private String frequency;

	@Element(name = "tagline", required = false)
	private String tagline;

	@Element(name = "station-format", required = false)
	private String format;

	@Element(name = "station-group", required = false)
	private String group;

	/**
	 * Parsed by StationOrderConverter instead of simple-xml's default number parsing; boxed so a
	 * missing order stays null.
	 */
	@Element(name = "station-group-order", required = false)
	@Convert(StationOrderConverter.class)
	private Integer stationGroupOrder;

	@Element(name = "station-channel-order", required = false)
	private String stationChannelOrder;

	@Element(name = "city", required = false)
	private String city;

	@Element(name = "state", required = false)
	private String state;

	@Element(name = "zip", required = false)
	private String zip;

	@Element(name = "url", required = false)
	private String url;

	@Element(name = "renewal-url", required = false)
	private String renewalUrl;

	@Element(name = "time-zone", required = false)
	private String timeZone;

	/**
	 * Boxed so a missing offset is null instead of 0.
	 */
	@Element(name = "time-zone-offset", required = false)
	private Integer timeZoneOffset;

	@Element(name = "logo-url", required = false)
	private String logoUrl;

	@Element(name = "large-logo-url", required = false)
	private String largeLogoUrl;

	@Element(name = "logo-header", required = false)
	private String headerLogoUrl;

	@Element(name = "active-logo-header", required = false)
	private String activeHeaderLogoUrl;

	@Element(name = "channel-logo", required = false)
	private String channelLogo;

	@Element(name = "channel-active-logo", required = false)
	private String channelActiveLogo;

	@Element(name = "channel-inactive-logo", required = false)
	private String channelInactiveLogo;

	@Element(name = "logo-chromecast-url", required = false)
	private String logoChromecastUrl;

	@Element(name = "local-content-program-id", required = false)
	private String localContentProgramId;

	/**
	 * A missing element reads as false; hasAuthenticatedLiveContent also looks at the stream
	 * codecs.
	 */
	@Element(name = "authenticated-live-content", required = false)
	private boolean authenticatedLiveContent;

	@Element(name = "display-live-stream-content", required = false)
	private boolean displayLiveStreamContent;

	/**
	 * NONE is kept when the element is missing; the getter also maps a null here to NONE.
	 */
	@Element(name = "display-live-stream-format", required = false)
	@Convert(NpDataFormatConverter.class)
	private NpDataFormat displayLiveStreamFormat = NpDataFormat.NONE;

	@Element(name = "display-live-stream-url", required = false)
	private String displayLiveStreamUrl;

	@Element(name = "display-live-stream-mapping", required = false)
	private String displayLiveStreamMapping;

	@Element(name = "schedule-live-source", required = false)
	private String scheduleLiveSource = SOURCE_NONE;

	@Element(name = "on-demand-source", required = false)
	private String onDemandSource = SOURCE_NONE;

	/**
	 * Given in seconds; getRefreshUnderwritingDelayMillis converts it.
	 */
	@Element(name = "refresh-underwriting-delay", required = false)
	private int refreshUnderwritingDelay;

	@Element(name = "news-feeds-segments-to-display", required = false)
	private int newsFeedsSegmentsToDisplay;

	@Element(name = "donation-phone", required = false)
	private String donationPhone;

	@Element(name = "donation-sms", required = false)
	private String smsDonationNumber;

	@Element(name = "donation-sms-text", required = false)
	private String smsDonationText;

	@Element(name = "donation-sms-message", required = false)
	private String smsDonationMessage;

	@Element(name = "feedback-email", required = false)
	private String feedbackEmail;

	@Element(name = "feedback-email-subject", required = false)
	private String feedbackEmailSubject;

	@Element(name = "feedback-phone", required = false)
	private String feedbackPhone;

	@Element(name = "facebook-account", required = false)
	private String facebookAccount;

	@Element(name = "twitter-account", required = false)
	private String twitterAccount;

	/**
	 * The lists start empty, so each getter and scan below works on a station whose XML has none
	 * of them.
	 */
	@ElementList(name = "streams", entry = "stream", required = false)
	private List<Stream> streams = new ArrayList<>();

	@ElementList(name = "station-layouts", entry = "station-layout", required = false)
	private List<StationLayout> stationLayouts = new ArrayList<>();

	@ElementList(name = "underwritings", entry = "underwriting", required = false)
	private List<Underwriting> underwritings = new ArrayList<>();

	@ElementList(name = "station-news-feeds", entry = "station-news-feed", required = false)
	private List<NewsFeed> newsFeeds = new ArrayList<>();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayName() {
		// An empty or missing display name falls back to name, which may itself be null.
		return LangUtils.isNotEmpty(displayName) ? displayName : name;
	}

	public String getCallsign() {
		return callsign;
	}

	public void setCallsign(String callsign) {
		this.callsign = callsign;
	}

	public void setBand(String band) {
		this.band = band;
	}

	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}

	public String getTagline() {
		return tagline;
	}

	public void setTagline(String tagline) {
		this.tagline = tagline;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public Integer getStationGroupOrder() {
		return stationGroupOrder;
	}

	public String getStationChannelOrder() {
		return stationChannelOrder;
	}

	public String getState() {
		return state;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getRenewalUrl() {
		return renewalUrl;
	}

	public void setRenewalUrl(String renewalUrl) {
		this.renewalUrl = renewalUrl;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public Integer getTimeZoneOffset() {
		return timeZoneOffset;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public void setLargeLogoUrl(String largeLogoUrl) {
		this.largeLogoUrl = largeLogoUrl;
	}

	/** The large logo, or the logo when the station has no large one. */
	public String getFullLargeLogoUrl() {
		// Null when both fields are empty or missing.
		return LangUtils.isNotEmpty(largeLogoUrl) ? largeLogoUrl : logoUrl;
	}

	public String getHeaderLogoUrl() {
		return headerLogoUrl;
	}

	/** The header logo of the selected tab, or the header logo when there is none. */
	public String getActiveHeaderLogoUrl() {
		return LangUtils.isNotEmpty(activeHeaderLogoUrl) ? activeHeaderLogoUrl : headerLogoUrl;
	}

	public String getChannelLogo() {
		return channelLogo;
	}

	public String getChannelActiveLogo() {
		return channelActiveLogo;
	}

	public String getChannelInactiveLogo() {
		return channelInactiveLogo;
	}

	public String getLogoChromecastUrl() {
		return logoChromecastUrl;
	}

	public void setLocalContentProgramId(String localContentProgramId) {
		this.localContentProgramId = localContentProgramId;
	}

	public boolean isAuthenticatedLiveContent() {
		return authenticatedLiveContent;
	}

	/** The live content needs a member login: the station says so, or one of its streams is authenticated. */
	public boolean hasAuthenticatedLiveContent() {
		// The station flag answers first; otherwise the streams are scanned, and a station with no
		// streams returns false.
		if (authenticatedLiveContent) return true;
		for (Stream stream : streams) {
			if (stream.getCodec() == Codec.AUTHENTICATED_MP3 || stream.getCodec() == Codec.AUTHENTICATED_AAC) return true;
		}
		return false;
	}

	public boolean isDisplayLiveStreamContent() {
		return displayLiveStreamContent;
	}

	public NpDataFormat getDisplayLiveStreamFormat() {
		// Callers always get a format, never null.
		return displayLiveStreamFormat != null ? displayLiveStreamFormat : NpDataFormat.NONE;
	}

	public String getDisplayLiveStreamUrl() {
		return displayLiveStreamUrl;
	}

	public String getDisplayLiveStreamMapping() {
		return displayLiveStreamMapping;
	}

	public String getScheduleLiveSource() {
		return scheduleLiveSource;
	}

	public String getOnDemandSource() {
		return onDemandSource;
	}

	public boolean isPbsOnDemand() {
		// Null-safe, and case-insensitive through toUpperCase, so "pbs-video" matches as well.
		return onDemandSource != null && onDemandSource.toUpperCase().startsWith("PBS");
	}

	/** The delay between two refreshes of the underwriting banners (given in seconds). */
	public long getRefreshUnderwritingDelayMillis() {
		// The 1000L makes the product a long, e.g. 30 becomes 30 000 ms; a missing element gives
		// 0.
		return refreshUnderwritingDelay * 1000L;
	}

	/**
	 * Boxed from the primitive field, so this is 0, never null, when the element is missing.
	 */
	public Integer getNewsFeedsSegmentsToDisplay() {
		return newsFeedsSegmentsToDisplay;
	}

	public String getDonationPhone() {
		return donationPhone;
	}

	public String getSmsDonationNumber() {
		return smsDonationNumber;
	}

	public String getSmsDonationText() {
		return smsDonationText;
	}

	public String getSmsDonationMessage() {
		return smsDonationMessage;
	}

	public String getFeedbackEmail() {
		return feedbackEmail;
	}

	public String getFeedbackEmailSubject() {
		return feedbackEmailSubject;
	}

	public String getFeedbackPhone() {
		return feedbackPhone;
	}

	public String getFacebookAccount() {
		return facebookAccount;
	}

	public String getTwitterAccount() {
		return twitterAccount;
	}

	public List<Stream> getStreams() {
		return streams;
	}

	/** The stream marked as default, else the first one; null when the station has no stream. */
	public Stream getDefaultStream() {
		// When several streams are marked as default, the first in list order wins.
		for (Stream stream : streams) {
			if (stream.isDefaultStream()) return stream;
		}
		// With streams [A, B] and neither marked as default, A is returned.
		return streams.isEmpty() ? null : streams.get(0);
	}

	public List<StationLayout> getStationLayouts() {
		return stationLayouts;
	}

	public boolean containsNewsRivers() {
		return findNewsRivers() != null;
	}

	/**
	 * Returns the first layout that reports itself as news rivers, or null; containsNewsRivers is
	 * only a null check on this.
	 */
	public StationLayout findNewsRivers() {
		for (StationLayout layout : stationLayouts) {
			if (layout.isNewsRivers()) return layout;
		}
		return null;
	}

	public boolean containsGridSchedule() {
		return findGridSchedule() != null;
	}

	/**
	 * Same scan as findNewsRivers, for the grid-schedule layout.
	 */
	public StationLayout findGridSchedule() {
		for (StationLayout layout : stationLayouts) {
			if (layout.isGridSchedule()) return layout;
		}
		return null;
	}

	public List<Underwriting> getUnderwritings() {
		return underwritings;
	}

	/**
	 * A linear search that returns the first match or null; an id of 0 may match an underwriting
	 * whose own id was missing.
	 */
	public Underwriting findUnderwritingById(int underwritingId) {
		for (Underwriting underwriting : underwritings) {
			if (underwriting.getUnderwritingId() == underwritingId) return underwriting;
		}
		return null;
	}

	public List<NewsFeed> getNewsFeeds() {
		return newsFeeds;
	}

	@Override
	public boolean equals(Object o) {
		// Only the id counts: two stations with the same id are equal even when their other data
		// differs.
		return o instanceof Station && ((Station) o).id == id;
	}

	@Override
	public int hashCode() {
		// The id itself serves as the hash, consistent with equals.
		return id;
	}

	@Override
	public String toString() {
		// Returns the raw name, not the display name, and may be null.
		return name;
	}
}
