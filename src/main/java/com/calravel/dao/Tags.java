/*
 * Holds the lower-case, hyphenated XML element names used in the bookmarks service's replies,
 * grouped alphabetically by constant name. Interface fields are implicitly public static final.
 * The interface itself is package-private, so only types in com.calravel.dao can use these names,
 * usually by extending it as BookmarksDAO does. The pull parser compares them ignoring case.
 */
package com.calravel.dao;

interface Tags {

    String AIR_DATE = "air-date";
    String AUDIO_INSERT = "audio-insert";
    String AUDIO_INSERTS = "audio-inserts";
    String AUDIO_INSERT_TIME = "audio-insert-time";
    String AUDIO_INSERT_TIMES = "audio-insert-times";
    String AUDIO_URL = "audio-url";


    String BAND = "band";
    String BITRATE = "bitrate";
    String BOOKMARK = "bookmark";
    String BOOKMARKS = "bookmarks";


    String CALLSIGN = "callsign";
    String CITY = "city";
    String CODEC = "codec";


    String DEFAULT_STREAM = "default-stream";
    String DISPLAY_LIVE_STREAM_CONTENT = "display-live-stream-content";
    String DISPLAY_LIVE_STREAM_FORMAT = "display-live-stream-format";
    String DISPLAY_LIVE_STREAM_URL = "display-live-stream-url";
    String DISPLAY_NAME = "display-name";
    String DISPLAY_ORDER = "display-order";
    String DONATION_PHONE = "donation-phone";
    String DONATION_SMS_MESSAGE = "donation-sms-message";
    /**
     * The constant's name and its value differ: DONATION_SMS_NUMBER matches the element
     * donation-sms, while DONATION_SMS_TEXT and DONATION_SMS_MESSAGE have elements of their own.
     */
    String DONATION_SMS_NUMBER = "donation-sms";
    String DONATION_SMS_TEXT = "donation-sms-text";


    String END_CLOCK_TIME = "end-clock-time";
    String EXPIRED = "expired";


    String FINGERPRINTING = "fingerprinting";
    String FREQUENCY = "frequency";
    String FRIENDLY_NAME = "friendly-name";


    /**
     * The value carries a segment- prefix that the constant name lacks, so search by the string
     * when matching against payloads.
     */
    String GROUPING_STYLE = "segment-grouping-style";


    /**
     * The name and word order differ from the element: HEADER_LOGO_URL is the element logo-header.
     */
    String HEADER_LOGO_URL = "logo-header";


    /**
     * Shared by every entity in a bookmark, so the parser must decide the owner from the enclosing
     * element rather than from this name.
     */
    String ID = "id";


    String LARGE_LOGO_URL = "large-logo-url";
    String LARGE_VISUAL_CLICK_URL = "large-visual-click-url";
    String LARGE_VISUAL_DURATION = "large-visual-duration";
    String LARGE_VISUAL_URL = "large-visual-url";
    String LATITUDE = "latitude";
    String LEADERBOARD_CLICK_URL = "leaderboard-click-url";
    String LEADERBOARD_URL = "leaderboard-url";
    String LENGTH = "length";
    String LOCAL_CONTENT_PROGRAM_ID = "local-content-program-id";
    /**
     * Read for both networks and stations; LARGE_LOGO_URL is a separate element that only stations
     * read.
     */
    String LOGO_URL = "logo-url";
    String LONGITUDE = "longitude";


    String MANUAL = "manual";
    String MEDIA_TYPE = "media-type";


    /**
     * Network name. Stations use FRIENDLY_NAME, and DISPLAY_NAME is yet another element.
     */
    String NAME = "name";
    String NETWORK = "network";
    String NEW = "new";
    /**
     * NEWS_FEED and NEWS_FEEDS carry a station- prefix in their values that the constant names
     * leave out.
     */
    String NEWS_FEED = "station-news-feed";
    String NEWS_FEEDS = "station-news-feeds";
    String NEWS_FEEDS_SEGMENTS_TO_DISPLAY = "news-feeds-segments-to-display";
    String NEWS_FEED_ID = "news-feed-id";
    String NEWS_FEED_TITLE = "news-feed-title";
    String NEWS_FEED_URL = "news-feed-url";


    /**
     * This is an element name, not the offset query parameter that the client writes into list
     * URLs.
     */
    String OFFSET = "offset";
    String ON_DEMAND_CONTENT_AVAILABLE = "on-demand-content-available";
    String ORIGINAL_LENGTH = "original-length";


    String POPULARITY_SCORE = "popularity-score";
    String POSITION = "position";
    String PREROLL_URL = "preroll-url";
    String PROGRAM = "program";
    String PROGRAMS = "programs";


    String RATING = "rating";
    String REFRESH_UNDERWRITING_DELAY = "refresh-underwriting-delay";
    String RENEWAL_URL = "renewal-url";
    String REPLAY_UNDERWRITING_DELAY = "replay-underwriting-delay";


    String SCHEDULE = "schedule";
    String SCHEDULES = "schedules";
    String SEGMENT = "segment";
    String SEGMENTS = "segments";
    String SEGMENT_EXPECTED_AT = "segment-expected-at";
    String SORT_ORDER = "sort-order";
    String START_CLOCK_TIME = "start-clock-time";
    String STATE = "state";
    String STATION = "station";
    String STATIONS = "stations";
    String STATION_FORMAT = "station-format";
    String STATION_GROUP = "station-group";
    String STATION_ID = "station-id";
    String STREAM = "stream";
    String STREAMS = "streams";
    String SYNC_LARGE_VISUAL_TO_PREROLL = "sync-large-visual-to-preroll";
    String SYNC_LEADERBOARD_TO_PREROLL = "sync-leaderboard-to-preroll";


    String TAGLINE = "tagline";
    String TIME = "time";
    String TIME_ZONE = "time-zone";
    String TIME_ZONE_OFFSET = "time-zone-offset";
    String TITLE = "title";


    String UNDERWRITING = "underwriting";
    String UNDERWRITINGS = "underwritings";
    String URL = "url";

    String ZIP = "zip";


}
