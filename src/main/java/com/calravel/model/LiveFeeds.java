/*
 * Fetches news segments from a feed URL and chooses the source by substrings of the URL. YouTube
 * API or combiner URLs, URLs carrying an access token, and facebook.com URLs go to dedicated
 * clients; anything else is treated as an XML feed parsed with SAX. The three client paths return
 * a full list and also replay each segment to an optional listener. The XML path hands segments to
 * a listener as the handler parses them.
 */
package com.calravel.model;

import android.util.Log;

import com.calravel.commons.connection.http.Httpx;
import com.calravel.commons.lang.LangUtils;
import com.calravel.model.impl.web.FacebookClient;
import com.calravel.model.impl.web.YoutubeClient;
import com.calravel.news.NewsFeedHandler;
import com.calravel.rbm.data.Segment;

import java.io.IOException;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import okhttp3.HttpUrl;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;

public final class LiveFeeds {
    static class SegmentListBuilder implements NewsFeedHandler.Listener {
        final ArrayList<Segment> segments = new ArrayList<>();

        @Override
        public void onSegmentParsed(Segment segment) {
            segments.add(segment);
        }
    }

    private static final String TAG = "LiveFeeds";

    public static ArrayList<Segment> fetchNews(URL sourceUrl, String selectionCriteria, int criteriaValue, Integer maxSegments, String encryptedAuth,
            NewsFeedHandler.Listener listener) {
        Log.d(TAG, "- fetchNews");

        final String sourceUrlAsString = sourceUrl.toString();

        // Order matters: a YouTube URL that also contains access_token still goes to the YouTube
        // client, and a facebook.com URL with access_token goes to requestFacebookFeed rather than
        // getSegments.
        if (sourceUrlAsString.contains("www.googleapis.com/youtube/v3") || sourceUrlAsString.contains("youtubecombiner.json")) {
            ArrayList<Segment> segmentsFromYoutube = YoutubeClient.parseYouTubeFeed(sourceUrlAsString);

            if (listener != null) {
                for (Segment segment : segmentsFromYoutube) {
                    listener.onSegmentParsed(segment);
                }
            }
            return segmentsFromYoutube;
        } else if ( sourceUrlAsString.contains("access_token")) {
            ArrayList<Segment> segments = FacebookClient.requestFacebookFeed(sourceUrlAsString);
            if (listener != null) {
                for (Segment segment : segments) {
                    listener.onSegmentParsed(segment);
                }
            }
            return segments;
        } else if ( sourceUrlAsString.contains("facebook.com")) {
            ArrayList<Segment> segments = FacebookClient.getSegments(sourceUrlAsString);
            if (listener != null) {
                for (Segment segment : segments) {
                    listener.onSegmentParsed(segment);
                }
            }
            return segments;
        }

        // Without a listener, an internal builder collects the segments and that list is returned.
        // With a listener, segments go only to the caller's listener and null is returned.
        if (listener == null) {
            SegmentListBuilder builder = new SegmentListBuilder();
            fetchNewsBySAX(sourceUrl, selectionCriteria, criteriaValue, maxSegments, encryptedAuth, builder);
            return builder.segments;
        } else {
            fetchNewsBySAX(sourceUrl, selectionCriteria, criteriaValue, maxSegments, encryptedAuth, listener);
            return null;
        }
    }

    private static void fetchNewsBySAX(URL sourceUrl, String selectionCriteria, int criteriaValue, Integer maxSegments, String encryptedAuth, NewsFeedHandler.Listener listener) {
        Log.d(TAG, "#fetchNewsBySAX feedUrl = " + sourceUrl);
        NewsFeedHandler feedHandler = new NewsFeedHandler(sourceUrl.toString(), selectionCriteria, criteriaValue, LangUtils.intValue(maxSegments), listener);

        XMLReader xr;
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Namespace processing is off, but prefixed names are reported as they appear in the
            // document.
            factory.setFeature("http://xml.org/sax/features/namespaces", false);
            factory.setFeature("http://xml.org/sax/features/namespace-prefixes", true);
            SAXParser sp = factory.newSAXParser();
            xr = sp.getXMLReader();
            // External general and parameter entities are switched off before parsing when the
            // parser supports those features.
            disableExternalEntities(xr);

            xr.setContentHandler(feedHandler);

            Reader reader;
            Httpx.Builder request = Httpx.request(HttpUrl.get(sourceUrl));
            // The Authorization header is added only for a non-empty value, which is sent
            // unchanged.
            if (LangUtils.isNotEmpty(encryptedAuth)) {
                request.addHeader("Authorization", encryptedAuth);
            }
            request.addHeader("Accept-Encoding", "UTF-8");
            // The response body's character stream becomes the parser's input source.
            reader = request.execute().body().charStream();
            xr.parse(new InputSource(reader));

        } catch (NewsFeedHandler.BreakParsingException exceedMaxCount) {
            Log.v(TAG, "Exceed max segments count");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
    }

    private static void disableExternalEntities(XMLReader xr) {
        try {
            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXNotRecognizedException | SAXNotSupportedException e) {
            // the parser does not offer these features; parse with its defaults
        }
    }
}
