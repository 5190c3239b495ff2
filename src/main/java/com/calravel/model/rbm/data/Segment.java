/*
 * Holds one playable or linkable content item read from a segment XML element through Simple XML
 * annotations, plus fields that other code fills only through setters. The nested ShortInfo is a
 * small immutable view for list display; for ad-server image URLs it appends a random query suffix
 * that changes each time generateNextDfpUid is called. DisplayMethod maps case-insensitive strings
 * to how the item is opened, and AirDateConverter turns the air-date text into a Date. Derived
 * checks such as hasAudio, hasVideo and getUrl work from the stored fields, and equals and
 * hashCode compare nearly all of them.
 */
package com.calravel.model.rbm.data;

import androidx.annotation.Nullable;

import com.solvevia.common.Randoms;
import com.solvevia.lang.LangUtils;
import com.annimon.stream.Objects;
import com.google.common.base.CharMatcher;
import com.google.common.base.Joiner;
import com.calravel.model.rbm.data.extra.ExtrasService;
import com.calravel.utils.TimeUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.jetbrains.annotations.Contract;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;
import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

@SuppressWarnings("InstanceVariableMayNotBeInitialized")
@Root(name = "segment", strict = false)
public class Segment implements Serializable {

    private static final String TAG = "Segment";

    private static final long serialVersionUID = -4805079786474446539L;


    /**
     * isCoveVideoUrl appends mVideoId to this prefix and compares the result to a given URL.
     */
    public static final String BASE_COVE_URL = "http://cove.com/";
    public static final String PLAY_ICON_URL = "http://assets.example/OnDemandIcons/Video_Play_Overlay.png";

    public static final String SELECT_NAVIGATION_BOOKMARKS_SCREEN = "Bookmark";
    public static final String SELECT_NAVIGATION_ALARM_SCREEN = "Alarm";
    public static final String SELECT_NAVIGATION_HELP_AND_SUPPORT_SCREEN = "HelpAndSupport";
    public static final String SELECT_NAVIGATION_LIVE_SCREEN = "Live";
    public static final String SELECT_NAVIGATION_MEMBER_BENEFITS_SCREEN = "MemberBenefits";
    public static final String SELECT_NAVIGATION_STATIONS_SCREEN = "Stations";
    public static final String SELECT_NAVIGATION_AUTHORIZED_LOGIN = "AuthorizedLogin";
    public static final String SELECT_NAVIGATION_ALLEGIANCE_AUTHORIZED_LOGIN = "AllegianceAuthorizedLogin";
    public static final String SELECT_NAVIGATION_SEARCH_SCREEN = "Search";
    public static final String SELECT_NAVIGATION_SLEEP_TIMER_SCREEN = "SleepTimer";
    public static final String SELECT_NAVIGATION_NEWS_SCREEN = "News";
    public static final String SELECT_NAVIGATION_ONDEMAND_SCREEN = "OnDemand";

    /**
     * Immutable snapshot of a segment for list rows. After construction only dfpUidUrlPart
     * changes, and only for items whose image URL matched isDfpUrl.
     */
    public static class ShortInfo {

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
        @Nullable private final String summary;

        /**
         * Shared by all instances; each next() call supplies the value placed after "&c=" in the
         * suffix.
         */
        private static final Randoms.RndSeq<String> UID_RND = Randoms.onAlphabet("0123456789", 9);

        /**
         * Decided once in the constructor from imageUrl alone. When it is true the suffix is added
         * to the summary as well as to the image URL.
         */
        private final boolean dfp;
        /**
         * Null until generateNextDfpUid runs on a dfp item, so call that before reading
         * getImageUrl or getSummary of such an item.
         */
        private String dfpUidUrlPart;

        public ShortInfo(long internalId, @Nullable String title, @Nullable String imageUrl, boolean hasAudio, boolean hasVideo, @Nullable String category, boolean selected, @Nullable String summary) {
            this.internalId = internalId;
            this.title = title;
            this.imageUrl = imageUrl;
            this.hasAudio = hasAudio;
            this.hasVideo = hasVideo;
            this.category = category;
            this.selected = selected;
            this.summary = summary;

            dfp = isDfpUrl(imageUrl);
        }

        /**
         * Does nothing for non-ad images. For ad images it replaces the stored suffix, so each
         * call changes what both getImageUrl and getSummary return.
         */
        public void generateNextDfpUid() {
            if (dfp) updateAndGetDfpUidUrlPart();
        }

        @Nullable
        public String getImageUrl() {
            // Example: if UID_RND.next() returned "123456789", an image URL ending in "?x=1" is
            // returned ending in "?x=1&c=123456789".
            return dfp ? imageUrl + dfpUidUrlPart : imageUrl;
        }

        @Nullable
        public String getSummary() {
            return dfp ? summary + dfpUidUrlPart : summary;
        }

        @Contract("null -> false; _ -> _")
        private static boolean isDfpUrl(@Nullable String s) {
            // Null or empty input returns false before contains is reached, matching the Contract
            // annotation.
            return LangUtils.isNotEmpty(s) && s.contains("pubads.g.doubleclick.net/gampad");
        }

        private String updateAndGetDfpUidUrlPart() {
            // Stores and returns the new suffix in one step; the caller above ignores the returned
            // value.
            return dfpUidUrlPart = ("&c=" + UID_RND.next());
        }
    }

    /**
     * Every mapped element is optional, so a missing element leaves null, false or 0. An air-date
     * that cannot be read becomes the epoch, not null.
     */
    @Element(name = "air-date", required = false)
    @Convert(AirDateConverter.class)
    private Date airDate;

    @Element(name = "audio-url", required = false)
    private String audioUrl;

    @Element(name = "expired", required = false)
    private boolean expired;

    @Element(name = "fingerprinting", required = false)
    private boolean fingerprinting;

    @Element(name = "hidePlayer", required = false)
    private boolean hidePlayer;

    /**
     * Boxed so that a missing id element stays null, unlike the int fields below, which default to
     * 0.
     */
    @Element(name = "id", required = false)
    private Integer id;

    @Element(name = "length", required = false)
    private int length;

    @Element(name = "original-length", required = false)
    private int originalLength;

    @Element(name = "position", required = false)
    private int position;

    @Element(name = "title", required = false)
    private String title;

    @Element(name = "url", required = false)
    private String url;

    @Element(name = "vimeoId", required = false)
    private String vimeoId;

    /**
     * Not mapped from XML. Like the other unannotated fields below, it is filled only through its
     * setter.
     */
    private String mVideoId;

    private Program program;

    private String segmentDescription;
    private String shortDescription;
    private String imageUrl;

    private String guid;

    private boolean isNewsFeed;
    private String videoUrl;

    private boolean isYoutube;
    /**
     * Final and never replaced. getAuthors hands out this same list, so changes made by callers
     * show up here and in equals.
     */
    private final ArrayList<String> authors = new ArrayList<>();
    /**
     * Starts as UNSPECIFIED so getDisplayMethod never returns null unless a caller sets null.
     */
    private DisplayMethod mDisplayMethod = DisplayMethod.UNSPECIFIED;
    private String selectNavigation;
    private String onDemandSource;
    private String feedUrl;
    private String category;
    @Nullable private String mPbsMmShowId;
    @Nullable private String mPbsMmAssetId;
    private String mYoutubeId;
    private boolean mSelected;

    /**
     * Left out of equals and hashCode, so two segments that differ only in this id compare equal.
     */
    private long mInternalId;

    /**
     * Set once by initUrl and never cleared. That includes setUrl, which does not clear it.
     */
    private boolean initedUrl;

    public Segment() {}

    public String getVimeoId() {
        return vimeoId;
    }

    public void setVimeoId(String vimeoId) {
        this.vimeoId = vimeoId;
    }

    public String getVideoId() {
        return mVideoId;
    }

    public void setVideoId(String videoId) {
        mVideoId = videoId;
    }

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

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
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

    public int getOriginalLength() {
        return originalLength;
    }

    public void setOriginalLength(int originalLength) {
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
        // The first call trims the stored url and marks it done. Later calls return the field as
        // it stands.
        return initedUrl ? url : initUrl();
    }

    // Trims whitespace from the url once, on first access
    @Nullable
    private String initUrl() {
        initedUrl = true;
        // Example: "  abc \n" is stored back as "abc". CharMatcher.whitespace covers Unicode
        // whitespace, not only spaces. A null url stays null.
        if (url != null) url = CharMatcher.whitespace().trimFrom(url);
        return url;
    }

    /**
     * After getUrl has run once, a value set here is returned exactly as given, without trimming.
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

    public boolean isYoutube() {
        return isYoutube;
    }

    public void setYoutube(boolean youtube) {
        isYoutube = youtube;
    }

    public ArrayList<String> getAuthors() {
        return authors;
    }

    public void addAuthor(String author) {
        authors.add(author);
    }

    public enum DisplayMethod {
        IN_APP_LINK("InAppLink"),
        IN_APP_DESCRIPTION("InAppDescription"),
        IN_BROWSER_LINK("InBrowserLink"),
        IN_NEWS_RIVER_LINK("InNewsRiverLink"),
        /**
         * Its serialized value is null, and equalsIgnoreCase(null) is false, so
         * fromStringIgnoreCase can only reach it through the fallbacks.
         */
        UNSPECIFIED(null);

        @Nullable
        private final String serializedValue;

        DisplayMethod(@Nullable String serializedValue) {
            this.serializedValue = serializedValue;
        }

        @Nullable
        public String getSerializedValue() {
            return serializedValue;
        }

        /**
         * Example: "inapplink" loops to IN_APP_LINK. Null, "" or an unknown word such as "popup"
         * all give UNSPECIFIED.
         */
        public static DisplayMethod fromStringIgnoreCase(@Nullable String string) {
            if (LangUtils.isEmpty(string)) return UNSPECIFIED;
            for (DisplayMethod dm : DisplayMethod.values()) {
                if (string.equalsIgnoreCase(dm.serializedValue)) return dm;
            }
            return UNSPECIFIED;
        }
    }

    public DisplayMethod getDisplayMethod() {
        return mDisplayMethod;
    }

    public void setDisplayMethod(DisplayMethod displayMethod) {
        this.mDisplayMethod = displayMethod;
    }

    public String getSelectNavigation() {
        return selectNavigation;
    }

    public void setSelectNavigation(String selectNavigation) {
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

    public String getYoutubeId() {
        return mYoutubeId;
    }

    public void setYoutubeId(String youtubeId) {
        mYoutubeId = youtubeId;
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

    @Override
    public String toString() {
        return title;
    }

    public boolean hasAudio() {
        // An empty string counts as no audio, the same as null.
        return LangUtils.isNotEmpty(audioUrl);
    }

    public boolean hasVideo() {
        // Any one of the three sources is enough; empty strings are treated as absent.
        return LangUtils.isNotEmpty(videoUrl) || LangUtils.isNotEmpty(vimeoId) || LangUtils.isNotEmpty(mYoutubeId);
    }

    public boolean isCoveVideoUrl(String videoUrl) {
        // Returns false while mVideoId is null. The videoUrl argument must not be null, because
        // equalsIgnoreCase is called on it. The match ignores case across the whole URL.
        return mVideoId != null && videoUrl.equalsIgnoreCase(BASE_COVE_URL + mVideoId);
    }

    public boolean isVimeo() {
        return LangUtils.isNotEmpty(vimeoId);
    }

    public boolean isRBMOnDemandLastEpisode() {
        // The constant comes first, so a null onDemandSource gives false instead of throwing.
        return "RBMOnDemandLastEpisode".equalsIgnoreCase(onDemandSource);
    }

    public String formatAuthors() {
        // An empty list gives "". Guava's Joiner throws on a null entry, so addAuthor must not be
        // given null.
        return Joiner.on(", ").join(authors);
    }

    @Nullable
    private ExtrasService.SegmentExtra extras;

    public ExtrasService.SegmentExtra extras() {
        // Created on first request and kept afterwards. The field is not part of equals or
        // hashCode.
        if (extras == null) extras = new ExtrasService.SegmentExtra();
        return extras;
    }

    /**
     * Simple XML calls read for the air-date element. write produces the text when a Segment is
     * serialized.
     */
    public static class AirDateConverter implements Converter<Date> {
        @Override
        public Date read(final InputNode node) {
            try {
                final String value = node.getValue();
                return TimeUtils.getAirDateFormat().parse(value);
            } catch (final ParseException e) {
                e.printStackTrace();
            } catch (final Exception e) {
                e.printStackTrace();
            }
            // Reached after any exception, including a null value or a parse error. Callers get
            // new Date(0) rather than null.
            return new Date(0);
        }

        @Override
        public void write(final OutputNode node, final Date value) {
            // Writes Date.toString() upper-cased, for example "MON JAN 05 ...". It does not use
            // TimeUtils.getAirDateFormat. A null value would throw here.
            node.setValue(value.toString().toUpperCase());
        }
    }

    @Override
    public boolean equals(Object o) {
        // Compares the raw url field. It has been trimmed only if getUrl ran on that instance, so
        // the same input may or may not compare equal. mInternalId, initedUrl and extras are not
        // compared.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Segment other = (Segment) o;
        return expired == other.expired &&
               fingerprinting == other.fingerprinting &&
               hidePlayer == other.hidePlayer &&
               length == other.length &&
               originalLength == other.originalLength &&
               position == other.position &&
               isNewsFeed == other.isNewsFeed &&
               isYoutube == other.isYoutube &&
               mSelected == other.mSelected &&
               Objects.equals(id, other.id) &&
               Objects.equals(title, other.title) &&
               Objects.equals(airDate, other.airDate) &&
               Objects.equals(audioUrl, other.audioUrl) &&
               Objects.equals(url, other.url) &&
               Objects.equals(vimeoId, other.vimeoId) &&
               Objects.equals(program, other.program) &&
               Objects.equals(segmentDescription, other.segmentDescription) &&
               Objects.equals(shortDescription, other.shortDescription) &&
               Objects.equals(imageUrl, other.imageUrl) &&
               Objects.equals(guid, other.guid) &&
               Objects.equals(videoUrl, other.videoUrl) &&
               Objects.equals(authors, other.authors) &&
               mDisplayMethod == other.mDisplayMethod &&
               Objects.equals(selectNavigation, other.selectNavigation) &&
               Objects.equals(onDemandSource, other.onDemandSource) &&
               Objects.equals(feedUrl, other.feedUrl) &&
               Objects.equals(category, other.category) &&
               Objects.equals(mPbsMmShowId, other.mPbsMmShowId) &&
               Objects.equals(mPbsMmAssetId, other.mPbsMmAssetId) &&
               Objects.equals(mVideoId, other.mVideoId) &&
               Objects.equals(mYoutubeId, other.mYoutubeId) &&
               Objects.equals(baseUrl, other.baseUrl);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal segments get equal hashes. Because
        // authors and baseUrl can change, the hash can shift while the segment is held in a
        // hash-based collection.
        return Objects.hash(id, title, airDate, audioUrl, expired, fingerprinting, hidePlayer, length, originalLength, position, url,
                vimeoId, program, segmentDescription, shortDescription, imageUrl, guid, isNewsFeed, videoUrl, isYoutube, authors, mDisplayMethod,
                selectNavigation, onDemandSource, feedUrl, category, mPbsMmShowId, mPbsMmAssetId, mVideoId, mYoutubeId, mSelected, baseUrl);
    }

    /**
     * Immutable holder of a parent item's type, id, title and two optional links.
     */
    public static class Parent {
        @Nullable public final String type;
        public final long id;
        public final String title;
        @Nullable public final String apiLink;
        @Nullable public final String htmlLink;

        public Parent(String type, long id, String title, String apiLink, String htmlLink) {
            this.type = type;
            this.id = id;
            this.title = title;
            this.apiLink = apiLink;
            this.htmlLink = htmlLink;
        }
    }

    /**
     * Public, mutable and initialised to "about:blank". It takes part in equals and hashCode.
     */
    public String baseUrl = "about:blank";
}
