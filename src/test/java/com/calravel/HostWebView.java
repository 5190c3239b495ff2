package com.calravel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Does the web engine's part for an activity's WebView, which under Robolectric loads no page and runs no script: it
 * loads the page the app asks for from its server (keeping cookies, asking the app's WebViewClient before it follows
 * a redirect), tells the WebViewClient of the page, and does what the scripts the app injects into the page do with
 * it, which the engine would run: a form's fields but the password handed to the app's JavaScript interface when the
 * form is sent, or the content of the meta element the script reads.
 */
public final class HostWebView {
    /**
     * Only name="value" pairs in double quotes are read. Names may hold letters, digits, '_' and
     * '-'.
     */
    private static final Pattern ATTR = Pattern.compile("([\\w-]+)=\"([^\"]*)\"");

    private final WebView view;
    /**
     * One value is kept per cookie name, the latest. All are sent on every later load, joined as
     * "a=1; b=2".
     */
    private final Map<String, String> cookies = new LinkedHashMap<>();
    private String url;
    private String html = "";

    private HostWebView(WebView view) {
        this.view = view;
    }

    /** Loads the page that the activity's WebView was asked for. */
    public static HostWebView open(Activity activity) {
        // The first WebView among the activity's views. The last url it was asked for is the page
        // to load.
        final HostWebView page = new HostWebView(find(activity.getWindow().getDecorView()));
        page.load("GET", shadowOf(page.view).getLastLoadedUrl(), null);
        return page;
    }

    public String html() {
        return html;
    }

    /** The user fills in the page's form with the fields and sends it. */
    public void submit(Map<String, String> fields) {
        // Only the first form counts, but inputs are taken from the whole page, in order.
        final Matcher form = Pattern.compile("<form([^>]*)>").matcher(html);
        if (!form.find()) throw new AssertionError("No form on " + url);
        final Map<String, String> formAttrs = attrs(form.group(1));
        final List<String> lines = new ArrayList<>();
        final StringBuilder body = new StringBuilder();
        final Matcher input = Pattern.compile("<input([^>]*)>").matcher(html);
        while (input.find()) {
            final Map<String, String> attrs = attrs(input.group(1));
            final String name = attrs.get("name");
            final String value = fields.getOrDefault(name, "");
            // The lines go to the app as name, value, name, value joined by newlines, without
            // password fields, while the body has every field. For inputs user and pass with
            // {user=ann}, the lines are "user\nann" and the body is "user=ann&pass=".
            if (!"password".equals(attrs.get("type"))) {
                lines.add(name);
                lines.add(value);
            }
            // Only values are encoded (a space becomes "+"); names go as they stand.
            body.append(body.length() > 0 ? "&" : "").append(name).append('=').append(URLEncoder.encode(value, StandardCharsets.UTF_8));
        }
        // Only when the app's last script mentions a submit listener.
        if (injected().contains("onFormSubmit")) {
            call("onFormSubmit", String.join("\n", lines)); // the injected script's submit listener
        }
        load(formAttrs.getOrDefault("method", "get").toUpperCase(), URI.create(url).resolve(formAttrs.get("action")).toString(),
                body.toString());
    }

    private void load(String method, String target, String body) {
        try {
            final HttpURLConnection http = (HttpURLConnection) URI.create(target).toURL().openConnection();
            // Redirects are taken one at a time so the WebViewClient is asked about each, as the
            // engine does.
            http.setInstanceFollowRedirects(false);
            http.setRequestMethod(method);
            if (!cookies.isEmpty()) {
                final StringBuilder cookie = new StringBuilder();
                cookies.forEach((name, value) -> cookie.append(cookie.length() > 0 ? "; " : "").append(name).append('=').append(value));
                http.setRequestProperty("Cookie", cookie.toString());
            }
            if (body != null) {
                http.setDoOutput(true);
                http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = http.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            final int status = http.getResponseCode();
            final String setCookie = http.getHeaderField("Set-Cookie");
            if (setCookie != null) {
                // Only the name=value before the first ';' is kept: "sid=7; Path=/" keeps sid as
                // "7", and a bare "sid" keeps "".
                final String[] pair = setCookie.split(";")[0].split("=", 2);
                cookies.put(pair[0], pair.length > 1 ? pair[1] : "");
            }
            final WebViewClient client = shadowOf(view).getWebViewClient();
            if (status / 100 == 3) {
                final String location = URI.create(target).resolve(http.getHeaderField("Location")).toString();
                // The url asked for before the client decides, to tell whether it asked for
                // another page meanwhile.
                final String before = shadowOf(view).getLastLoadedUrl();
                if (!client.shouldOverrideUrlLoading(view, location)) {
                    final String asked = shadowOf(view).getLastLoadedUrl();
                    // the app may have stopped this load and asked for another page
                    load("GET", asked.equals(before) || asked.startsWith("javascript:") ? location : asked, null);
                }
                // Idles even when the client took the redirect, so what it posted runs before the
                // caller looks.
                AppStart.idle();
                return;
            }
            // Error pages are read as the page. A response with no body leaves "".
            try (InputStream in = status < 400 ? http.getInputStream() : http.getErrorStream()) {
                html = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            // Only a shown page becomes the url that form actions resolve against; a redirect
            // leaves it as it was.
            url = target;
            client.onPageStarted(view, target, null);
            client.onPageFinished(view, target);
            // Lets the client's work from onPageFinished run first, such as a script it asks to
            // run, which injected() then reads.
            AppStart.idle();
            final String script = injected();
            if (script.contains("onDataFound")) {
                final Matcher selector = Pattern.compile("meta\\[name=\"([^\"]+)\"\\]").matcher(script);
                final Matcher meta = Pattern.compile("<meta([^>]*)>").matcher(html);
                // Selectors and meta tags are paired in order: the nth selector is matched only
                // against the nth meta tag. A tag with empty content calls nothing.
                while (selector.find() && meta.find()) {
                    final Map<String, String> attrs = attrs(meta.group(1));
                    if (selector.group(1).equals(attrs.get("name")) && !attrs.getOrDefault("content", "").isEmpty()) {
                        call("onDataFound", attrs.get("content"));
                    }
                }
            }
        } catch (IOException e) {
            throw new AssertionError("Can't load " + target, e);
        }
    }

    /** The script the app last ran in the page (a javascript: url), or "". */
    private String injected() {
        // The last url the app asked for. Once it asks for a page again, no script counts.
        final String last = shadowOf(view).getLastLoadedUrl();
        return last != null && last.startsWith("javascript:") ? last : "";
    }

    /** Calls a method of the app's JavaScript interface, as a page's script does. */
    private void call(String method, String argument) {
        final Object bridge = shadowOf(view).getJavascriptInterface("AndroidInterface");
        try {
            // Only methods marked @JavascriptInterface are used, as a page can reach only those.
            // The first of that name is called with one String.
            for (Method m : bridge.getClass().getDeclaredMethods()) {
                if (m.getName().equals(method) && m.isAnnotationPresent(JavascriptInterface.class)) {
                    m.setAccessible(true);
                    m.invoke(bridge, argument);
                    AppStart.idle();
                    return;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("No @JavascriptInterface " + method);
    }

    private static Map<String, String> attrs(String tag) {
        final Map<String, String> attrs = new LinkedHashMap<>();
        final Matcher m = ATTR.matcher(tag);
        while (m.find()) attrs.put(m.group(1), m.group(2));
        return attrs;
    }

    /**
     * Depth first, the first WebView found. Null when there is none.
     */
    private static WebView find(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final WebView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
