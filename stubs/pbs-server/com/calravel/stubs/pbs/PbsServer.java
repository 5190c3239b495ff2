/*
 * Stands in for the PBS hosts the app names, which cannot be reached from here: the TV schedule service (TVSS,
 * services.pbs.org), the Media Manager (media.services.pbs.org), MVault (mvault.services.pbs.org) and the PBS account
 * web login (account.pbs.org). The setting pbs.host points them all here.
 *
 * It loads pbs.xml beside this file (schedules, shows, memberships, accounts) and computes every answer from that
 * data and the request, in the JSON the app parses; each service checks the keys it is given against the data.
 *
 * Endpoints (paths as the app calls them):
 *   GET  /tvss/{callSign}/day/{yyyyMMdd}/            header X-PBSAUTH; the listings of that day of the week
 *   GET  /api/v1/shows/{id}/                          Media Manager (JSON:API, Basic auth, 401 without it);
 *   GET  /api/v1/shows/{id}/specials/                 lists are paged (page, page-size; 2 a page unless asked)
 *   GET  /api/v1/shows/{id}/seasons/                  through links.next
 *   GET  /api/v1/seasons/{id}/episodes/
 *   GET  /api/v1/assets/?show-id=&season-id=&episode-id=&special-id=&type=&availability=&sort=
 *   GET  /api/v1/assets/{id}/
 *   GET  /api/{stationId}/memberships/filter/active?email=        MVault (Basic auth)
 *   GET|POST /oauth2/login/, GET /oauth2/profile/, GET /oauth2/logout/   the PBS account web login (a session cookie)
 *
 * Plain JDK (com.sun.net.httpserver), listening on 127.0.0.1 only. Start it from the project folder, after a build:
 *   java -cp target/test-classes com.calravel.stubs.pbs.PbsServer [port]        (default: a free port)
 * and point the app at it with the setting -Dpbs.host=http://127.0.0.1:PORT . The data names the media stand-in
 * (stubs/media-server) as {media}, filled in from the setting media.host.
 */
package com.calravel.stubs.pbs;

import com.calravel.stubs.rbm.RbmServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Answers HTTP requests for TV schedule listings, paged media-catalogue documents, membership
 * lookups and a cookie-based web sign-in, computing each answer from one XML document loaded at
 * start. Each exchange is read into a Request and then routed by method and path to one service
 * method while the server's lock is held, so only one request at a time touches the shared session
 * map. That method builds a Reply whose body is either an HTML page or nested maps and lists that
 * writeJson turns into JSON. The {host} placeholder in bodies and headers, and the {media}
 * placeholder in bodies, are filled in only when handle sends the reply, so paging links and
 * redirects name this server's own port. Any RuntimeException while reading or routing a request
 * becomes a 500 reply that carries the exception text.
 */
public final class PbsServer {

    /** The app's setting that points the PBS hosts at a server. */
    public static final String HOST_PROPERTY = "pbs.host";
    /** The setting that names the media stand-in, whose address the data names as {media}. */
    public static final String MEDIA_HOST_PROPERTY = "media.host";
    public static final String DATA_FILE = "pbs.xml";
    static final String DATA_PATH = "stubs/pbs-server/com/calravel/stubs/pbs/" + DATA_FILE;

    private static final int PAGE_SIZE = 2;
    private static final String VIDEO_PROFILE = "mp4-16x9-baseline";
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");

    private final HttpServer http;
    private final Element data;
    private final Map<String, String> sessions = new HashMap<>(); // web login: session cookie -> e-mail

    private PbsServer(HttpServer http, Element data) {
        this.http = http;
        this.data = data;
        http.createContext("/", this::handle);
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free one. */
    public static PbsServer start(int port) throws IOException {
        final HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final PbsServer server = new PbsServer(http, loadData());
        http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        final PbsServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("PBS stand-in listening at " + server.url() + " (data: " + DATA_FILE + ")");
    }

    /** The base url, e.g. http://127.0.0.1:8092 */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The stand-in the tests of this JVM share, at the setting {@value #HOST_PROPERTY} (as the RBM stand-in's). */
    public static String shared() throws IOException {
        return RbmServer.shared(HOST_PROPERTY, port -> start(port).url());
    }

    // ---------------------------------------------------------------------------------------------- dispatching

    private static final class Request {
        final String method;
        final String path;
        final Map<String, String> query;
        final HttpExchange exchange;
        final Map<String, String> form;

        Request(HttpExchange ex) throws IOException {
            exchange = ex;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            query = params(ex.getRequestURI().getRawQuery());
            form = params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        String cookie(String name) {
            final String cookies = header("Cookie");
            if (cookies == null) return null;
            for (String cookie : cookies.split(";")) {
                final String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals(name)) return pair[1];
            }
            return null;
        }
    }

    private static final class Reply {
        final int status;
        final String type;
        final String body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String type, String body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            final Request request = new Request(ex);
            synchronized (this) {
                reply = route(request);
            }
        } catch (RuntimeException e) {
            reply = json(500, obj("errors", String.valueOf(e)));
        }
        final String media = System.getProperty(MEDIA_HOST_PROPERTY, "");
        final byte[] body = reply.body.replace("{host}", url()).replace("{media}", media).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.type + "; charset=utf-8");
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            ex.getResponseHeaders().set(header.getKey(), header.getValue().replace("{host}", url()));
        }
        ex.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private Reply route(Request r) {
        Matcher m;
        if (r.method.equals("GET") && (m = match("/tvss/([^/]+)/day/(\\d{8})/?", r.path)) != null)
            return tvss(m.group(1), m.group(2), r.header("X-PBSAUTH"));
        if (r.path.startsWith("/api/v1/")) return mediaManager(r, r.path.substring("/api/v1".length()));
        if (r.method.equals("GET") && (m = match("/api/([^/]+)/memberships/filter/active/?", r.path)) != null)
            return mvault(m.group(1), r.query.get("email"), r.header("Authorization"));
        if (r.path.equals("/oauth2/login/")) return r.method.equals("POST") ? signIn(r.form) : loginPage(null);
        if (r.method.equals("GET") && r.path.equals("/oauth2/profile/")) return profile(r.cookie("pbs_session"));
        if (r.method.equals("GET") && r.path.equals("/oauth2/logout/")) return signOut(r.cookie("pbs_session"));
        return json(404, obj("errors", "No route matches [" + r.method + "] \"" + r.path + "\""));
    }

    // ---------------------------------------------------------------------------------------------- TVSS

    private Reply tvss(String callSign, String date, String key) {
        final Element tvss = child(data, "tvss");
        if (!tvss.getAttribute("key").equals(key)) return json(403, obj("detail", "Invalid or missing X-PBSAUTH key"));
        Element station = null;
        for (Element it : children(tvss, "station")) {
            if (it.getAttribute("call-sign").equalsIgnoreCase(callSign)) station = it;
        }
        if (station == null) return json(404, obj("detail", "Unknown call sign " + callSign));
        final DayOfWeek day = LocalDate.parse(date, DAY).getDayOfWeek();
        final List<Object> feeds = new ArrayList<>();
        for (Element feed : children(station, "feed")) {
            final List<Element> listings = new ArrayList<>();
            for (Element listing : children(feed, "listing")) {
                if (airsOn(listing.getAttribute("days"), day)) listings.add(listing);
            }
            listings.sort(Comparator.comparing(it -> it.getAttribute("start")));
            final List<Object> items = new ArrayList<>();
            for (Element listing : listings) {
                final List<Object> images = new ArrayList<>();
                for (Element image : children(listing, "image")) {
                    images.add(obj("image", image.getTextContent().trim(), "ratio", image.getAttribute("ratio"),
                            "external_profile", image.getAttribute("profile")));
                }
                items.add(obj("title", listing.getAttribute("title"),
                        "episode_title", attr(listing, "episode-title"),
                        "episode_description", attr(listing, "episode-description"),
                        "description", attr(listing, "description"),
                        "start_time", listing.getAttribute("start"),
                        "minutes", Integer.parseInt(listing.getAttribute("minutes")),
                        "nola_root", attr(listing, "nola-root"),
                        "program_id", Integer.parseInt(listing.getAttribute("program-id")),
                        "images", images));
            }
            feeds.add(obj("short_name", feed.getAttribute("short-name"), "full_name", feed.getAttribute("full-name"),
                    "timezone", feed.getAttribute("timezone"), "listings", items));
        }
        return json(200, obj("feeds", feeds));
    }

    private static boolean airsOn(String days, DayOfWeek day) {
        return days.equalsIgnoreCase("daily")
                || Arrays.asList(days.toUpperCase(Locale.US).split("\\s+")).contains(day.name().substring(0, 3));
    }

    // ---------------------------------------------------------------------------------------------- Media Manager

    private Reply mediaManager(Request r, String path) {
        final Element mm = child(data, "media-manager");
        if (!basic(mm.getAttribute("key"), mm.getAttribute("secret")).equals(r.header("Authorization"))) {
            return json(401, obj("errors", "Authentication credentials were not provided or are wrong"))
                    .header("WWW-Authenticate", "Basic realm=\"Media Manager\"");
        }
        if (!r.method.equals("GET")) return json(405, obj("errors", "Method not allowed"));
        Matcher m;
        if ((m = match("/shows/([^/]+)/?", path)) != null) {
            final Element show = byId("show", m.group(1));
            return show == null ? notFound() : json(200, document(showValue(show), null));
        }
        if ((m = match("/shows/([^/]+)/(specials|seasons)/?", path)) != null) {
            final Element show = byId("show", m.group(1));
            if (show == null) return notFound();
            final List<Object> values = new ArrayList<>();
            for (Element it : children(show, m.group(2).equals("seasons") ? "season" : "special")) {
                values.add(it.getTagName().equals("season") ? seasonValue(it) : episodeValue(it));
            }
            return page(r, values);
        }
        if ((m = match("/seasons/([^/]+)/episodes/?", path)) != null) {
            final Element season = byId("season", m.group(1));
            if (season == null) return notFound();
            final List<Object> values = new ArrayList<>();
            for (Element episode : children(season, "episode")) values.add(episodeValue(episode));
            return page(r, values);
        }
        if ((m = match("/assets/([^/]+)/?", path)) != null) {
            final Element asset = byId("asset", m.group(1));
            return asset == null ? notFound() : json(200, document(assetValue(asset), null));
        }
        if (match("/assets/?", path) != null) return page(r, assets(r.query));
        return notFound();
    }

    /** The assets the filters select, sorted as asked. */
    private List<Object> assets(Map<String, String> q) {
        final List<Element> found = new ArrayList<>();
        final List<String> types = list(q.get("type"));
        final List<String> audience = audience(q.get("availability"));
        for (Element asset : elements(child(data, "media-manager"), "asset")) {
            final Element parent = (Element) asset.getParentNode();
            final boolean selected = within(asset, "show", q.get("show-id"))
                    && within(asset, "season", q.get("season-id"))
                    && (q.get("episode-id") == null || parent.getTagName().equals("episode") && list(q.get("episode-id")).contains(parent.getAttribute("id")))
                    && (q.get("special-id") == null || parent.getTagName().equals("special") && list(q.get("special-id")).contains(parent.getAttribute("id")))
                    && (types.isEmpty() || types.contains(asset.getAttribute("type")))
                    && (audience == null || audience.contains(asset.getAttribute("availability")));
            if (selected) found.add(asset);
        }
        final String sort = q.get("sort");
        if (sort != null) {
            // premiered_on and encored_on: the data has one date for both
            final Comparator<Element> byDate = Comparator.comparing(it -> it.getAttribute("premiered"));
            found.sort(sort.startsWith("-") ? byDate.reversed() : byDate);
        }
        final List<Object> values = new ArrayList<>();
        for (Element asset : found) values.add(assetValue(asset));
        return values;
    }

    /** The availabilities an audience may watch: public to all, then all members, then the station's members. */
    private static List<String> audience(String availability) {
        final List<String> levels = Arrays.asList("public", "all_members", "station_members");
        return availability == null ? null : levels.subList(0, levels.indexOf(availability) + 1);
    }

    /** Whether the element is the one with the id or lies within it (no id: any). */
    private static boolean within(Element element, String tag, String id) {
        if (id == null) return true;
        for (Node node = element; node instanceof Element; node = node.getParentNode()) {
            if (((Element) node).getTagName().equals(tag)) return ((Element) node).getAttribute("id").equals(id);
        }
        return false;
    }

    private Reply page(Request r, List<Object> values) {
        final int size = parseInt(r.query.get("page-size"), PAGE_SIZE);
        final int page = parseInt(r.query.get("page"), 1);
        final int from = Math.min((page - 1) * size, values.size());
        final int to = Math.min(from + size, values.size());
        String next = null;
        if (to < values.size()) {
            final Map<String, String> query = new LinkedHashMap<>(r.query);
            query.put("page", String.valueOf(page + 1));
            final StringBuilder link = new StringBuilder("{host}").append(r.path);
            char sep = '?';
            for (Map.Entry<String, String> param : query.entrySet()) {
                for (String value : list(param.getValue())) {
                    link.append(sep).append(param.getKey()).append('=').append(value);
                    sep = '&';
                }
            }
            next = link.toString();
        }
        return json(200, document(new ArrayList<>(values.subList(from, to)), next));
    }

    private static Map<String, Object> document(Object data, String next) {
        return obj("data", data, "links", obj("next", next), "jsonapi", obj("version", "1.0"), "meta", obj());
    }

    private Map<String, Object> showValue(Element show) {
        final List<Object> images = new ArrayList<>();
        for (Element image : children(show, "image")) {
            images.add(obj("profile", image.getAttribute("profile"), "image", image.getTextContent().trim()));
        }
        final List<Object> links = new ArrayList<>();
        for (Element link : children(show, "link")) {
            links.add(obj("profile", link.getAttribute("profile"), "value", link.getTextContent().trim()));
        }
        final Map<String, Object> attrs = showRef(show);
        attrs.put("description_long", child(show, "description").getTextContent().trim());
        attrs.put("images", images);
        attrs.put("links", links);
        return obj("type", "show", "id", show.getAttribute("id"), "attributes", attrs);
    }

    /** What an asset's parent tree tells of its show. */
    private static Map<String, Object> showRef(Element show) {
        final List<Object> audience = new ArrayList<>();
        if (!show.getAttribute("audience").isEmpty()) audience.add(obj("scope", show.getAttribute("audience")));
        return obj("title", show.getAttribute("title"), "slug", show.getAttribute("slug"), "audience", audience);
    }

    private static Map<String, Object> seasonValue(Element season) {
        return obj("type", "season", "id", season.getAttribute("id"),
                "attributes", obj("ordinal", Integer.parseInt(season.getAttribute("ordinal")), "title", null));
    }

    /** An episode or a special, with its assets. */
    private Map<String, Object> episodeValue(Element episode) {
        final List<Object> assets = new ArrayList<>();
        for (Element asset : children(episode, "asset")) assets.add(assetValue(asset));
        return obj("type", episode.getTagName(), "id", episode.getAttribute("id"),
                "attributes", obj("ordinal", parseInt(episode.getAttribute("ordinal"), 0),
                        "title", episode.getAttribute("title"), "assets", assets));
    }

    private Map<String, Object> assetValue(Element asset) {
        final Element parent = (Element) asset.getParentNode();
        final String description = asset.getTextContent().trim();
        final Map<String, Object> attrs = obj(
                "title", asset.hasAttribute("title") ? asset.getAttribute("title") : parent.getAttribute("title"),
                "slug", asset.getAttribute("slug"),
                "object_type", asset.getAttribute("type"),
                "duration", Integer.parseInt(asset.getAttribute("duration")),
                "description_short", description,
                "description_long", description,
                "availability_window", asset.getAttribute("availability"),
                "premiered_on", asset.getAttribute("premiered"),
                "encored_on", asset.getAttribute("premiered"),
                "images", new ArrayList<>(),
                "videos", obj("all_members", List.of(obj("profile", VIDEO_PROFILE,
                        "url", "{media}/media/" + asset.getAttribute("id") + ".mp4"))),
                "parent_tree", tree(parent));
        return obj("type", "asset", "id", asset.getAttribute("id"), "attributes", attrs);
    }

    /** The parent tree of an asset: its episode, special, season or show, up to the show. */
    private static Map<String, Object> tree(Element e) {
        final Element up = (Element) e.getParentNode();
        final Map<String, Object> attrs;
        switch (e.getTagName()) {
            case "show":
                attrs = showRef(e);
                break;
            case "season":
                attrs = obj("ordinal", Integer.parseInt(e.getAttribute("ordinal")), "show", tree(up));
                break;
            case "episode":
                attrs = obj("ordinal", Integer.parseInt(e.getAttribute("ordinal")), "title", e.getAttribute("title"),
                        "season", tree(up));
                break;
            default: // special
                attrs = obj("title", e.getAttribute("title"), "show", tree(up));
        }
        return obj("type", e.getTagName(), "id", e.getAttribute("id"), "attributes", attrs);
    }

    private Element byId(String tag, String id) {
        for (Element it : elements(child(data, "media-manager"), tag)) {
            if (it.getAttribute("id").equals(id)) return it;
        }
        return null;
    }

    private static Reply notFound() {
        return json(404, obj("errors", "Not found"));
    }

    // ---------------------------------------------------------------------------------------------- MVault

    private Reply mvault(String stationId, String email, String auth) {
        final Element mvault = child(data, "mvault");
        if (!basic(mvault.getAttribute("key"), mvault.getAttribute("secret")).equals(auth))
            return json(401, obj("errors", "Invalid API key or secret"));
        if (!mvault.getAttribute("station-id").equals(stationId)) return json(404, obj("errors", "Unknown station " + stationId));
        final ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.SECONDS);
        final List<Object> objects = new ArrayList<>();
        for (Element membership : children(mvault, "membership")) {
            if (!membership.getAttribute("email").equalsIgnoreCase(String.valueOf(email))
                    || !membership.getAttribute("status").equals("On")) continue;
            final ZonedDateTime start = now.plus(Period.parse(membership.getAttribute("start")));
            final ZonedDateTime expire = now.plus(Period.parse(membership.getAttribute("expire")));
            final ZonedDateTime grace = now.plus(Period.parse(membership.getAttribute("grace")));
            objects.add(obj("first_name", membership.getAttribute("first-name"),
                    "last_name", membership.getAttribute("last-name"),
                    "email", membership.getAttribute("email"),
                    "status", membership.getAttribute("status"),
                    "start_date", start.toString(), "expire_date", expire.toString(), "grace_period", grace.toString(),
                    "current_state", obj("has_access", start.isBefore(now) && grace.isAfter(now))));
        }
        return json(200, obj("collection_info", obj("current_page_number", 1, "total_items_count", objects.size()),
                "objects", objects));
    }

    // ---------------------------------------------------------------------------------------------- web login

    private static Reply loginPage(String error) {
        return html(200, "Sign in to PBS", (error != null ? "<p class=\"error\">" + escape(error) + "</p>" : "")
                + "<form method=\"post\" action=\"/oauth2/login/\">"
                + "<label>E-mail <input type=\"email\" name=\"email\"></label>"
                + "<label>Password <input type=\"password\" name=\"password\"></label>"
                + "<button type=\"submit\">Sign in</button></form>");
    }

    private Reply signIn(Map<String, String> form) {
        final String email = form.getOrDefault("email", "").trim();
        for (Element account : children(child(data, "accounts"), "account")) {
            if (account.getAttribute("email").equalsIgnoreCase(email)
                    && account.getAttribute("password").equals(form.get("password"))) {
                final String session = UUID.randomUUID().toString();
                sessions.put(session, account.getAttribute("email"));
                return new Reply(302, "text/html", "")
                        .header("Location", "{host}/oauth2/profile/")
                        .header("Set-Cookie", "pbs_session=" + session + "; Path=/; HttpOnly");
            }
        }
        return loginPage("The e-mail or the password is not right.");
    }

    private Reply profile(String session) {
        final String email = session != null ? sessions.get(session) : null;
        if (email == null) return new Reply(302, "text/html", "").header("Location", "{host}/oauth2/login/");
        return html(200, "Your PBS profile", "<p>Signed in as " + escape(email) + "</p>");
    }

    private Reply signOut(String session) {
        if (session != null) sessions.remove(session);
        return html(200, "Signed out", "<p>You are signed out of your PBS account.</p>")
                .header("Set-Cookie", "pbs_session=; Path=/; Max-Age=0");
    }

    // ---------------------------------------------------------------------------------------------- helpers

    private static Reply html(int status, String title, String body) {
        return new Reply(status, "text/html", "<!DOCTYPE html><html><head><title>" + escape(title)
                + "</title></head><body><h1>" + escape(title) + "</h1>" + body + "</body></html>");
    }

    private static Reply json(int status, Object value) {
        final StringBuilder json = new StringBuilder();
        writeJson(json, value);
        return new Reply(status, "application/json", json.toString());
    }

    private static void writeJson(StringBuilder json, Object value) {
        if (value instanceof Map) {
            json.append('{');
            String sep = "";
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                json.append(sep);
                writeJson(json, String.valueOf(entry.getKey()));
                json.append(':');
                writeJson(json, entry.getValue());
                sep = ",";
            }
            json.append('}');
        } else if (value instanceof List) {
            json.append('[');
            String sep = "";
            for (Object item : (List<?>) value) {
                json.append(sep);
                writeJson(json, item);
                sep = ",";
            }
            json.append(']');
        } else if (value instanceof String) {
            json.append('"');
            for (char c : ((String) value).toCharArray()) {
                if (c == '"' || c == '\\') json.append('\\').append(c);
                else if (c < 0x20) json.append(String.format("\\u%04x", (int) c));
                else json.append(c);
            }
            json.append('"');
        } else {
            json.append(value); // numbers, booleans, null
        }
    }

    /** A JSON object of the keys and values given in turn. */
    private static Map<String, Object> obj(Object... keysAndValues) {
        final Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private static String basic(String user, String password) {
        return "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
    }

    private static Element loadData() throws IOException {
        final InputStream resource = PbsServer.class.getResourceAsStream(DATA_FILE);
        try (InputStream in = resource != null ? resource : new java.io.FileInputStream(DATA_PATH)) {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Can't read " + DATA_FILE, e);
        }
    }

    private static List<Element> children(Element parent, String name) {
        final List<Element> result = new ArrayList<>();
        final NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            final Node node = nodes.item(i);
            if (node instanceof Element && ((Element) node).getTagName().equals(name)) result.add((Element) node);
        }
        return result;
    }

    /** The elements of that name at any depth. */
    private static List<Element> elements(Element parent, String name) {
        final List<Element> result = new ArrayList<>();
        final NodeList nodes = parent.getElementsByTagName(name);
        for (int i = 0; i < nodes.getLength(); i++) result.add((Element) nodes.item(i));
        return result;
    }

    private static Element child(Element parent, String name) {
        return children(parent, name).get(0);
    }

    private static String attr(Element element, String name) {
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    private static List<String> list(String value) {
        return value == null || value.isEmpty() ? new ArrayList<>() : Arrays.asList(value.split(","));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Matcher match(String regex, String path) {
        final Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    private static Map<String, String> params(String raw) {
        final Map<String, String> q = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            final int eq = pair.indexOf('=');
            final String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            final String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            q.merge(name, value, (a, b) -> a + "," + b); // a repeated parameter reads as one list
        }
        return q;
    }

    private static int parseInt(String s, int otherwise) {
        try {
            return s != null && !s.isEmpty() ? Integer.parseInt(s.trim()) : otherwise;
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
