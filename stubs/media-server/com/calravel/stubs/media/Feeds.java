/*
 * Part of the media stand-in (MediaServer): the station's news feeds and web pages, from feeds.xml beside this file.
 *
 *   GET /feeds/<feed>.rss     the feed as RSS 2.0
 *   GET /feeds/<feed>.atom    the same feed as Atom
 *   GET /pages/<page>.html    a page of the station's web site (pages in feeds.xml; a feed item's page otherwise)
 *
 * Each item of feeds.xml becomes an RSS <item> or Atom <entry>: its title, page (link), summary, content and
 * category; its <image> as media:content, itunes:image and (RSS) an image enclosure; its <audio> as an enclosure
 * (Atom: link rel="enclosure"); its <video> as media:content of a video type; its radiobookmark: tags and <vimeoid>
 * as they are.
 * Times are counted from now: <hours-ago> gives the publication date, <starts-in> and <ends-in> (hours) the
 * radiobookmark:starttime and endtime of a news river card.
 */
package com.calravel.stubs.media;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Locale;

import org.w3c.dom.Element;

final class Feeds {
    private static final String NAMESPACES = " xmlns:media=\"http://search.yahoo.com/mrss/\""
            + " xmlns:content=\"http://purl.org/rss/1.0/modules/content/\""
            + " xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\""
            + " xmlns:radiobookmark=\"http://www.radiobookmark.com/rss/\"";
    private static final DateTimeFormatter RFC_822 = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");
    private static final Element DATA = Served.load("feeds.xml");

    private Feeds() {
    }

    static void register(HttpServer http) {
        http.createContext("/feeds/", Feeds::feed);
        http.createContext("/pages/", Feeds::page);
    }

    private static void feed(HttpExchange ex) throws IOException {
        final String path = ex.getRequestURI().getPath().substring("/feeds/".length());
        final boolean atom = path.endsWith(".atom");
        final Element feed = find("feed", path.substring(0, Math.max(0, path.lastIndexOf('.'))));
        if (feed == null || !(atom || path.endsWith(".rss"))) {
            Served.notFound(ex);
            return;
        }
        final String host = Served.host(ex);
        final String xml = (atom ? atom(feed, host + "/feeds/" + path) : rss(feed)).replace("{host}", host);
        Served.send(ex, 200, atom ? "application/atom+xml; charset=utf-8" : "application/rss+xml; charset=utf-8", xml);
    }

    private static String rss(Element feed) {
        final StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"")
                .append(NAMESPACES).append("><channel>");
        element(xml, "title", feed.getAttribute("title"));
        element(xml, "link", "{host}/pages/" + feed.getAttribute("name") + ".html");
        element(xml, "description", feed.getAttribute("title"));
        for (Element item : Served.children(feed, "item")) {
            xml.append("<item>");
            element(xml, "title", Served.text(item, "title"));
            element(xml, "link", page(item));
            element(xml, "guid", guid(item));
            element(xml, "pubDate", published(item).format(RFC_822));
            element(xml, "description", Served.text(item, "summary"));
            if (!Served.text(item, "content").isEmpty()) element(xml, "content:encoded", Served.text(item, "content"));
            if (!Served.text(item, "category").isEmpty()) element(xml, "category", Served.text(item, "category"));
            final String image = image(item);
            if (image != null) {
                media(xml, image, "image/png", "image");
                // Length is always 0 here, where RSS 2.0 gives the enclosure's size in bytes.
                xml.append("<enclosure url=\"").append(image).append("\" type=\"image/png\" length=\"0\"/>");
                xml.append("<itunes:image href=\"").append(image).append("\"/>");
            }
            if (!Served.text(item, "audio").isEmpty())
                xml.append("<enclosure url=\"").append(Served.escape(Served.text(item, "audio"))).append("\" type=\"audio/mpeg\" length=\"0\"/>");
            extras(xml, item);
            xml.append("</item>");
        }
        return xml.append("</channel></rss>").toString();
    }

    private static String atom(Element feed, String self) {
        final StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><feed xmlns=\"http://www.w3.org/2005/Atom\"")
                .append(NAMESPACES).append('>');
        element(xml, "title", feed.getAttribute("title"));
        element(xml, "id", self);
        xml.append("<link rel=\"self\" href=\"").append(self).append("\"/>");
        element(xml, "updated", ZonedDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.SECONDS).format(ISO));
        for (Element item : Served.children(feed, "item")) {
            xml.append("<entry>");
            element(xml, "title", Served.text(item, "title"));
            xml.append("<link href=\"").append(page(item)).append("\"/>");
            element(xml, "id", guid(item));
            element(xml, "updated", published(item).format(ISO));
            element(xml, "summary", Served.text(item, "summary"));
            if (!Served.text(item, "content").isEmpty()) element(xml, "content", Served.text(item, "content"));
            if (!Served.text(item, "category").isEmpty()) {
                xml.append("<category term=\"").append(Served.escape(Served.text(item, "category"))).append("\">")
                        .append(Served.escape(Served.text(item, "category"))).append("</category>");
            }
            final String image = image(item);
            if (image != null) {
                media(xml, image, "image/png", "image");
                xml.append("<itunes:image href=\"").append(image).append("\"/>");
            }
            if (!Served.text(item, "audio").isEmpty())
                xml.append("<link rel=\"enclosure\" type=\"audio/mpeg\" href=\"").append(Served.escape(Served.text(item, "audio"))).append("\"/>");
            extras(xml, item);
            xml.append("</entry>");
        }
        return xml.append("</feed>").toString();
    }

    /** The video, the radiobookmark: tags and vimeoid (as they are) and the river card's window. */
    private static void extras(StringBuilder xml, Element item) {
        if (!Served.text(item, "video").isEmpty()) media(xml, Served.escape(Served.text(item, "video")), "video/mp4", "video");
        for (Element tag : Served.children(item, null)) {
            if (tag.getTagName().startsWith("radiobookmark:") || tag.getTagName().equals("vimeoid"))
                element(xml, tag.getTagName(), tag.getTextContent().trim());
        }
        final ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.MINUTES);
        if (!Served.text(item, "starts-in").isEmpty())
            element(xml, "radiobookmark:starttime", now.plusMinutes(minutes(Served.text(item, "starts-in"))).format(ISO));
        if (!Served.text(item, "ends-in").isEmpty())
            element(xml, "radiobookmark:endtime", now.plusMinutes(minutes(Served.text(item, "ends-in"))).format(ISO));
    }

    private static void page(HttpExchange ex) throws IOException {
        final String path = ex.getRequestURI().getPath().substring("/pages/".length());
        final String name = path.endsWith(".html") ? path.substring(0, path.length() - ".html".length()) : path;
        Element page = find("page", name);
        String title = page != null ? page.getAttribute("title") : null;
        String body = page != null ? page.getTextContent().trim() : null;
        for (Element feed : Served.children(DATA, "feed")) {
            for (Element item : Served.children(feed, "item")) {
                if (page == null && ("{host}/pages/" + name + ".html").equals(page(item))) {
                    page = item;
                    title = Served.text(item, "title");
                    body = Served.text(item, "content").isEmpty() ? Served.escape(Served.text(item, "summary")) : Served.text(item, "content");
                }
            }
        }
        if (page == null) {
            Served.notFound(ex);
            return;
        }
        final String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + Served.escape(title) + "</title></head><body><h1>"
                + Served.escape(title) + "</h1><p>" + body + "</p></body></html>";
        Served.send(ex, 200, "text/html; charset=utf-8", html.replace("{host}", Served.host(ex)));
    }

    private static Element find(String kind, String name) {
        for (Element element : Served.children(DATA, kind)) {
            if (element.getAttribute("name").equals(name)) return element;
        }
        return null;
    }

    private static String page(Element item) {
        return "{host}/pages/" + Served.text(item, "page") + ".html";
    }

    private static String guid(Element item) {
        return "{host}/feeds/items/" + item.getAttribute("id");
    }

    private static String image(Element item) {
        return Served.text(item, "image").isEmpty() ? null : "{host}/images/" + Served.escape(Served.text(item, "image")) + ".png";
    }

    private static ZonedDateTime published(Element item) {
        return ZonedDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.MINUTES).minusMinutes(minutes(Served.text(item, "hours-ago")));
    }

    private static long minutes(String hours) {
        return hours.isEmpty() ? 0 : Math.round(Double.parseDouble(hours) * 60);
    }

    private static void media(StringBuilder xml, String url, String type, String medium) {
        xml.append("<media:content url=\"").append(url).append("\" type=\"").append(type).append("\" medium=\"")
                .append(medium).append("\" width=\"600\" height=\"450\"/>");
    }

    private static void element(StringBuilder xml, String name, String value) {
        xml.append('<').append(name).append('>').append(Served.escape(value)).append("</").append(name).append('>');
    }
}
