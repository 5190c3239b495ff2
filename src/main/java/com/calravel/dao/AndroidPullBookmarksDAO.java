/*
 * Talks to a remote bookmarks service over HTTP with basic authentication to create, list, trash
 * and share bookmarks for the account that the injected CredentialsProvider supplies. Each
 * operation first asks the provider whether the credentials are valid. It then builds a request
 * through Httpx, maps the HTTP status to a result or a BookmarkDAOException, and closes the
 * response body in a finally block. Successful create and list replies are XML and go through
 * parseBookmarks, a pull parser that assembles Bookmark objects with their Program, Network,
 * Segment and Station. The only state is the provider reference and the constant host, so nothing
 * is kept between calls.
 */
package com.calravel.dao;

import android.util.Log;
import android.util.Xml;

import com.calravel.commons.connection.http.Httpx;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.calravel.rbm.BookmarkDAOException;
import com.calravel.rbm.RbmApi;
import com.calravel.rbm.data.Bookmark;
import com.calravel.rbm.data.Network;
import com.calravel.rbm.data.Program;
import com.calravel.rbm.data.Segment;
import com.calravel.rbm.data.Station;
import com.calravel.rbm.impl.RadioBookmarkClient;
import com.calravel.utils.LogUtils;
import com.calravel.rbm.impl.TimeUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Stack;

import okhttp3.FormBody;
import okhttp3.Response;

import org.xmlpull.v1.XmlPullParser;

/**
 * Implements BookmarksDAO, which extends Tags, so element names such as BOOKMARK and ID are used
 * here unqualified.
 */
public class AndroidPullBookmarksDAO implements BookmarksDAO {

    private static final String TAG = "AndroidPullBookmarksDAO";

    /** The bookmarks host; the setting {@link RbmApi.Config#HOST_PROPERTY} points it elsewhere. */
    private static final String HOST = RbmApi.Config.host("https://api.clipvault.example");

    /**
     * Consulted on every call: validity, login and password are read again for each request rather
     * than cached here.
     */
    private final CredentialsProvider credentialsProvider;

    public AndroidPullBookmarksDAO(CredentialsProvider credentialsProvider) {
        this.credentialsProvider = credentialsProvider;
    }

    /**
     * Posts an XML body built by RadioBookmarkClient to /bookmarks.xml and returns the first
     * bookmark parsed from a 200 reply. If the reply holds no bookmark, parseBookmarks returns
     * null or an empty list, so get(0) throws and the catch below turns that into "Cannot parse
     * bookmark".
     */
    @Override
    public Bookmark createBookmarkByTime(int stationId, int minuteOfTheDay, Date date) throws BookmarkDAOException {
        LogUtils.d(TAG, "Start Create Bookmark by time");

        // Without valid credentials no request is sent and the final else throws at once.
        if (credentialsProvider.isValidCredentials()) {

            try {

                // The request uses basic authentication with the provider's login and password,
                // and its XML body carries the station id, minute of the day and date.
                final Response response = Httpx.request(HOST + "/bookmarks.xml").authBasic(credentialsProvider.getLogin(),
                        credentialsProvider
                        .getPassword()).post(Httpx.MEDIA_TYPE_XML,
                        RadioBookmarkClient.createBookmarkByTimeXml(stationId, minuteOfTheDay, date)).execute();
                // The finally below closes the body on every way out of this block, including the
                // parse and error throws; on success the stream has already been read by then.
                try {

                final int statusCode = response.code();
                LogUtils.d(TAG, "Status " + statusCode);
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    try {
                        // Parsing consumes the stream before the finally closes it. Any failure
                        // inside, even a BookmarkDAOException from the parser, is rethrown with
                        // the message "Cannot parse bookmark" and the failure as cause.
                        final List<Bookmark> bookmarks = parseBookmarks(response.body().byteStream());
                        return bookmarks.get(0);

                    } catch (Exception e) {
                        throw new BookmarkDAOException("Cannot parse bookmark", e);
                    }

                } else if (statusCode == HttpURLConnection.HTTP_BAD_REQUEST
                        || statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    // For 400 and 401 the response body text becomes the exception message, so
                    // callers see the server's own wording.
                    String message;
                    try {
                        message = response.body().string();
                    } catch (IOException e) {
                        // If the error body cannot be read, this fixed text is thrown instead and
                        // nothing is logged.
                        message = "Unknown error.";
                        throw new BookmarkDAOException(message);
                    }
                    LogUtils.e(TAG, message);
                    throw new BookmarkDAOException(message);
                } else {
                    // Any other status ends here, including other 2xx codes such as 201.
                    throw new BookmarkDAOException("Retrieve unknown status");
                }
                } finally {
                    response.body().close();
                }

            } catch (IOException e) {
                // Transport failures keep only the IOException's message, not the exception
                // itself.
                throw new BookmarkDAOException(e.getMessage());
            }
        } else {
            throw new BookmarkDAOException("Your account information are blank.");
        }
    }

    /**
     * Same request and status handling as createBookmarkByTime, with a body built from the station
     * id and the guid. The interface names this second argument networkId.
     */
    @Override
    public Bookmark createBookmarkByStationIdAndGuid(int stationId, String guid) throws BookmarkDAOException {
        if (credentialsProvider.isValidCredentials()) {

            try {
                final Response response = Httpx.request(HOST + "/bookmarks.xml").authBasic(credentialsProvider.getLogin(),
                        credentialsProvider
                        .getPassword()).post(Httpx.MEDIA_TYPE_XML,
                        RadioBookmarkClient.createBookmarkByStationIdandGuidXml(stationId, guid)).execute();
                try {

                final int statusCode = response.code();
                LogUtils.d(TAG, "Status " + statusCode);
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    try {
                        final List<Bookmark> bookmarks = parseBookmarks(response.body().byteStream());
                        return bookmarks.get(0);

                    } catch (Exception e) {
                        throw new BookmarkDAOException("Cannot parse bookmark", e);
                    }

                } else if (statusCode == HttpURLConnection.HTTP_BAD_REQUEST
                        || statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    String message;
                    try {
                        message = response.body().string();
                    } catch (IOException e) {
                        message = "Unknown error.";
                        throw new BookmarkDAOException(message);
                    }
                    LogUtils.e(TAG, message);
                    throw new BookmarkDAOException(message);
                } else {
                    throw new BookmarkDAOException("Retrieve unknown status");
                }
                } finally {
                    response.body().close();
                }
            } catch (IOException e) {
                // Here an IOException is replaced by a BookmarkDAOException that has neither
                // message nor cause.
                throw new BookmarkDAOException();
            }

        } else {
            throw new BookmarkDAOException("Your account information are blank.");
        }
    }

    /**
     * Same flow again, with the body naming program, segment and station. The three ids go to the
     * XML builder in the order programId, segmentId, stationId.
     */
    @Override
    public Bookmark createBookmarkByProgramAndSegment(int programId, int segmentId, int stationId) throws
            BookmarkDAOException {
        LogUtils.d(TAG, "Start Create Bookmark by Program and Segment");

        if (credentialsProvider.isValidCredentials()) {

            try {

                final Response response = Httpx.request(HOST + "/bookmarks.xml").authBasic(credentialsProvider.getLogin(),
                        credentialsProvider
                        .getPassword()).post(Httpx.MEDIA_TYPE_XML,
                        RadioBookmarkClient.createBookmarkByProgramAndSegmentXml(programId, segmentId,
                        stationId)).execute();
                try {

                final int statusCode = response.code();
                LogUtils.d(TAG, "Status " + statusCode);
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    try {
                        final List<Bookmark> bookmarks = parseBookmarks(response.body().byteStream());
                        return bookmarks.get(0);

                    } catch (Exception e) {
                        throw new BookmarkDAOException("Cannot parse bookmark", e);
                    }

                } else if (statusCode == HttpURLConnection.HTTP_BAD_REQUEST
                        || statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    String message;
                    try {
                        message = response.body().string();
                    } catch (IOException e) {
                        message = "Unknown error.";
                        throw new BookmarkDAOException(message);
                    }
                    LogUtils.e(TAG, message);
                    throw new BookmarkDAOException(message);
                } else {
                    throw new BookmarkDAOException("Retrieve unknown status");
                }
                } finally {
                    response.body().close();
                }

            } catch (IOException e) {
                // As in the guid variant, the IOException's detail is dropped.
                throw new BookmarkDAOException();
            }
        } else {
            throw new BookmarkDAOException("Your account information are blank.");
        }
    }

    /**
     * Fetches one page of bookmarks with a request that has no post call and returns every parsed
     * bookmark. For example, limit 20 and offset 40 request /bookmarks.xml?limit=20&offset=40 on
     * HOST.
     */
    @Override
    public List<Bookmark> retrieveBookmarks(int limit, int offset) throws BookmarkDAOException {
        LogUtils.d(TAG, "Start Retrieve Bookmarks");
        if (credentialsProvider.isValidCredentials()) {
            try {
                // HOST is concatenated into the format string itself, so only the two %d markers
                // are filled: first limit, then offset.
                final Response response = Httpx.request(String.format(HOST + "/bookmarks.xml?limit=" +
                        "%d&offset=" + "%d", limit, offset)).authBasic(credentialsProvider.getLogin(),
                        credentialsProvider
                        .getPassword()).execute();
                try {

                final int statusCode = response.code();
                LogUtils.d(TAG, "Status " + statusCode);
                if (statusCode == HttpURLConnection.HTTP_OK) {

                    List<Bookmark> bookmarks;
                    try {
                        bookmarks = parseBookmarks(response.body().byteStream());
                        // parseBookmarks returns null when no bookmarks element started and no
                        // bookmark element ended, for example when the root has another name. This
                        // guard makes the method return a list, possibly empty, rather than null.
                        if (bookmarks == null) bookmarks = new ArrayList<Bookmark>();
                    } catch (Exception e) {
                        throw new BookmarkDAOException("Cannot parse bookmarks", e);
                    }
                    LogUtils.d(TAG, "Retrieve bookmarks: " + bookmarks.size());

                    return bookmarks;

                } else if (statusCode == HttpURLConnection.HTTP_BAD_REQUEST
                        || statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    String message;
                    try {
                        message = response.body().string();
                    } catch (IOException e) {
                        message = "Unknown error.";
                        throw new BookmarkDAOException(message);
                    }
                    LogUtils.e(TAG, message);
                    throw new BookmarkDAOException(message);
                } else {
                    throw new BookmarkDAOException("Retrieve unknown status");
                }
                } finally {
                    response.body().close();
                }

            } catch (IOException e) {
                // Both IOException and IllegalArgumentException raised while building or sending
                // the request are kept as the cause.
                throw new BookmarkDAOException(e);
            } catch (IllegalArgumentException e) {
                throw new BookmarkDAOException(e);
            }
        } else {
            throw new BookmarkDAOException("Your account information are blank.");
        }
    }

    /**
     * Walks the XML with Android's pull parser, keeping one in-progress object per entity type and
     * a stack of the entity classes currently open. Field tags are only accepted after a bookmark
     * element has started. Tags that several entities share (id, title, url, logo-url, name) are
     * routed by the class on top of the stack. Closing tags attach the finished child to its
     * parent and pop the stack.
     */
    private List<Bookmark> parseBookmarks(InputStream is) throws BookmarkDAOException {
        // The top of the stack is the innermost open entity. Inside <bookmark><program><network>,
        // peek() is Network, so an <id> there sets the network's id.
        final Stack<Class> bindings = new Stack<Class>();

        List<Bookmark> bookmarks = null;
        // Each holder is set on its opening tag and nulled once the closing tag attaches it to its
        // parent.
        Bookmark bookmark = null;
        Program program = null;
        Segment segment = null;
        Station station = null;

        Network network = null;

        // A new parser per call, so concurrent calls share no parser state.
        final XmlPullParser parser = Xml.newPullParser();
        try {

            // InputStreamReader decodes the bytes with the platform default charset.
            parser.setInput(new InputStreamReader(is));

            // done ends the loop early after the closing bookmarks tag, or after a lone bookmark,
            // so nothing later in the stream is read.
            boolean done = false;
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT && !done) {
                String name;
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT: {

                        break;
                    }
                    case XmlPullParser.START_TAG: {
                        name = parser.getName();
                        // Names are compared ignoring case, so <Bookmark> and <bookmark> are
                        // treated alike.
                        if (name.equalsIgnoreCase(BOOKMARKS)) {
                            bookmarks = new ArrayList<Bookmark>();
                        } else if (name.equalsIgnoreCase(BOOKMARK)) {
                            bookmark = new Bookmark();
                            bindings.push(Bookmark.class);
                        } else if (bookmark != null) {
                            // nextText() returns the element's text and leaves the parser on that
                            // element's end tag, so the leaf fields handled here never reach the
                            // END_TAG case.
                            if (name.equalsIgnoreCase(ID) && Bookmark.class.equals(bindings.peek())) {
                                bookmark.setId(Integer.valueOf(parser.nextText()));

                            } else if (name.equalsIgnoreCase(MANUAL)) {
                                bookmark.setManual(Boolean.valueOf(parser.nextText()));

                            } else if (name.equalsIgnoreCase(NEW)) {
                                bookmark.setNewBookmark(Boolean.valueOf(parser.nextText()));

                            } else if (name.equalsIgnoreCase(RATING)) {
                                // Integer.valueOf throws NumberFormatException on empty or
                                // non-numeric text, which aborts the whole parse.
                                bookmark.setRating(Integer.valueOf(parser.nextText()));

                            } else if (name.equalsIgnoreCase(STATION_ID)) {
                                bookmark.setStationId(Integer.valueOf(parser.nextText()));

                            } else if (name.equalsIgnoreCase(TIME)) {
                                bookmark.setTime(TimeUtils.getHttpDate(parser.nextText()));

                            } else if (name.equalsIgnoreCase(SEGMENT_EXPECTED_AT)) {
                                String expectedAtStr = parser.nextText();
                                LogUtils.d(TAG, "bookmark : " + bookmark.getProgram() + " ; expected time:" +
                                        expectedAtStr);
                                // Empty text, which nextText() returns for an element such as
                                // <segment-expected-at/>, leaves the field unset instead of
                                // failing.
                                if (expectedAtStr != null && expectedAtStr.length() != 0)
                                    bookmark.setSegmentExpectedAt(TimeUtils.getHttpDate(expectedAtStr));

                            } else if (name.equalsIgnoreCase(SEGMENT)) {
                                // Pushing Segment makes the id, title and url tags that follow go
                                // to the segment until </segment> pops it.
                                segment = new Segment();
                                bindings.push(Segment.class);

                            } else if (name.equalsIgnoreCase(AIR_DATE)) {
                                // Segment fields expect a <segment> to be open already; otherwise
                                // segment is null and the resulting exception is wrapped by the
                                // outer catch. A malformed air date fails the same way through the
                                // ParseException.
                                segment.setAirDate(TimeUtils.getAirDateFormat().parse(parser.nextText()));

                            } else if (name.equalsIgnoreCase(AUDIO_URL)) {
                                segment.setAudioUrl(parser.nextText());

                            } else if (name.equalsIgnoreCase(EXPIRED)) {
                                segment.setExpired(Boolean.valueOf(parser.nextText()));

                            } else if (name.equalsIgnoreCase(FINGERPRINTING)) {
                                segment.setFingerprinting(Boolean.valueOf(parser.nextText()));

                            } else if (name.equalsIgnoreCase(ID) && Segment.class.equals(bindings.peek())) {
                                segment.setId(Integer.valueOf(parser.nextText()));

                            } else if (name.equalsIgnoreCase(LENGTH)) {
                                segment.setLength(Integer.valueOf(parser.nextText()));

                            } else if (name.equalsIgnoreCase(ORIGINAL_LENGTH)) {
                                segment.setOriginalLength(Integer.valueOf(parser.nextText()));

                            } else if (name.equalsIgnoreCase(POSITION)) {
                                String position = parser.nextText();
                                // position is optional: empty text leaves it unset, but other
                                // non-numeric text still throws.
                                if (position != null && position.length() != 0)
                                    segment.setPosition(Integer.valueOf(position));

                            } else if (name.equalsIgnoreCase(TITLE) && Segment.class.equals(bindings.peek())) {
                                segment.setTitle(parser.nextText());

                            } else if (name.equalsIgnoreCase(URL) && Segment.class.equals(bindings.peek())) {
                                segment.setUrl(parser.nextText());

                            } else if (name.equalsIgnoreCase(PROGRAM)) {
                                // A program can follow a segment because </segment> has already
                                // popped Segment. The holder joins the bookmark only at
                                // </program>.
                                program = new Program();
                                bindings.push(Program.class);

                            } else if (name.equalsIgnoreCase(DISPLAY_ORDER)) {
                                program.setDisplayOrder(Integer.valueOf(parser.nextText()));

                            } else if (name.equalsIgnoreCase(ID) && Program.class.equals(bindings.peek())) {
                                program.setId(Integer.valueOf(parser.nextText()));

                            } else if (name.equalsIgnoreCase(MEDIA_TYPE)) {
                                String mediaType = parser.nextText();
                                // The text is upper-cased before the enum lookup, so the text "x"
                                // maps to a constant named X. A value with no matching constant
                                // throws IllegalArgumentException, which the outer catch wraps.
                                if (mediaType != null && mediaType.length() != 0)
                                    program.setMediaType(RbmApi.MediaType.valueOf(mediaType.toUpperCase()));
                            } else if (name.equalsIgnoreCase(POPULARITY_SCORE)) {
                                program.setPopularityScore(Integer.valueOf(parser.nextText()));

                            } else if (name.equalsIgnoreCase(TITLE) && Program.class.equals(bindings.peek())) {
                                program.setTitle(parser.nextText());

                            } else if (name.equalsIgnoreCase(URL) && Program.class.equals(bindings.peek())) {
                                program.setUrl(parser.nextText());

                            } else if (name.equalsIgnoreCase(NETWORK)) {
                                // The network is attached to the current program at </network>, so
                                // it only takes effect when it closes inside an open program.
                                network = new Network();
                                bindings.push(Network.class);

                            } else if (name.equalsIgnoreCase(ID) && Network.class.equals(bindings.peek())) {
                                network.setId(Integer.valueOf(parser.nextText()));

                            } else if (name.equalsIgnoreCase(LOGO_URL) && Network.class.equals(bindings.peek())) {
                                network.setLogoUrl(parser.nextText());

                            } else if (name.equalsIgnoreCase(NAME) && Network.class.equals(bindings.peek())) {
                                network.setName(parser.nextText());

                            } else if (name.equalsIgnoreCase(URL) && Network.class.equals(bindings.peek())) {
                                network.setUrl(parser.nextText());

                            } else if (name.equalsIgnoreCase(STATION)) {
                                station = new Station();
                                bindings.push(Station.class);

                            } else if (name.equalsIgnoreCase(BAND)) {
                                station.setBand(parser.nextText());

                            } else if (name.equalsIgnoreCase(CALLSIGN)) {
                                station.setCallsign(parser.nextText());

                            } else if (name.equalsIgnoreCase(FREQUENCY)) {
                                // Strings.nullToEmpty turns a null text into "", so the frequency
                                // is never stored as null.
                                station.setFrequency(Strings.nullToEmpty(parser.nextText()));

                            } else if (name.equalsIgnoreCase(FRIENDLY_NAME)) {
                                station.setName(parser.nextText());

                            } else if (name.equalsIgnoreCase(ID) && Station.class.equals(bindings.peek())) {
                                station.setId(Integer.valueOf(parser.nextText()));

                            } else if (name.equalsIgnoreCase(LARGE_LOGO_URL)) {
                                station.setLargeLogoUrl(parser.nextText());

                            } else if (name.equalsIgnoreCase(LOCAL_CONTENT_PROGRAM_ID)) {
                                // Stored as the raw text, unlike the integer ids.
                                station.setLocalContentProgramId(parser.nextText());

                            } else if (name.equalsIgnoreCase(LOGO_URL) && Station.class.equals(bindings.peek())) {
                                station.setLogoUrl(parser.nextText());

                            } else if (name.equalsIgnoreCase(RENEWAL_URL)) {
                                station.setRenewalUrl(parser.nextText());

                            } else if (name.equalsIgnoreCase(STATION_FORMAT)) {
                                station.setFormat(parser.nextText());

                            } else if (name.equalsIgnoreCase(STATION_GROUP)) {
                                station.setGroup(parser.nextText());

                            } else if (name.equalsIgnoreCase(TAGLINE)) {
                                station.setTagline(parser.nextText());

                            } else if (name.equalsIgnoreCase(TIME_ZONE)) {
                                station.setTimeZone(parser.nextText());


                            } else if (name.equalsIgnoreCase(URL) && Station.class.equals(bindings.peek())) {
                                station.setUrl(parser.nextText());

                            } else if (name.equalsIgnoreCase(ZIP)) {
                                station.setZip(parser.nextText());

                            }
                        }
                        break;
                    }
                    // The closing tag of an entity attaches the finished child and pops the stack.
                    // The null checks skip this when the parent or the child was never opened.
                    case XmlPullParser.END_TAG: {
                        name = parser.getName();
                        if (name.equalsIgnoreCase(STATION) && bookmark != null && station != null) {
                            bookmark.setStation(station);
                            station = null;
                            bindings.pop();
                        } else if (name.equalsIgnoreCase(NETWORK) && program != null && network != null) {
                            program.setNetwork(network);
                            network = null;
                            bindings.pop();
                        } else if (name.equalsIgnoreCase(PROGRAM) && bookmark != null && program != null) {
                            bookmark.setProgram(program);
                            program = null;
                            bindings.pop();
                        } else if (name.equalsIgnoreCase(SEGMENT) && bookmark != null && segment != null) {
                            bookmark.setSegment(segment);
                            segment = null;
                            bindings.pop();
                        } else if (name.equalsIgnoreCase(BOOKMARK) && bookmark != null) {
                            // A bookmark outside a <bookmarks> list is a single result; stop after it
                            if (bookmarks == null) {
                                bookmarks = new ArrayList<Bookmark>();
                                done = true;
                            }
                            // Inside a <bookmarks> list, each closed bookmark is appended in
                            // document order and parsing continues.
                            bookmarks.add(bookmark);
                            bookmark = null;
                            bindings.pop();
                        } else if (name.equalsIgnoreCase(BOOKMARKS)) {
                            // The closing list tag ends the loop even if more events follow.
                            done = true;
                        }
                        break;
                    }
                }
                // Advancing here also steps past the end tag that nextText() left the parser on.
                eventType = parser.next();
            }
        } catch (Exception e) {
            // Any exception becomes a BookmarkDAOException with it as cause, including
            // NumberFormatException, ParseException and XmlPullParserException.
            throw new BookmarkDAOException(e);
        }

        // Null when nothing created the list. The create methods then fail at get(0), while
        // retrieveBookmarks substitutes an empty list.
        return bookmarks;
    }

    /**
     * Moves a bookmark to the trash with a POST that has no body. For example, id 7 posts to
     * /bookmarks/7/trash.xml. A 200 returns normally without reading the reply.
     */
    @Override
    public void deleteBookmark(int bookmarkId) throws BookmarkDAOException {
        LogUtils.d(TAG, "Start Delete Bookmark");
        if (credentialsProvider.isValidCredentials()) {
            try {
                final Response response = Httpx.request(String.format(HOST + "/bookmarks" + "/%d/trash.xml", bookmarkId)).authBasic(credentialsProvider.getLogin(),
                        credentialsProvider
                        .getPassword()).post().execute();
                try {

                final int statusCode = response.code();
                LogUtils.d(TAG, "Status " + statusCode);
                // Success needs no body; the empty branch falls through to the finally that closes
                // it.
                if (statusCode == HttpURLConnection.HTTP_OK) {

                } else if (statusCode == HttpURLConnection.HTTP_BAD_REQUEST
                        || statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    String message;
                    try {
                        message = response.body().string();
                    } catch (IOException e) {
                        // Here an unreadable error body yields an exception with no message.
                        throw new BookmarkDAOException();
                    }
                    LogUtils.e(TAG, message);
                    throw new BookmarkDAOException(message);
                } else {
                    throw new BookmarkDAOException("Retrieve unknown status");
                }
                } finally {
                    response.body().close();
                }

            } catch (IOException e) {
                throw new BookmarkDAOException(e);
            } catch (IllegalArgumentException e) {
                throw new BookmarkDAOException(e);
            }
        } else {
            throw new BookmarkDAOException("Your account information are blank.");
        }
    }

    /**
     * Asks the service to share a bookmark by email through a form-encoded POST to
     * /bookmarks/{id}/share.xml. Only a 200 counts as success, and nothing is returned.
     */
    @Override
    public void share(int bookmarkId, List<String> emails, String subject, String message) throws BookmarkDAOException {
        LogUtils.d(TAG, "Start share...");
        if (credentialsProvider.isValidCredentials()) {
            try {
                final String url = String.format(HOST + "/bookmarks/%d/share.xml", bookmarkId);
                Log.i(TAG, "share request: " + url);
                // The form always sends sms as empty and both facebook and twitter as "false". The
                // emails are joined with commas, so ["a", "b"] becomes email=a,b. A null element
                // makes Guava's Joiner throw NullPointerException, which is not an IOException and
                // so escapes unwrapped.
                final FormBody body = new FormBody.Builder().add("sms", "").add("email", Joiner.on(",").join
                        (emails)).add("facebook", Boolean.FALSE.toString())
                        .add("twitter", Boolean.FALSE.toString()).add("subject", subject).add("message",
                                message).build();

                final Response response = Httpx.request(url).authBasic(credentialsProvider.getLogin(),
                        credentialsProvider.getPassword()).post(body).execute();
                try {

                final int statusCode = response.code();
                LogUtils.d(TAG, "Status " + statusCode);
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    // OK
                } else if (statusCode == HttpURLConnection.HTTP_BAD_REQUEST
                        || statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    String errorMessage;
                    try {
                        errorMessage = response.body().string();
                    } catch (IOException e) {
                        throw new BookmarkDAOException("Unknown error.");
                    }
                    LogUtils.e(TAG, errorMessage);
                    throw new BookmarkDAOException(errorMessage);
                } else {
                    // Other statuses, such as 201 or 500, are reported here as an unknown code.
                    throw new BookmarkDAOException("Retrieve unknown code");
                }
                } finally {
                    response.body().close();
                }
            } catch (IOException e) {
                // Transport errors lose both their message and their cause here.
                throw new BookmarkDAOException();
            }
        } else {
            throw new BookmarkDAOException("Your account information are blank.");
        }
    }
}
