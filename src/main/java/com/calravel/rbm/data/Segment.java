/*
 * Holds one media segment, filled partly by Simple XML from a segment element and partly through
 * setters, and passed around as a Serializable value. Unknown XML elements are ignored and every
 * mapped element is optional, so an absent element leaves the Java default. Two converters turn
 * the air-date text into a Date and a Vimeo id into a player URL. The trimmed url and the extras
 * holder are computed on first access. ShortInfo is an immutable subset of segment values that can
 * append a fresh random query part to ad-server image URLs, while Parent and the two enums are
 * plain value types.
 */
package com.calravel.rbm.data;

import com.annimon.stream.Objects;
import com.google.common.base.CharMatcher;
import com.google.common.base.Joiner;
import com.calravel.commons.lang.LangUtils;
import com.calravel.commons.lang.Randoms;
import com.calravel.commons.serialization.SerializedName;
import com.calravel.player.SbtMediaItem;
import com.calravel.player.util.Vimeo;
import com.calravel.rbm.data.extra.ExtrasService;
import com.calravel.rbm.impl.TimeUtils;

import java.time.ZonedDateTime;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.annotation.Nullable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;
import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

@SuppressWarnings("unused")
@Root(name = "segment", strict = false)
public class Segment implements Serializable {

  public final static String PLAY_ICON_URL = "https://station.radiobookmark.com/OnDemandIcons/Video_Play_Overlay.png";
  static final String TAG = "Segment";
  private static final long serialVersionUID = -4805079786474446539L;
  /**
   * Insertion-ordered, so formatAuthors lists names in the order they were added, and a repeated
   * name is kept once.
   */
  private final LinkedHashSet<String> authors = new LinkedHashSet<>();
  /**
   * Filled through AirDateConverter: a missing element leaves null, while a present but unparsable
   * one becomes the epoch, new Date(0).
   */
  @Element(name = "air-date", required = false)
  @Convert(AirDateConverter.class)
  private Date airDate;
  @Element(name = "audio-url", required = false)
  private String audioUrl;
  private String category;
  /**
   * Transient like startDate, so Java serialization drops it and a deserialized segment reports
   * null until setEndDate is called again.
   */
  @Nullable
  private transient ZonedDateTime endDate;
  @Element(name = "expired", required = false)
  private boolean expired;
  @Nullable
  private ExtrasService.SegmentExtra extras;

  // from outer <item> tag
  private String feedUrl;

  @Element(name = "fingerprinting", required = false)
  private boolean fingerprinting;
  private String guid;
  @Element(name = "hidePlayer", required = false)
  private boolean hidePlayer;
  @Element(name = "id", required = false)
  private Integer id;
  @Nullable
  private String imageUrl;
  /**
   * Set by the first getUrl call; from then on getUrl returns the url field as stored, without
   * trimming again.
   */
  private boolean initedUrl;
  private boolean isNewsFeed;
  @Element(name = "length", required = false)
  private int length;
  private long mInternalId;
  @Nullable
  private String mPbsMmAssetId;
  @Nullable
  private String mPbsMmShowId;
  // TODO: move out of POJO
  private boolean mSelected;

  private DisplayMethod mDisplayMethod = DisplayMethod.UNSPECIFIED;
  private Navigation selectNavigation = Navigation.UNKNOWN;

  // from outer <item> tag
  private String onDemandSource;

  @Nullable
  @Element(name = "original-length", required = false)
  private Integer originalLength;

  @Element(name = "position", required = false)
  private int position;

  @Element(name = "program", required = false)
  private Program program;

  @Nullable
  private SbtMediaItem sbtMediaItem;

  private String segmentDescription;

  private String shortDescription;
  @Nullable
  private transient ZonedDateTime startDate;

  @Element(name = "title", required = false)
  private String title;
  @Element(name = "url", required = false)
  private String url;
  /**
   * The XML holds a Vimeo id under vimeoId, but VimeoIdToUrlConverter turns it into a player URL
   * during parsing, so this field holds a URL.
   */
  @Nullable
  @Element(name = "vimeoId", required = false)
  @Convert(VimeoIdToUrlConverter.class)
  private String videoUrl;
  public String baseUrl = "about:blank";

  @Nullable
  public String getImageUrl() {
    return imageUrl;
  }

  public void setImageUrl(String imageUrl) {
    this.imageUrl = imageUrl;
  }

  public String getSegmentDescription() {
    return segmentDescription;
  }

  public void setSegmentDescription(String segmentDescription) {
    this.segmentDescription = segmentDescription;
  }

  public String getShortDescription() {
    return shortDescription;
  }

  public void setShortDescription(String shortDescription) {
    this.shortDescription = shortDescription;
  }

  public Date getAirDate() {
    return airDate;
  }

  public void setAirDate(Date airDate) {
    this.airDate = airDate;
  }

  public String getAudioUrl() {
    return audioUrl;
  }

  public void setAudioUrl(String audioUrl) {
    this.audioUrl = audioUrl;
  }

  @Nullable
  public String getVideoUrl() {
    return videoUrl;
  }

  public void setVideoUrl(@Nullable String videoUrl) {
    this.videoUrl = videoUrl;
  }

  public boolean isExpired() {
    return expired;
  }

  public void setExpired(boolean expired) {
    this.expired = expired;
  }

  public boolean isHidePlayer() {
    return hidePlayer;
  }

  public void setHidePlayer(boolean hidePlayer) {
    this.hidePlayer = hidePlayer;
  }

  public boolean isFingerprinting() {
    return fingerprinting;
  }

  public void setFingerprinting(boolean fingerprinting) {
    this.fingerprinting = fingerprinting;
  }

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public int getLength() {
    return length;
  }

  public void setLength(int length) {
    this.length = length;
  }

  @Nullable
  public Integer getOriginalLength() {
    return originalLength;
  }

  public void setOriginalLength(@Nullable Integer originalLength) {
    this.originalLength = originalLength;
  }

  public int getPosition() {
    return position;
  }

  public void setPosition(int position) {
    this.position = position;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  @Nullable
  public String getUrl() {
    // Trims only on the first call and caches the trimmed text back into url.
    return initedUrl ? url : initUrl();
  }

  @Nullable
  private String initUrl() {
    initedUrl = true;
    if (url == null) {
      return null;
    } else {
      // Assigns and returns in one step, so the trimmed text replaces the field, e.g. "  abc "
      // becomes "abc"; CharMatcher.whitespace() strips Unicode whitespace from both ends.
      return url = CharMatcher.whitespace().trimFrom(url);
    }
  }

  /**
   * Does not reset initedUrl, so a value set after the first getUrl call is returned untrimmed.
   */
  public void setUrl(String url) {
    this.url = url;
  }

  public Program getProgram() {
    return program;
  }

  public void setProgram(Program program) {
    this.program = program;
  }

  public String getGuid() {
    return guid;
  }

  public void setGuid(String guid) {
    this.guid = guid;
  }

  public boolean isNewsFeed() {
    return isNewsFeed;
  }

  public void setNewsFeed(boolean newsFeed) {
    isNewsFeed = newsFeed;
  }

  /**
   * Returns the backing set itself, so a caller that adds or removes entries changes this segment
   * and its equals and hashCode result.
   */
  public Set<String> getAuthors() {
    return authors;
  }

  /**
   * A null author is stored and later makes formatAuthors throw, since Guava's Joiner rejects null
   * elements.
   */
  public void addAuthor(String author) {
    authors.add(author);
  }

  public DisplayMethod getDisplayMethod() {
    return mDisplayMethod;
  }

  public void setDisplayMethod(DisplayMethod mDisplayMethod) {
    this.mDisplayMethod = mDisplayMethod;
  }

  public Navigation getSelectNavigation() {
    return selectNavigation;
  }

  public void setSelectNavigation(Navigation selectNavigation) {
    this.selectNavigation = selectNavigation;
  }

  public String getOnDemandSource() {
    return onDemandSource;
  }

  public void setOnDemandSource(String onDemandSource) {
    this.onDemandSource = onDemandSource;
  }

  public String getFeedUrl() {
    return feedUrl;
  }

  public void setFeedUrl(String feedUrl) {
    this.feedUrl = feedUrl;
  }

  public String getCategory() {
    return category;
  }

  public void setCategory(String category) {
    this.category = category;
  }

  @Nullable
  public String getPbsMmShowId() {
    return mPbsMmShowId;
  }

  public void setPbsMmShowId(@Nullable String pbsMmShowId) {
    mPbsMmShowId = pbsMmShowId;
  }

  @Nullable
  public String getPbsMmAssetId() {
    return mPbsMmAssetId;
  }

  public void setPbsMmAssetId(@Nullable String pbsMmAssetId) {
    mPbsMmAssetId = pbsMmAssetId;
  }

  public boolean isSelected() {
    return mSelected;
  }

  public void setSelected(boolean selected) {
    mSelected = selected;
  }

  public long getInternalId() {
    return mInternalId;
  }

  public void setInternalId(long internalId) {
    mInternalId = internalId;
  }

  /**
   * Returns the title alone, which may be null.
   */
  @Override
  public String toString() {
    return title;
  }

  @Nullable
  public ZonedDateTime getStartDate() {
    return startDate;
  }

  public void setStartDate(@Nullable ZonedDateTime startDate) {
    this.startDate = startDate;
  }

  @Nullable
  public ZonedDateTime getEndDate() {
    return endDate;
  }

  public void setEndDate(@Nullable ZonedDateTime endDate) {
    this.endDate = endDate;
  }

  public boolean hasAudio() {
    return LangUtils.isNotEmpty(audioUrl);
  }

  public boolean hasVideo() {
    return LangUtils.isNotEmpty(videoUrl);
  }

  /**
   * Case-insensitive and null-safe, because the literal is the receiver of equalsIgnoreCase.
   */
  public boolean isRBMOnDemandLastEpisode() {
    return "RBMOnDemandLastEpisode".equalsIgnoreCase(onDemandSource);
  }

  /**
   * Joins in insertion order, e.g. authors A then B give "A, B"; an empty set gives an empty
   * string.
   */
  public String formatAuthors() {
    return Joiner.on(", ").join(authors);
  }

  /**
   * Creates the holder on the first call and keeps it, so this never returns null, while the field
   * stays null until then; extras is not part of equals or hashCode.
   */
  public ExtrasService.SegmentExtra extras() {
    return extras == null ? (extras = new ExtrasService.SegmentExtra()) : extras;
  }

  @Nullable
  public SbtMediaItem getSbtMediaItem() {
    return sbtMediaItem;
  }

  public void setSbtMediaItem(SbtMediaItem sbtMediaItem) {
    this.sbtMediaItem = sbtMediaItem;
  }

  /**
   * Compares the XML-bound and setter-filled fields, including the selection flag and baseUrl, but
   * not extras, sbtMediaItem, startDate, endDate, mInternalId or initedUrl. url is compared as
   * stored, so a segment trimmed by getUrl can differ from an untouched copy with the same padded
   * url.
   */
  @Override
  public boolean equals(@Nullable Object o) {
    //@formatter:off
    if (this == o) return true;

    if (o == null || getClass() != o.getClass()) return false;

    Segment segment = (Segment) o;

    return expired == segment.expired
           && fingerprinting == segment.fingerprinting
           && hidePlayer == segment.hidePlayer
           && length == segment.length
           && Objects.equals(originalLength, segment.originalLength)
           && position == segment.position
           && isNewsFeed == segment.isNewsFeed
           && mSelected == segment.mSelected
           && Objects.equals(id, segment.id)
           && Objects.equals(title, segment.title)
           && Objects.equals(airDate, segment.airDate)
           && Objects.equals(audioUrl, segment.audioUrl)
           && Objects.equals(url, segment.url)
           && Objects.equals(program, segment.program)
           && Objects.equals(segmentDescription, segment.segmentDescription)
           && Objects.equals(shortDescription, segment.shortDescription)
           && Objects.equals(imageUrl, segment.imageUrl)
           && Objects.equals(guid, segment.guid)
           && Objects.equals(videoUrl, segment.videoUrl)
           && Objects.equals(authors, segment.authors)
           && mDisplayMethod == segment.mDisplayMethod
           && Objects.equals(selectNavigation, segment.selectNavigation)
           && Objects.equals(onDemandSource, segment.onDemandSource)
           && Objects.equals(feedUrl, segment.feedUrl)
           && Objects.equals(category, segment.category)
           && Objects.equals(mPbsMmShowId, segment.mPbsMmShowId)
           && Objects.equals(mPbsMmAssetId, segment.mPbsMmAssetId)
           && Objects.equals(baseUrl, segment.baseUrl);
    //@formatter:on
  }

  /**
   * Hashes the same 28 fields that equals compares, keeping the two consistent; because mSelected
   * is included, changing the selection while the segment is in a hash-based collection changes
   * its hash.
   */
  @Override
  public int hashCode() {
    //@formatter:off
    return Objects.hash(id,
                        title,
                        airDate,
                        audioUrl,
                        expired,
                        fingerprinting,
                        hidePlayer,
                        length,
                        originalLength,
                        position,
                        url,
                        program,
                        segmentDescription,
                        shortDescription,
                        imageUrl,
                        guid,
                        isNewsFeed,
                        videoUrl,
                        authors,
                        mDisplayMethod,
                        selectNavigation,
                        onDemandSource,
                        feedUrl,
                        category,
                        mPbsMmShowId,
                        mPbsMmAssetId,
                        mSelected,
                        baseUrl);
    //@formatter:on
  }

  /**
   * Each SerializedName gives the external name that a constant maps to.
   */
  public enum DisplayMethod {
    // direct link to live stream from Live Tab
    @SerializedName("InAppLink")
    IN_APP_LINK,
    // internal links from other tabs
    @SerializedName("InAppDescription")
    IN_APP_DESCRIPTION,
    // links with call to action / content registration  in /OnDemand tab
    @SerializedName("InBrowserLink")
    IN_BROWSER_LINK,
    // links in News tab
    @SerializedName("InNewsRiverLink") IN_NEWS_RIVER_LINK,
    /**
     * Has no external name and is the initial value of mDisplayMethod.
     */
    UNSPECIFIED
  }

  @SuppressWarnings("JavadocReference")
  public enum Navigation {
    @SerializedName("Live")
    LIVE_SCREEN,
    @SerializedName("News")
    NEWS_SCREEN,
    // RECORDED TAB
    @SerializedName("OnDemand")
    ONDEMAND_SCREEN,
    @Deprecated
    @SerializedName("MemberBenefits")
    MEMBER_BENEFITS_SCREEN,
    // FAVORITES
    @SerializedName("Bookmark")
    BOOKMARKS_SCREEN,
    @SerializedName("Search")
    SEARCH_SCREEN,
    @SerializedName("Stations")
    STATIONS_SCREEN,
    @SerializedName("Alarm")
    ALARM_SCREEN,
    @SerializedName("SleepTimer")
    SLEEP_TIMER_SCREEN,
    @SerializedName("HelpAndSupport")
    HELP_AND_SUPPORT_SCREEN,
    @SerializedName("AuthorizedLogin")
    AUTHORIZED_LOGIN,
    @SerializedName("AllegianceAuthorizedLogin") ALLEGIANCE_AUTHORIZED_LOGIN,
    @SerializedName("VoiceRecording")
    VOICE_RECORDING,
    @SerializedName("Donation")
    DONATION,
    /**
     * Has no external name and is the initial value of selectNavigation.
     */
    UNKNOWN
  }

  /**
   * Immutable holder; only type, apiLink and htmlLink are marked nullable, and the constructor
   * stores its arguments without checks.
   */
  public static class Parent {

    @Nullable
    public final String type;
    public final long id;
    public final String title;
    @Nullable
    public final String apiLink;
    @Nullable
    public final String htmlLink;
    public Parent(String type, long id, String title, String apiLink, String htmlLink) {
      this.type = type;
      this.id = id;
      this.title = title;
      this.apiLink = apiLink;
      this.htmlLink = htmlLink;
    }
  }

  public static class ShortInfo {

    /**
     * Shared across all instances; each call to generateNextDfpUid takes the next value from it.
     */
    private final static Randoms.RndSeq<String> UID_RND = Randoms.onAlphabet("0123456789", 9);

    public final long internalId;
    @Nullable
    public final String title;
    @Nullable
    private final String imageUrl;
    public final boolean hasAudio;
    public final boolean hasVideo;
    @Nullable
    public final String category;
    public final boolean selected;
    @Nullable
    private final String summary;
    @Nullable
    private final ZonedDateTime startDate;
    @Nullable
    private final ZonedDateTime endDate;
    /**
     * Decided once from the raw imageUrl in the constructor, and controls whether getImageUrl and
     * getSummary append the suffix.
     */
    private final boolean dfp;
    /**
     * Null until generateNextDfpUid runs, so a dfp instance read before that gets the text null
     * appended, because string concatenation renders a null reference that way.
     */
    private String dfpUidUrlPart;

    public ShortInfo(long internalId,
                     @Nullable String title,
                     @Nullable String imageUrl,
                     boolean hasAudio,
                     boolean hasVideo,
                     @Nullable String category,
                     boolean selected,
                     @Nullable String summary,
                     @Nullable ZonedDateTime startDate,
                     @Nullable ZonedDateTime endDate) {
      this.internalId = internalId;
      this.title = title;
      this.imageUrl = imageUrl;
      this.hasAudio = hasAudio;
      this.hasVideo = hasVideo;
      this.category = category;
      this.selected = selected;
      this.summary = summary;
      this.startDate = startDate;
      this.endDate = endDate;
      dfp = isDfpUrl(imageUrl);
    }

    /**
     * For ad URLs each call replaces the suffix with a new one, so callers invoke it whenever a
     * new ad request is needed; for other URLs it does nothing.
     */
    public void generateNextDfpUid() {
      if (dfp) {
        updateAndGetDfpUidUrlPart();
      }
    }

    @Nullable
    public String getImageUrl() {
      // For an ad URL u and stored suffix s, returns u followed by s; any other URL comes back
      // unchanged.
      return dfp ? imageUrl + dfpUidUrlPart : imageUrl;
    }

    @Nullable
    public String getSummary() {
      // Gets the same suffix whenever the image URL is an ad URL, whatever the summary holds; a
      // null summary then yields text starting with null.
      return dfp ? summary + dfpUidUrlPart : summary;
    }

    @Nullable
    public ZonedDateTime getStartDate() {
      return startDate;
    }

    @Nullable
    public ZonedDateTime getEndDate() {
      return endDate;
    }

    private static boolean isDfpUrl(@Nullable String url) {
      // The non-empty check also rules out null before the substring test, which matches anywhere
      // in the URL.
      return LangUtils.isNotEmpty(url) && url.contains("pubads.g.doubleclick.net/gampad");
    }

    private String updateAndGetDfpUidUrlPart() {
      // Stores and returns "&c=" followed by the next UID_RND value.
      return dfpUidUrlPart = "&c=" + UID_RND.next();
    }
  }

  /**
   * Used only for reading: it maps the vimeoId element's text to a player URL.
   */
  static public class VimeoIdToUrlConverter implements Converter<String> {

    @Override
    public String read(InputNode node) throws Exception {
      return Vimeo.makeVimeoPlayerUrl(node.getValue());
    }

    @Override
    public void write(OutputNode node, String value) {
      // Writing is not supported, so serializing a Segment to XML fails when it reaches this
      // field.
      throw new UnsupportedOperationException();
    }
  }

  public static class AirDateConverter implements Converter<Date> {

    /**
     * Never returns null: a ParseException or any other exception, such as a null node value, is
     * printed and replaced by new Date(0).
     */
    @Override
    public Date read(InputNode node) {
      try {
        final String value = node.getValue();
        // Parses with the format that TimeUtils.getAirDateFormat returns.
        return TimeUtils.getAirDateFormat().parse(value);
      } catch (ParseException e) {
        e.printStackTrace();
      } catch (Exception e) {
        e.printStackTrace();
      }
      return new Date(0);
    }

    @Override
    public void write(OutputNode node, Date value) {
      // Writes Date.toString in upper case; value must be non-null, or toString throws.
      node.setValue(value.toString().toUpperCase());
    }
  }

}
