/*
 * Holds the XML request bodies and endpoint URLs for the bookmark and user service, plus static
 * helpers that build requests and parse responses. Request builders fill the templates with
 * String.format; parseLogin runs a SAX parse that feeds LoginDataXmlHandler; getErrors walks a
 * response with a pull parser and gathers the text of error and exception elements. Every URL
 * derives from HOST, computed once when the class initializes.
 */
package com.calravel.rbm.impl;

import android.util.Log;
import android.util.Xml;

import com.calravel.dao.DAOException;
import com.calravel.rbm.RbmApi;
import com.calravel.rbm.data.LogingData;
import com.calravel.rbm.data.User;
import com.calravel.utils.LoginDataXmlHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlPullParser;

@SuppressWarnings("UnnecessaryInterfaceModifier")
public class RadioBookmarkClient {

    private static final String TAG = RadioBookmarkClient.class.getSimpleName();

    /**
     * Three %s slots, in order: station id, authentication email, authentication code; the station
     * id slot being %s lets a caller pass a number or a string.
     */
    public static final String LOGIN_REQ = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
            "<authenticated-content>\n" +
            "<station-id type=\"integer\">%s</station-id>\n" +
            "<content-type>LiveStream</content-type>\n" +
            "<authentication-email>%s</authentication-email>\n" +
            "<authentication-code>%s</authentication-code>\n" +
            "</authenticated-content>";

    /**
     * Filled as rating, station id, then the time text produced by TimeUtils.getHttpDate.
     */
    private static final String CREATE_BOOKMARK_BY_TIME_REQ =
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                    "<bookmark>\n" +
                    " <rating type=\"integer\">%d</rating>\n" +
                    " <station-id type=\"integer\">%d</station-id>\n" +
                    " <time type=\"datetime\">%s</time>\n" +
                    "</bookmark>";

    /**
     * Filled as rating, program id, segment id; the manual flag is fixed to true.
     */
    private static final String CREATE_BOOKMARK_BY_PROGRAM_AND_SEGMENT_REQ =
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                    "<bookmark>\n" +
                    " <rating type=\"integer\">%d</rating>\n" +
                    " <program-id type=\"integer\">%d</program-id>\n" +
                    " <segment-id type=\"integer\">%d</segment-id>\n" +
                    " <manual type=\"boolean\">true</manual>\n" +
                    "</bookmark>";

    /**
     * Rating is fixed to 0 here; only the station id and news-feed guid are filled.
     */
    private static final String CREATE_BOOKMARK_BY_STATION_ID_AND_GUID =
            "<?xml version='1.0' encoding='UTF-8'?>\n" +
                    "<bookmark>\n" +
                    "<rating type='integer'>0</rating>\n" +
                    "<station-id type='integer'>%d</station-id>\n" +
                    "<news-feed-guid>%s</news-feed-guid>\n" +
                    "<manual type='boolean'>true</manual>\n" +
                    "</bookmark>";

    /** The RBM user and bookmarks host; the setting {@link RbmApi.Config#HOST_PROPERTY} points it elsewhere. */
    public static final String HOST = RbmApi.Config.host("https://www.api-host.example");

    public static final String USER_URL = HOST + "/user.xml";

    public static final String BOOKMARKS_URL = HOST + "/bookmarks.xml";

    /**
     * Filled with limit then offset, e.g. 20 and 40 give a query of limit=20&offset=40.
     */
    public static final String RETRIEVE_BOOKMARKS_URL =
            HOST + "/bookmarks.xml?limit=%d&offset=%d";

    /**
     * The %d is the numeric bookmark id; SHARE_URL below takes the same argument.
     */
    public static final String DELETE_BOOKMARK_URL =
            HOST + "/bookmarks/%d/trash.xml";

    public static final String SHARE_URL =
            HOST + "/bookmarks/%d/share.xml";


    /**
     * Parse errors are only printed, so the handler's data is returned even after a failure,
     * holding whatever the parse reached before it stopped.
     */
    public static LogingData parseLogin(InputStream xmlStream) {
        LoginDataXmlHandler handler = new LoginDataXmlHandler();

        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            SAXParser saxParser = factory.newSAXParser();
            XMLReader xmlReader = saxParser.getXMLReader();
            // External general and parameter entities are switched off where the reader supports
            // it, so the document cannot pull in outside content; readers without these features
            // parse with their defaults.
            try {
                xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException ignored) {
                // the parser doesn't support these features
            }
            xmlReader.setContentHandler(handler);
            InputSource inputSource = new InputSource(xmlStream);
            xmlReader.parse(inputSource);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return handler.getLoginData();
    }

    public static String createBookmarkByTimeXml(int rating, int stationId, final Date stationTime) {
        String xml = String.format(CREATE_BOOKMARK_BY_TIME_REQ,
                rating,
                stationId,
                TimeUtils.getHttpDate(stationTime));
        Log.i(TAG, xml);
        return xml;
    }

    public static String createBookmarkByProgramAndSegmentXml(int rating, int programId, int segmentId) {
        String xml = String.format(CREATE_BOOKMARK_BY_PROGRAM_AND_SEGMENT_REQ,
                rating,
                programId,
                segmentId);
        return xml;
    }

    public static String createBookmarkByStationIdandGuidXml(int stationId, String guid) {
        String xml = String.format(CREATE_BOOKMARK_BY_STATION_ID_AND_GUID,
                stationId,
                guid);
        return xml;
    }

    public interface EndPoint {
        public static final String USER = USER_URL;
    }

    /**
     * Returns one string per closing error or exception tag, in document order, holding that
     * element's text; e.g. <errors><error>Bad id</error><error>No user</error></errors> gives
     * ["Bad id", "No user"]. Tag names match ignoring case, and any failure, including malformed
     * XML, is wrapped in DAOException.
     */
    public static List<String> getErrors(InputStream responseStream) throws DAOException {
        List<String> errors = new ArrayList<>();
        final XmlPullParser parser = Xml.newPullParser();
        try {
            // InputStreamReader decodes with the platform default charset.
            parser.setInput(new InputStreamReader(responseStream));
            StringBuilder textCollector = new StringBuilder();

            int eventType = parser.getEventType();
            loop:
            while (true) {
                switch (eventType) {
                    case XmlPullParser.END_DOCUMENT:
                        break loop;
                    case XmlPullParser.START_TAG:
                        final String startTagName = parser.getName();
                        if (startTagName.equalsIgnoreCase("error")
                                || startTagName.equalsIgnoreCase("exception")) {
                            // nextText requires a text-only element; one with child elements makes
                            // it throw, which surfaces as DAOException.
                            textCollector.append(parser.nextText());
                            // nextText() leaves the parser on the end tag; handle it on the next pass
                            eventType = parser.getEventType();
                            // Without this continue, parser.next() would move past that end tag,
                            // and the collected text would never be added to errors.
                            continue loop;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        final String endTagName = parser.getName();
                        if (endTagName.equalsIgnoreCase("error")
                                || endTagName.equalsIgnoreCase("exception")) {
                            errors.add(textCollector.toString());
                            // Clearing the builder keeps each error's text separate from the next
                            // one.
                            textCollector.setLength(0);
                        }
                        break;
                }

                eventType = parser.next();
            }
        } catch (Exception e) {
            throw new DAOException(e);
        }

        return errors;
    }

    /**
     * The single userName value fills first name, last name, login and email, and stationId fills
     * both the default and the membership station.
     */
    public static User createUserInfo(String userName, String password, int stationId) {
        User user = new User();

        user.firstName = userName;
        user.lastName = userName;
        user.login = userName;
        user.email = userName;
        user.defaultStationId = stationId;
        user.membershipStationId = stationId;
        user.password = password;

        return user;
    }

}
