/*
 * Stands in for the Allegiance membership service of the station, which cannot be reached from here: its membership
 * API and its member web login. The setting allegiance.host points both of the app's Allegiance hosts here.
 *
 * It loads members.xml beside this file and answers from it:
 *   GET  /membership?key=&email=      Basic auth (API user and password) and the web gate key; the membership of the
 *                                     member with that e-mail as JSON (isActive, isSustainer,
 *                                     currentGivingLevelAmount), none for an e-mail it doesn't know
 *   GET  /                            the login page (a form of e-mail and password)
 *   POST /                            signs in: the member's page, which names the account in its meta data
 *                                     (<meta name="account-name">), or the login page again with the error
 *
 * Plain JDK (com.sun.net.httpserver), listening on 127.0.0.1 only. Start it from the project folder, after a build:
 *   java -cp target/test-classes com.calravel.stubs.allegiance.AllegianceServer [port]        (default: a free port)
 * and point the app at it with the setting -Dallegiance.host=http://127.0.0.1:PORT .
 */
package com.calravel.stubs.allegiance;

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
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class AllegianceServer {

    /** The app's setting that points the Allegiance hosts at a server. */
    public static final String HOST_PROPERTY = "allegiance.host";
    public static final String DATA_FILE = "members.xml";
    static final String DATA_PATH = "stubs/allegiance-server/com/calravel/stubs/allegiance/" + DATA_FILE;

    private final HttpServer http;
    private final Element data;

    private AllegianceServer(HttpServer http, Element data) {
        this.http = http;
        this.data = data;
        http.createContext("/", this::handle);
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free one. */
    public static AllegianceServer start(int port) throws IOException {
        final HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final AllegianceServer server = new AllegianceServer(http, loadData());
        http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        final AllegianceServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Allegiance stand-in listening at " + server.url() + " (data: " + DATA_FILE + ")");
    }

    /** The base url, e.g. http://127.0.0.1:8093 */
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

    private void handle(HttpExchange ex) throws IOException {
        final String path = ex.getRequestURI().getPath();
        final Map<String, String> query = params(ex.getRequestURI().getRawQuery());
        final Map<String, String> form = params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        int status = 200;
        String type = "text/html";
        String body;
        if (path.equals("/membership") && ex.getRequestMethod().equals("GET")) {
            type = "application/json";
            final String basic = "Basic " + Base64.getEncoder().encodeToString(
                    (data.getAttribute("user") + ":" + data.getAttribute("password")).getBytes(StandardCharsets.UTF_8));
            if (!basic.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                status = 401;
                body = "{\"error\":\"Invalid API user or password\"}";
            } else if (!data.getAttribute("key").equals(query.get("key"))) {
                status = 403;
                body = "{\"error\":\"Invalid key\"}";
            } else {
                body = membership(member(query.get("email")));
            }
        } else if (path.equals("/") && ex.getRequestMethod().equals("POST")) {
            final Element member = member(form.get("email"));
            body = member != null && member.getAttribute("password").equals(form.get("password"))
                    ? page("Welcome, " + member.getAttribute("name"), member.getAttribute("email"),
                            "<p>You are signed in as " + member.getAttribute("email") + ".</p>")
                    : loginPage("The e-mail or the password is not right.");
        } else if (path.equals("/") && ex.getRequestMethod().equals("GET")) {
            body = loginPage(null);
        } else {
            status = 404;
            body = page("Not found", null, "");
        }
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Element member(String email) {
        final NodeList members = data.getElementsByTagName("member");
        for (int i = 0; i < members.getLength(); i++) {
            final Element member = (Element) members.item(i);
            if (member.getAttribute("email").equalsIgnoreCase(String.valueOf(email).trim())) return member;
        }
        return null;
    }

    /** The membership as the API gives it; one that is not active, of no giving, for an e-mail of no member. */
    private static String membership(Element member) {
        return "{\"isActive\":" + (member != null && Boolean.parseBoolean(member.getAttribute("active")))
                + ",\"isSustainer\":" + (member != null && Boolean.parseBoolean(member.getAttribute("sustainer")))
                + ",\"currentGivingLevelAmount\":" + (member != null ? Integer.parseInt(member.getAttribute("giving")) : 0)
                + "}";
    }

    private static String loginPage(String error) {
        return page("Member Sign In", null, (error != null ? "<p class=\"error\">" + error + "</p>" : "")
                + "<form method=\"post\" action=\"/\">"
                + "<label>E-mail <input type=\"email\" name=\"email\"></label>"
                + "<label>Password <input type=\"password\" name=\"password\"></label>"
                + "<button type=\"submit\">Sign in</button></form>");
    }

    private static String page(String title, String account, String body) {
        return "<!DOCTYPE html><html><head><title>" + title + "</title>"
                + (account != null ? "<meta name=\"account-name\" content=\"" + account + "\">" : "")
                + "</head><body><h1>" + title + "</h1>" + body + "</body></html>";
    }

    private static Element loadData() throws IOException {
        final InputStream resource = AllegianceServer.class.getResourceAsStream(DATA_FILE);
        try (InputStream in = resource != null ? resource : new java.io.FileInputStream(DATA_PATH)) {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Can't read " + DATA_FILE, e);
        }
    }

    private static Map<String, String> params(String raw) {
        final Map<String, String> q = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            final int eq = pair.indexOf('=');
            q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }
}
