/*
 * Stands in for the RBM web API (RbmApi.config.baseUrl and the other RBM hosts the app names: the on-demand
 * catalogue, user accounts and bookmarks, authenticated content), which cannot be reached from here.
 *
 * It loads stations.xml beside this file (stations with their streams, layouts and underwritings, on-demand
 * programs and segments, live schedules, users, members) and computes every answer from that data and from what
 * was posted to it (users created or changed, bookmarks added, trashed and shared, metrics recorded), in the XML the app parses.
 *
 * Endpoints (paths as the app calls them):
 *   GET  /v2/station_group.xml?station_id=&accepts_media_types=    the group of a station, streams filtered
 *   GET  /v2/stations/{id}.xml?accepts_media_types=                 one station (404 unknown; 400 with
 *                                                                   ActiveRecord::RecordNotFound when inactive)
 *   GET  /v2/stations/{id}/progseg.xml                              programs of a station with their segments
 *   GET  /v2/stations/{id}/programs.xml?start_date=&end_date=&accepts_media_types=&enable_logo=
 *   GET  /programs.xml?accepts_media_types=                         every program
 *   GET  /v2/programs/{id}/segments.xml?start_date=&end_date=       a program with the segments of those days
 *   GET  /stations.xml                                              every active station
 *   GET  /v2/segments/search.xml?search=&offset=&limit=&source=&station_group_id=
 *   GET  /stations/{id}/schedules.xml?date=yyyyMMdd                 the schedule of that day of the week
 *   GET  /api/v3/pbsschedule/{callSign}/day/{yyyyMMdd}/              that schedule as a PBS TV schedule (JSON)
 *   GET|POST|PUT /user.xml                                          user account (GET and PUT with basic auth)
 *   GET|POST /bookmarks.xml, POST /bookmarks/{id}/trash.xml, POST /bookmarks/{id}/share.xml   (basic auth)
 *   POST /stations/{id}/authenticated_content.xml                   members' access code check (basic auth)
 *   POST /user/metrics.xml, GET /user/metrics.xml                   a user action record (<metric>) kept; those kept
 *
 * Plain JDK (com.sun.net.httpserver), listening on 127.0.0.1 only. Start it from the project folder:
 *   java stubs/rbm-server/com/calravel/stubs/rbm/RbmServer.java [port]        (default port 8090)
 * and point the app's RBM hosts at it with the setting -Drbm.host=http://127.0.0.1:PORT . The data names the media
 * stand-in as {media}; give the server its address with -Dmedia.host=http://127.0.0.1:PORT .
 */
package com.calravel.stubs.rbm;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class RbmServer {

    public static final String DATA_FILE = "stations.xml";
    /** The app's setting that points its RBM hosts at a server (RbmApi.Config.HOST_PROPERTY). */
    public static final String HOST_PROPERTY = "rbm.host";
    /** The setting that names the media stand-in (stubs/media-server), whose address the data names as {media}. */
    public static final String MEDIA_HOST_PROPERTY = "media.host";
    static final String DATA_PATH = "stubs/rbm-server/com/calravel/stubs/rbm/" + DATA_FILE;

    private static final Set<String> MEDIA_TYPES = new HashSet<>(Arrays.asList(
            "MP3", "AAC", "REAL", "WMA", "FLASH_MP3", "AUTHENTICATED_MP3", "AUTHENTICATED_AAC", "HLS_MP3", "HLS_AAC"));
    private static final String USER_FIELDS = "login password firstname lastname email default-station-id "
            + "membership-station-id address-1 address-2 city zip state minimum-listening-time-between-audio-inserts";
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final DateTimeFormatter AIR_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("hh:mm:ss a", Locale.US);
    private static final String HTTP_DATE = "yyyy-MM-dd'T'HH:mm:ssZ";

    private final HttpServer http;
    private final Element data;
    private final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    private final List<Map<String, String>> bookmarks = new ArrayList<>();
    private final List<String> metrics = new ArrayList<>();
    private static final Map<String, String> sharedUrls = new HashMap<>();
    private int lastUserId;
    private int lastBookmarkId;

    private RbmServer(HttpServer http, Document data) {
        this.http = http;
        this.data = data.getDocumentElement();
        // an air date "today-N" is N days before today, so the programs' current week has its segments
        final NodeList airDates = data.getElementsByTagName("air-date");
        for (int i = 0; i < airDates.getLength(); i++) {
            final String date = airDates.item(i).getTextContent().trim();
            if (date.startsWith("today")) {
                airDates.item(i).setTextContent(LocalDate.now().minusDays(date.length() > 5 ? Integer.parseInt(date.substring(6)) : 0).format(AIR_DATE));
            }
        }
        for (Element user : children(child(this.data, "users"), "user")) {
            addUser(fields(user));
        }
        http.createContext("/", this::handle);
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free one. */
    public static RbmServer start(int port) throws IOException {
        final HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final RbmServer server = new RbmServer(http, loadData());
        http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        final RbmServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("RBM stand-in listening at " + server.url() + " (data: " + DATA_FILE + ")");
    }

    /** The base url, e.g. http://127.0.0.1:8090 */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The stand-in the tests of this JVM share (see {@link #shared(String, Starter)}). */
    public static String shared() throws IOException {
        return shared(HOST_PROPERTY, port -> start(port).url());
    }

    /** How a stand-in starts on a port of 127.0.0.1 (0 takes a free one); gives its base url. */
    public interface Starter {
        String start(int port) throws IOException;
    }

    /**
     * The stand-in the tests of this JVM share, for each setting that names one (the stand-ins in stubs/ all go
     * through here): the one at the setting when it names a port of 127.0.0.1 (started here unless it is already
     * listening), else one on a free port, which the setting is then set to. Returns its base url.
     */
    public static synchronized String shared(String property, Starter starter) throws IOException {
        if (!sharedUrls.containsKey(property)) {
            final String host = System.getProperty(property);
            final Matcher m = host != null ? Pattern.compile("http://127\\.0\\.0\\.1:(\\d+)/?").matcher(host) : null;
            if (m != null && m.matches()) {
                try {
                    starter.start(Integer.parseInt(m.group(1)));
                } catch (BindException alreadyListening) {
                    // started by another class loader of this JVM (or by hand): use it
                }
                sharedUrls.put(property, "http://127.0.0.1:" + m.group(1));
            } else {
                sharedUrls.put(property, starter.start(0));
                System.setProperty(property, sharedUrls.get(property));
            }
        }
        return sharedUrls.get(property);
    }

    // ---------------------------------------------------------------------------------------------- dispatching

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            synchronized (this) {
                reply = route(ex.getRequestMethod(), ex.getRequestURI().getPath(), query(ex.getRequestURI().getRawQuery()),
                        ex.getRequestHeaders().getFirst("Authorization"), readAll(ex.getRequestBody()));
            }
        } catch (RuntimeException e) {
            reply = errors(500, String.valueOf(e));
        }
        // the data names the media stand-in (stubs/media-server) as {media}: its address, from its setting
        final String media = System.getProperty(MEDIA_HOST_PROPERTY);
        final byte[] body = (media == null ? reply.body : reply.body.replace("{media}", media)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", (reply.body.startsWith("{") ? "application/json" : "application/xml") + "; charset=utf-8");
        ex.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private Reply route(String method, String path, Map<String, String> q, String auth, String body) {
        Matcher m;
        if (method.equals("GET") && path.equals("/v2/station_group.xml")) return stationGroup(q);
        if (method.equals("GET") && (m = match("/v2/stations/(\\d+)\\.xml", path)) != null) return station(m.group(1), q);
        if (method.equals("GET") && (m = match("/v2/stations/(\\d+)/progseg\\.xml", path)) != null)
            return stationPrograms(m.group(1), null, null, null, true);
        if (method.equals("GET") && (m = match("/v2/stations/(\\d+)/programs\\.xml", path)) != null)
            return stationPrograms(m.group(1), q.get("start_date"), q.get("end_date"), q.get("accepts_media_types"),
                    !"false".equals(q.get("enable_logo")));
        if (method.equals("GET") && path.equals("/programs.xml")) return allPrograms(q.get("accepts_media_types"));
        if (method.equals("GET") && (m = match("/v2/programs/(\\d+)/segments\\.xml", path)) != null)
            return programSegments(m.group(1), q.get("start_date"), q.get("end_date"));
        if (method.equals("GET") && path.equals("/stations.xml")) return allStations();
        if (method.equals("GET") && path.equals("/v2/segments/search.xml")) return search(q);
        if (method.equals("GET") && (m = match("/stations/(\\d+)/schedules\\.xml", path)) != null) return schedules(m.group(1), q.get("date"));
        if (method.equals("GET") && (m = match("/api/v3/pbsschedule/([^/]+)/day/(\\d{8})/?", path)) != null)
            return pbsSchedule(m.group(1), m.group(2));
        if (path.equals("/user.xml")) {
            if (method.equals("POST")) return createUser(body);
            if (method.equals("GET")) return getUser(auth);
            if (method.equals("PUT")) return updateUser(auth, body);
        }
        if (path.equals("/bookmarks.xml")) {
            if (method.equals("GET")) return listBookmarks(auth, q);
            if (method.equals("POST")) return addBookmark(auth, body);
        }
        if (method.equals("POST") && (m = match("/bookmarks/(\\d+)/trash\\.xml", path)) != null) return trashBookmark(auth, m.group(1));
        if (method.equals("POST") && (m = match("/bookmarks/(\\d+)/share\\.xml", path)) != null) return shareBookmark(auth, m.group(1), body);
        if (method.equals("POST") && (m = match("/stations/(\\d+)/authenticated_content\\.xml", path)) != null)
            return authenticatedContent(auth, m.group(1), body);
        if (path.equals("/user/metrics.xml")) {
            if (method.equals("POST")) return recordMetric(body);
            if (method.equals("GET")) return ok(new StringBuilder("<metrics>").append(String.join("", metrics)).append("</metrics>"));
        }
        return errors(404, "No route matches [" + method + "] \"" + path + "\"");
    }

    // ---------------------------------------------------------------------------------------------- metrics

    /** Keeps a user action record that names its record id and action type. */
    private Reply recordMetric(String body) {
        final Element metric = parse(body);
        final Map<String, String> fields = fields(metric);
        if (!metric.getTagName().equals("metric") || fields.get("record-id") == null || fields.get("action-type") == null)
            return errors(422, "Record id and action type can't be blank");
        final StringBuilder xml = new StringBuilder();
        write(xml, metric);
        metrics.add(xml.toString());
        return new Reply(201, xml.toString());
    }

    // ---------------------------------------------------------------------------------------------- stations

    private Reply stationGroup(Map<String, String> q) {
        final Set<String> media = mediaTypes(q.get("accepts_media_types"));
        if (media == null) return unknownMediaType(q.get("accepts_media_types"));
        final String id = q.get("station_id");
        List<String> ids = null;
        for (Element group : children(child(data, "station-groups"), "station-group")) {
            final List<String> members = texts(group, "station-id");
            if (group.getAttribute("id").equals(id) || members.contains(id)) ids = members;
        }
        if (ids == null && activeStation(id) != null) ids = Collections.singletonList(id);
        if (ids == null) return errors(404, "Couldn't find a station group of station " + id);
        final StringBuilder xml = new StringBuilder("<stations type=\"array\">");
        for (String memberId : ids) {
            final Element station = activeStation(memberId);
            if (station != null) writeStation(xml, station, media);
        }
        return ok(xml.append("</stations>"));
    }

    private Reply station(String id, Map<String, String> q) {
        final Set<String> media = mediaTypes(q.get("accepts_media_types"));
        if (media == null) return unknownMediaType(q.get("accepts_media_types"));
        final Element station = stationById(id);
        if (station == null) return errors(404, "Station " + id + " not found");
        if ("false".equals(station.getAttribute("active")))
            return errors(400, "ActiveRecord::RecordNotFound: Couldn't find Station with id=" + id);
        final StringBuilder xml = new StringBuilder();
        writeStation(xml, station, media);
        return ok(xml);
    }

    private Reply allStations() {
        final StringBuilder xml = new StringBuilder("<stations type=\"array\">");
        for (Element station : children(child(data, "stations"), "station")) {
            if (!"false".equals(station.getAttribute("active"))) writeStation(xml, station, null);
        }
        return ok(xml.append("</stations>"));
    }

    private void writeStation(StringBuilder xml, Element station, Set<String> media) {
        xml.append("<station>");
        for (Element field : children(station, null)) {
            if (field.getTagName().equals("streams") && media != null) {
                xml.append("<streams type=\"array\">");
                for (Element stream : children(field, "stream")) {
                    if (media.contains(text(stream, "codec").toUpperCase(Locale.US))) write(xml, stream);
                }
                xml.append("</streams>");
            } else {
                write(xml, field);
            }
        }
        xml.append("</station>");
    }

    private Element stationById(String id) {
        for (Element station : children(child(data, "stations"), "station")) {
            if (text(station, "id").equals(id)) return station;
        }
        return null;
    }

    private Element activeStation(String id) {
        final Element station = stationById(id);
        return station != null && !"false".equals(station.getAttribute("active")) ? station : null;
    }

    /** The media types asked for (all when none); null when one is unknown. */
    private static Set<String> mediaTypes(String param) {
        if (param == null || param.isEmpty()) return MEDIA_TYPES;
        final Set<String> types = new HashSet<>();
        for (String type : param.split(",")) {
            if (!MEDIA_TYPES.contains(type.trim().toUpperCase(Locale.US))) return null;
            types.add(type.trim().toUpperCase(Locale.US));
        }
        return types;
    }

    private static Reply unknownMediaType(String param) {
        return errors(400, "Unknown media type in accepts_media_types: " + param);
    }

    // ---------------------------------------------------------------------------------------------- programs

    private List<Element> programs() {
        return children(child(data, "programs"), "program");
    }

    private Element programById(String id) {
        for (Element program : programs()) {
            if (text(program, "id").equals(id)) return program;
        }
        return null;
    }

    private Reply stationPrograms(String stationId, String start, String end, String mediaParam, boolean withLogo) {
        if (activeStation(stationId) == null) return errors(404, "Station " + stationId + " not found");
        final Set<String> media = mediaTypes(mediaParam);
        if (media == null) return unknownMediaType(mediaParam);
        final StringBuilder xml = new StringBuilder("<programs type=\"array\">");
        for (Element program : programs()) {
            if (program.getAttribute("station-id").equals(stationId) && media.contains(text(program, "media-type")))
                writeProgram(xml, program, start, end, withLogo);
        }
        return ok(xml.append("</programs>"));
    }

    private Reply allPrograms(String mediaParam) {
        final Set<String> media = mediaTypes(mediaParam);
        if (media == null) return unknownMediaType(mediaParam);
        final StringBuilder xml = new StringBuilder("<programs type=\"array\">");
        for (Element program : programs()) {
            if (media.contains(text(program, "media-type")) && activeStation(program.getAttribute("station-id")) != null)
                writeProgram(xml, program, null, null, true);
        }
        return ok(xml.append("</programs>"));
    }

    private Reply programSegments(String programId, String start, String end) {
        final Element program = programById(programId);
        if (program == null) return errors(404, "Program " + programId + " not found");
        final StringBuilder xml = new StringBuilder();
        writeProgram(xml, program, start, end, true);
        return ok(xml);
    }

    /** A program with its segments aired between the days (yyyyMMdd, both included; all when not given). */
    private void writeProgram(StringBuilder xml, Element program, String start, String end, boolean withLogo) {
        final LocalDate from = start != null ? LocalDate.parse(start, DAY) : LocalDate.MIN;
        final LocalDate to = end != null ? LocalDate.parse(end, DAY) : LocalDate.MAX;
        xml.append("<program>");
        for (Element field : children(program, null)) {
            if (field.getTagName().equals("segments")) {
                xml.append("<segments type=\"array\">");
                for (Element segment : children(field, "segment")) {
                    final LocalDate aired = LocalDate.parse(text(segment, "air-date"), AIR_DATE);
                    if (!aired.isBefore(from) && !aired.isAfter(to)) write(xml, segment);
                }
                xml.append("</segments>");
            } else if (withLogo || !field.getTagName().equals("program-logo-header")) {
                write(xml, field);
            }
        }
        xml.append("</program>");
    }

    // ---------------------------------------------------------------------------------------------- search

    private Reply search(Map<String, String> q) {
        final String[] terms = q.getOrDefault("search", "").trim().toLowerCase(Locale.US).split("\\s+");
        final int offset = parseInt(q.get("offset"), 0);
        final int limit = parseInt(q.get("limit"), 25);
        final String source = q.get("source");
        Set<String> groupStations = null;
        if (q.get("station_group_id") != null) {
            groupStations = new HashSet<>(Collections.singletonList(q.get("station_group_id")));
            for (Element group : children(child(data, "station-groups"), "station-group")) {
                if (group.getAttribute("id").equals(q.get("station_group_id"))) groupStations.addAll(texts(group, "station-id"));
            }
        }
        final List<Element[]> found = new ArrayList<>(); // {program, segment}
        for (Element program : programs()) {
            if (groupStations != null && !groupStations.contains(program.getAttribute("station-id"))) continue;
            if (source != null && !source.equalsIgnoreCase(text(program, "title")) && !source.equals(text(program, "id"))) continue;
            for (Element segment : children(child(program, "segments"), "segment")) {
                final String title = text(segment, "title").toLowerCase(Locale.US);
                boolean all = true;
                for (String term : terms) all &= title.contains(term);
                if (all) found.add(new Element[]{program, segment});
            }
        }
        found.sort(Comparator.comparing((Element[] it) -> text(it[1], "air-date")).reversed()
                .thenComparing(it -> Integer.parseInt(text(it[1], "id"))));
        final StringBuilder xml = new StringBuilder("<segments type=\"array\">");
        for (Element[] it : found.subList(Math.min(offset, found.size()), Math.min(offset + limit, found.size()))) {
            xml.append("<segment>");
            for (Element field : children(it[1], null)) write(xml, field);
            xml.append("<program>");
            for (String name : Arrays.asList("id", "title", "url", "program-logo-header", "bookmarkable")) {
                final Element field = child(it[0], name);
                if (field != null) write(xml, field);
            }
            xml.append("</program></segment>");
        }
        return ok(xml.append("</segments>"));
    }

    // ---------------------------------------------------------------------------------------------- schedules

    private Reply schedules(String stationId, String date) {
        if (activeStation(stationId) == null) return errors(404, "Station " + stationId + " not found");
        final LocalDate day;
        try {
            day = LocalDate.parse(date, DAY);
        } catch (RuntimeException e) {
            return errors(400, "Invalid date: " + date);
        }
        final StringBuilder xml = new StringBuilder("<schedules type=\"array\">");
        int index = 0;
        for (Element schedule : children(child(data, "schedules"), "schedule")) {
            index++;
            if (!schedule.getAttribute("station-id").equals(stationId) || !airsOn(schedule, day.getDayOfWeek())) continue;
            final Element program = programById(schedule.getAttribute("program-id"));
            xml.append("<schedule><id>").append(index).append("</id><station-id>").append(stationId).append("</station-id>");
            write(xml, child(schedule, "start-clock-time"));
            write(xml, child(schedule, "end-clock-time"));
            xml.append("<program>");
            for (String name : Arrays.asList("id", "title", "url", "bookmarkable")) {
                final Element field = program != null ? child(program, name) : null;
                if (field != null) write(xml, field);
            }
            xml.append("</program></schedule>");
        }
        return ok(xml.append("</schedules>"));
    }

    /**
     * The PBS TV schedule that the RBM API gives in place of TVSS: the RBM schedules of the station with that call sign
     * on that day, as one feed named by the first channel of its PBS Schedule layout (pbs-channel-ids).
     */
    private Reply pbsSchedule(String callSign, String date) {
        Element station = null;
        for (Element it : children(child(data, "stations"), "station")) {
            if (text(it, "callsign").equalsIgnoreCase(callSign)) station = it;
        }
        if (station == null) return new Reply(404, "{\"errors\":[\"Unknown call sign " + callSign + "\"]}");
        String channel = callSign;
        for (Element layout : children(child(station, "station-layouts"), "station-layout")) {
            final String ids = text(layout, "pbs-channel-ids");
            if (!ids.isEmpty()) channel = ids.substring(ids.lastIndexOf('*') + 1).split("[,:]")[0].trim();
        }
        final DayOfWeek day = LocalDate.parse(date, DAY).getDayOfWeek();
        final StringBuilder json = new StringBuilder("{\"feeds\":[{\"short_name\":\"").append(channel)
                .append("\",\"full_name\":\"").append(text(station, "name"))
                .append("\",\"timezone\":\"").append(text(station, "time-zone")).append("\",\"listings\":[");
        String sep = "";
        for (Element schedule : children(child(data, "schedules"), "schedule")) {
            if (!schedule.getAttribute("station-id").equals(text(station, "id")) || !airsOn(schedule, day)) continue;
            final LocalTime start = LocalTime.parse(text(schedule, "start-clock-time"), CLOCK);
            final LocalTime end = LocalTime.parse(text(schedule, "end-clock-time"), CLOCK);
            final long minutes = Math.floorMod(java.time.Duration.between(start, end).toMinutes() - 1, 1440) + 1;
            final Element program = programById(schedule.getAttribute("program-id"));
            json.append(sep).append("{\"title\":\"").append(program != null ? text(program, "title") : "")
                    .append("\",\"start_time\":\"").append(start.format(DateTimeFormatter.ofPattern("HHmm")))
                    .append("\",\"minutes\":").append(minutes)
                    .append(",\"nola_root\":\"").append(program != null ? text(program, "cove-nola-root") : "")
                    .append("\",\"program_id\":").append(schedule.getAttribute("program-id")).append('}');
            sep = ",";
        }
        return new Reply(200, json.append("]}]}").toString());
    }

    private static boolean airsOn(Element schedule, DayOfWeek day) {
        final String days = schedule.getAttribute("days");
        return days.equals("daily") || Arrays.asList(days.split("\\s+")).contains(day.name().substring(0, 3));
    }

    /** The schedule on air at a station's local time, or null. */
    private Element scheduleAt(String stationId, LocalDateTime local) {
        for (Element schedule : children(child(data, "schedules"), "schedule")) {
            if (!schedule.getAttribute("station-id").equals(stationId) || !airsOn(schedule, local.getDayOfWeek())) continue;
            final LocalTime start = LocalTime.parse(text(schedule, "start-clock-time"), CLOCK);
            final LocalTime end = LocalTime.parse(text(schedule, "end-clock-time"), CLOCK);
            final LocalTime time = local.toLocalTime();
            final boolean untilMidnight = end.equals(LocalTime.MIDNIGHT);
            if (!time.isBefore(start) && (untilMidnight || time.isBefore(end))) return schedule;
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------------- users

    private void addUser(Map<String, String> fields) {
        fields.put("id", String.valueOf(++lastUserId));
        users.put(fields.get("login"), fields);
    }

    private Map<String, String> authenticate(String auth) {
        if (auth == null || !auth.startsWith("Basic ")) return null;
        final String[] pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
        final Map<String, String> user = users.get(pair[0]);
        return user != null && pair.length == 2 && pair[1].equals(user.get("password")) ? user : null;
    }

    private Reply createUser(String body) {
        final Map<String, String> posted = fields(parse(body));
        final List<String> problems = validateUser(posted, null);
        if (!problems.isEmpty()) return errors(400, problems.toArray(new String[0]));
        final Map<String, String> user = new LinkedHashMap<>();
        for (String name : USER_FIELDS.split(" ")) {
            if (posted.get(name) != null) user.put(name, posted.get(name));
        }
        addUser(user);
        return new Reply(201, userXml(user));
    }

    private Reply getUser(String auth) {
        final Map<String, String> user = authenticate(auth);
        return user == null ? errors(401, "Invalid login or password") : ok(new StringBuilder(userXml(user)));
    }

    private Reply updateUser(String auth, String body) {
        final Map<String, String> user = authenticate(auth);
        if (user == null) return errors(401, "Invalid login or password");
        final Map<String, String> posted = fields(parse(body));
        final List<String> problems = validateUser(posted, user);
        if (!problems.isEmpty()) return errors(400, problems.toArray(new String[0]));
        users.remove(user.get("login"));
        for (String name : USER_FIELDS.split(" ")) {
            if (posted.get(name) != null) user.put(name, posted.get(name));
        }
        users.put(user.get("login"), user);
        return ok(new StringBuilder(userXml(user)));
    }

    private List<String> validateUser(Map<String, String> posted, Map<String, String> current) {
        final List<String> problems = new ArrayList<>();
        final String login = posted.get("login");
        final String password = posted.get("password");
        if (login == null || login.isEmpty()) problems.add("Login can't be blank");
        else if (users.containsKey(login) && users.get(login) != current) problems.add("Login has already been taken");
        if (current == null && (password == null || password.isEmpty())) problems.add("Password can't be blank");
        if (password != null && posted.get("password-confirmation") != null && !password.equals(posted.get("password-confirmation")))
            problems.add("Password doesn't match confirmation");
        final String email = posted.get("email");
        if (email != null && !email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) problems.add("Email is invalid");
        return problems;
    }

    private static String userXml(Map<String, String> user) {
        final StringBuilder xml = new StringBuilder("<user>");
        for (Map.Entry<String, String> field : user.entrySet()) {
            if (!field.getKey().equals("password")) element(xml, field.getKey(), field.getValue());
        }
        return xml.append("</user>").toString();
    }

    // ---------------------------------------------------------------------------------------------- bookmarks

    private Reply listBookmarks(String auth, Map<String, String> q) {
        final Map<String, String> user = authenticate(auth);
        if (user == null) return errors(401, "Invalid login or password");
        final List<Map<String, String>> own = new ArrayList<>();
        for (Map<String, String> bookmark : bookmarks) {
            if (bookmark.get("user").equals(user.get("id")) && !bookmark.containsKey("trashed")) own.add(bookmark);
        }
        Collections.reverse(own); // newest first
        final int offset = parseInt(q.get("offset"), 0);
        final int limit = parseInt(q.get("limit"), 25);
        final StringBuilder xml = new StringBuilder("<bookmarks type=\"array\">");
        for (Map<String, String> bookmark : own.subList(Math.min(offset, own.size()), Math.min(offset + limit, own.size()))) {
            writeBookmark(xml, bookmark);
        }
        return ok(xml.append("</bookmarks>"));
    }

    /** A bookmark by time (station-id, time), by program and segment, or by news item (station-id, news-feed-guid). */
    private Reply addBookmark(String auth, String body) {
        final Map<String, String> user = authenticate(auth);
        if (user == null) return errors(401, "Invalid login or password");
        final Map<String, String> posted = fields(parse(body));
        final Map<String, String> bookmark = new LinkedHashMap<>();
        bookmark.put("rating", posted.getOrDefault("rating", "0"));
        bookmark.put("manual", posted.getOrDefault("manual", "false"));
        if (posted.get("program-id") != null) {
            final Element program = programById(posted.get("program-id"));
            if (program == null) return errors(400, "Program can't be blank");
            Element segment = null;
            for (Element it : children(child(program, "segments"), "segment")) {
                if (text(it, "id").equals(posted.get("segment-id"))) segment = it;
            }
            if (segment == null) return errors(400, "Segment can't be blank");
            bookmark.put("station-id", program.getAttribute("station-id"));
            bookmark.put("program-id", text(program, "id"));
            bookmark.put("segment-id", text(segment, "id"));
        } else {
            final Element station = activeStation(posted.get("station-id"));
            if (station == null) return errors(400, "Station can't be blank");
            bookmark.put("station-id", text(station, "id"));
            if (posted.get("news-feed-guid") != null) {
                bookmark.put("news-feed-guid", posted.get("news-feed-guid"));
            } else if (posted.get("time") != null) {
                final Reply problem = bookmarkByTime(bookmark, station, posted.get("time"));
                if (problem != null) return problem;
            } else {
                return errors(400, "Time can't be blank");
            }
        }
        bookmark.put("id", String.valueOf(++lastBookmarkId));
        bookmark.put("user", user.get("id"));
        bookmark.put("new", "true");
        bookmarks.add(bookmark);
        final StringBuilder xml = new StringBuilder();
        writeBookmark(xml, bookmark);
        return ok(xml);
    }

    /** The program on air at that time; its segment of that day, or when it is expected (the end of the show). */
    private Reply bookmarkByTime(Map<String, String> bookmark, Element station, String time) {
        final java.util.Date at;
        try {
            at = new SimpleDateFormat(HTTP_DATE, Locale.US).parse(time.replace("Z", "+0000"));
        } catch (ParseException e) {
            return errors(400, "Time is invalid");
        }
        final ZoneId zone = ZoneId.of(text(station, "time-zone").isEmpty() ? "UTC" : text(station, "time-zone"));
        final LocalDateTime local = LocalDateTime.ofInstant(at.toInstant(), zone);
        bookmark.put("time", httpDate(at, zone));
        final Element schedule = scheduleAt(text(station, "id"), local);
        if (schedule == null) return null;
        final Element program = programById(schedule.getAttribute("program-id"));
        if (program == null) return null;
        bookmark.put("program-id", text(program, "id"));
        for (Element segment : children(child(program, "segments"), "segment")) {
            if (LocalDate.parse(text(segment, "air-date"), AIR_DATE).equals(local.toLocalDate())) {
                bookmark.put("segment-id", text(segment, "id"));
                return null;
            }
        }
        final LocalTime end = LocalTime.parse(text(schedule, "end-clock-time"), CLOCK);
        LocalDateTime expected = local.toLocalDate().atTime(end);
        if (!expected.isAfter(local)) expected = expected.plusDays(1);
        bookmark.put("segment-expected-at", httpDate(java.util.Date.from(expected.atZone(zone).toInstant()), zone));
        return null;
    }

    private void writeBookmark(StringBuilder xml, Map<String, String> bookmark) {
        xml.append("<bookmark>");
        element(xml, "id", bookmark.get("id"));
        element(xml, "rating", bookmark.get("rating"));
        element(xml, "manual", bookmark.get("manual"));
        element(xml, "new", bookmark.get("new"));
        element(xml, "station-id", bookmark.get("station-id"));
        if (bookmark.get("time") != null) element(xml, "time", bookmark.get("time"));
        if (bookmark.get("segment-expected-at") != null) element(xml, "segment-expected-at", bookmark.get("segment-expected-at"));
        if (bookmark.get("news-feed-guid") != null) element(xml, "news-feed-guid", bookmark.get("news-feed-guid"));
        final Element station = stationById(bookmark.get("station-id"));
        if (station != null) {
            xml.append("<station>");
            element(xml, "id", text(station, "id"));
            element(xml, "callsign", text(station, "callsign"));
            element(xml, "friendly-name", text(station, "name"));
            element(xml, "logo-url", text(station, "logo-url"));
            element(xml, "time-zone", text(station, "time-zone"));
            xml.append("</station>");
        }
        final Element program = bookmark.get("program-id") != null ? programById(bookmark.get("program-id")) : null;
        if (program != null) {
            xml.append("<program>");
            for (String name : Arrays.asList("id", "title", "url", "display-order", "media-type", "popularity-score")) {
                if (child(program, name) != null) write(xml, child(program, name));
            }
            xml.append("</program>");
            for (Element segment : children(child(program, "segments"), "segment")) {
                if (text(segment, "id").equals(bookmark.get("segment-id"))) write(xml, segment);
            }
        }
        xml.append("</bookmark>");
    }

    private Map<String, String> ownBookmark(Map<String, String> user, String id) {
        for (Map<String, String> bookmark : bookmarks) {
            if (bookmark.get("id").equals(id) && bookmark.get("user").equals(user.get("id")) && !bookmark.containsKey("trashed"))
                return bookmark;
        }
        return null;
    }

    private Reply trashBookmark(String auth, String id) {
        final Map<String, String> user = authenticate(auth);
        if (user == null) return errors(401, "Invalid login or password");
        final Map<String, String> bookmark = ownBookmark(user, id);
        if (bookmark == null) return errors(404, "Bookmark " + id + " not found");
        bookmark.put("trashed", "true");
        return ok(new StringBuilder());
    }

    private Reply shareBookmark(String auth, String id, String body) {
        final Map<String, String> user = authenticate(auth);
        if (user == null) return errors(401, "Invalid login or password");
        if (ownBookmark(user, id) == null) return errors(404, "Bookmark " + id + " not found");
        final Map<String, String> form = query(body);
        final String emails = form.getOrDefault("email", "").trim();
        if (emails.isEmpty()) return errors(400, "Email can't be blank");
        for (String email : emails.split(",")) {
            if (!email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return errors(400, "Email is invalid: " + email.trim());
        }
        return ok(new StringBuilder());
    }

    // ---------------------------------------------------------------------------------------------- members

    private Reply authenticatedContent(String auth, String stationId, String body) {
        if (authenticate(auth) == null) return errors(401, "Invalid login or password");
        if (activeStation(stationId) == null) return errors(404, "Station " + stationId + " not found");
        final Map<String, String> posted = fields(parse(body));
        boolean authenticated = false;
        for (Element member : children(child(data, "members"), "member")) {
            authenticated |= member.getAttribute("station-id").equals(stationId)
                    && member.getAttribute("email").equalsIgnoreCase(posted.getOrDefault("authentication-email", ""))
                    && member.getAttribute("code").equals(posted.get("authentication-code"));
        }
        final StringBuilder xml = new StringBuilder("<authenticated-content>");
        element(xml, "station-id", stationId);
        element(xml, "content-type", posted.getOrDefault("content-type", "LiveStream"));
        element(xml, "authenticated", String.valueOf(authenticated));
        return ok(xml.append("</authenticated-content>"));
    }

    // ---------------------------------------------------------------------------------------------- helpers

    private static final class Reply {
        final int status;
        final String body;

        Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    private static Reply ok(StringBuilder xml) {
        return new Reply(200, xml.length() == 0 ? "" : "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml);
    }

    private static Reply errors(int status, String... messages) {
        final StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><errors>");
        for (String message : messages) element(xml, "error", message);
        return new Reply(status, xml.append("</errors>").toString());
    }

    private static Document loadData() throws IOException {
        final InputStream resource = RbmServer.class.getResourceAsStream(DATA_FILE);
        try (InputStream in = resource != null ? resource : new java.io.FileInputStream(dataFile())) {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Can't read " + DATA_FILE, e);
        }
    }

    /** stations.xml beside this file: from the project folder, or from the folder named by -Drbm.stub.data. */
    private static File dataFile() {
        final String given = System.getProperty("rbm.stub.data");
        return given != null ? new File(given) : new File(DATA_PATH);
    }

    private static Element parse(String xml) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        } catch (Exception e) {
            throw new IllegalArgumentException("Bad XML body", e);
        }
    }

    /** The text of each child element (the fields of a <user>, <bookmark>, ...). */
    private static Map<String, String> fields(Element element) {
        final Map<String, String> fields = new LinkedHashMap<>();
        for (Element field : children(element, null)) fields.put(field.getTagName(), field.getTextContent().trim());
        return fields;
    }

    private static List<Element> children(Element parent, String name) {
        final List<Element> result = new ArrayList<>();
        if (parent == null) return result;
        final NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            final Node node = nodes.item(i);
            if (node instanceof Element && (name == null || ((Element) node).getTagName().equals(name))) result.add((Element) node);
        }
        return result;
    }

    private static Element child(Element parent, String name) {
        final List<Element> found = children(parent, name);
        return found.isEmpty() ? null : found.get(0);
    }

    private static String text(Element parent, String name) {
        final Element child = child(parent, name);
        return child != null ? child.getTextContent().trim() : "";
    }

    private static List<String> texts(Element parent, String name) {
        final List<String> result = new ArrayList<>();
        for (Element child : children(parent, name)) result.add(child.getTextContent().trim());
        return result;
    }

    /** Writes an element of the data as it is (elements and text, without attributes). */
    private static void write(StringBuilder xml, Element element) {
        xml.append('<').append(element.getTagName()).append('>');
        final NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            final Node node = nodes.item(i);
            if (node instanceof Element) write(xml, (Element) node);
            else if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) escape(xml, node.getNodeValue());
        }
        xml.append("</").append(element.getTagName()).append('>');
    }

    private static void element(StringBuilder xml, String name, String value) {
        xml.append('<').append(name).append('>');
        escape(xml, value == null ? "" : value);
        xml.append("</").append(name).append('>');
    }

    private static void escape(StringBuilder xml, String text) {
        for (char c : text.toCharArray()) {
            switch (c) {
                case '<': xml.append("&lt;"); break;
                case '>': xml.append("&gt;"); break;
                case '&': xml.append("&amp;"); break;
                default: xml.append(c);
            }
        }
    }

    private static String httpDate(java.util.Date date, ZoneId zone) {
        final SimpleDateFormat format = new SimpleDateFormat(HTTP_DATE, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone(zone));
        return format.format(date);
    }

    private static Matcher match(String regex, String path) {
        final Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    private static Map<String, String> query(String raw) {
        final Map<String, String> q = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            final int eq = pair.indexOf('=');
            final String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            final String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            q.merge(name, value, (a, b) -> a + "," + b); // a repeated parameter reads as one list
        }
        return q;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static int parseInt(String s, int otherwise) {
        try {
            return s != null ? Integer.parseInt(s.trim()) : otherwise;
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static String readAll(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
}
