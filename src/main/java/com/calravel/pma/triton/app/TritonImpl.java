/*
 * Recognises supported live stream URLs, asks the provisioning service which server and mount to
 * use, and rewrites the stream Uri to carry a session id, banner formats and a listener id. When
 * companion display is on, a SessionManagerImpl is created that calls back into the
 * package-private methods here. Those methods open the sideband metadata event stream, fetch VAST
 * data and render the ad page from a Mustache template. One listener id is generated lazily and
 * reused for every Uri this instance builds.
 */
package com.calravel.pma.triton.app;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.annimon.stream.Optional;
import com.annimon.stream.function.Supplier;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.Gson;
import com.samskivert.mustache.Mustache;
import com.samskivert.mustache.Template;
import com.calravel.commons.connection.http.Httpx;
import com.calravel.commons.lang.LangUtils;
import com.calravel.commons.stream.annimon.Suppliers;
import com.calravel.commons.stream.annimon.Sx;
import com.calravel.commons.xml.dom.Dom;
import com.calravel.pma.triton.Triton;
import com.calravel.pma.triton.TritonLiveStreamUrlCheker;
import com.calravel.pma.triton.app.sse.Sse;

import io.reactivex.Maybe;

import java.io.IOException;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathException;
import javax.xml.xpath.XPathExpressionException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class TritonImpl implements Triton {
    private static final String TAG = "TritonImpl";

    /**
     * sbmid carries the session UUID on the stream and metadata URLs, banners carries the
     * configured formats, and lsid carries the listener id.
     */
    private static final String QP_SBMID = "sbmid";
    private static final String QP_BANNERS = "banners";
    private static final String QP_LSID = "lsid";


    private final Configuration cfg;
    private final Optional<SessionManager> sessionManager;
    /**
     * Memoized: the first get creates the app:-prefixed id, and later gets return the same value.
     */
    private final Supplier<String> listenerId;
    private final OkHttpClient httpClient;

    public TritonImpl(Context context, Configuration cfg){
        this.cfg = cfg;
        // With companion display off, prepareLiveStreamUrl only appends the listener id.
        sessionManager = cfg.displayFullScreenCompanion ? Optional.of(new SessionManagerImpl(this)) : Optional.empty();
        listenerId = Suppliers.memoize(this::generateLsid);
        httpClient = newHttpClient();
    }

    @Override
    public Uri prepareLiveStreamUrl(Uri baseUri) {
        // Empty when there is no session manager, or when URL matching or provisioning fails; the
        // base Uri with lsid appended is then returned instead.
        Optional<Uri> flatMap = sessionManager().flatMap(sessionManager1 -> prepareUriForAds(sessionManager1, baseUri));
        return flatMap.orElse(appendLsid(baseUri, listenerId.get()));
    }

    private OkHttpClient newHttpClient() {
        OkHttpClient.Builder builder = Httpx.getClient().newBuilder();
        // the sideband metadata stream stays open, so reads must not time out
        builder.readTimeout(0, TimeUnit.SECONDS);
        return builder.build();
    }


    @Override
    public Optional<SessionManager> sessionManager() {
        return sessionManager;
    }

    private Optional<Uri> prepareUriForAds(SessionManager sessionManager, Uri baseUri) {
        // The previous session is dropped first, so a failed parse or provisioning leaves no
        // session, and startSession then does nothing.
        sessionManager.clearSession();
        // t pairs the parsed LiveStreamUrl (first) with its ProvisioningResponse (second),
        // matching createSession's arguments.
        return parse(baseUri.toString())
                .custom(Sx.zipFlatMap(this::doProvisioningRequest))
                .map(t -> sessionManager.createSession(t.first, t.second, cfg.bannerFormats))
                .map(this::composeStreamUrl);
    }

    private String generateLsid() {
        return "app:" + UUID.randomUUID().toString().toLowerCase(Locale.US);
    }

    /**
     * Works on the raw encoded query and joins with & when one exists, e.g. query a=1 becomes
     * a=1&lsid=app:<uuid>. The value is inserted without further encoding.
     */
    private Uri appendLsid(Uri uri, String listenerIdValue) {
        String oldEncodedQuery = uri.getEncodedQuery();
        String paramEncodedQuery = QP_LSID + "=" + listenerIdValue;
        String encodedQuery = LangUtils.isEmpty(oldEncodedQuery) ? paramEncodedQuery : oldEncodedQuery + "&" + paramEncodedQuery;
        Uri.Builder builder = uri.buildUpon().encodedQuery(encodedQuery);
        return builder.build();
    }


    @Override
    public Optional<LiveStreamUrl> parse(String liveStreamUrl) {
        return new TritonLiveStreamUrlCheker().parse(liveStreamUrl);
    }

    @Override
    public Optional<ProvisioningResponse> doProvisioningRequest(LiveStreamUrl liveStreamUrl) {
        // For mount point ABC this gives the host followed by
        // /api/livestream?mount=ABC&version=1.9&transports=http.
        String url = buildUrl(liveStreamUrl.mountPoint);

        // try-with-resources closes both body and response; an IOException or a null parse result
        // gives an empty Optional.
        try (Response response = Httpx.request(url).execute(); ResponseBody body = response.body()) {
            return Optional.ofNullable(ProvisioningResponseImpl.parse(body.byteStream()));
        } catch (IOException e) {
            e.printStackTrace();
            return Optional.empty();
        }
    }


    @Override
    public Uri composeStreamUrl(TritonSession tritonSession) {
        ProvisioningResponse pr = tritonSession.provisioningResponse;

        // The scheme comes from the port type, the authority is ip:port, and the path is the mount
        // plus the stream suffix. The query is the parsed original query followed by sbmid and
        // banners, and lsid is appended last.
        Uri uri = new Uri.Builder()
                .scheme(pr.serverProtocol)
                .encodedAuthority(pr.serverIp + ":" + pr.serverPort)
                .appendEncodedPath(pr.mount + pr.streamSuffix)
                .encodedQuery(tritonSession.liveStreamUrl.urlQuery)
                .appendQueryParameter(QP_SBMID, tritonSession.uuid)
                .appendQueryParameter(QP_BANNERS, cfg.bannerFormats)
                .build();
        uri = appendLsid(uri, listenerId.get());
        return uri;
    }


    @Override
    public Maybe<SidebandMetadata> getSidebandMetadata(TritonSession tritonSession) {
        ProvisioningResponse pr = tritonSession.provisioningResponse;
        // Same server as the stream Uri but with the metadata suffix and without the original
        // query; appendPath encodes the segment, whereas composeStreamUrl uses appendEncodedPath.
        String sbmUri = new Uri.Builder()
                .scheme(pr.serverProtocol)
                .encodedAuthority(pr.serverIp + ":" + pr.serverPort)
                .appendPath(pr.mount + pr.metadataSuffix)
                .appendQueryParameter(QP_SBMID, tritonSession.uuid)
                .appendQueryParameter(QP_BANNERS, cfg.bannerFormats)
                .build()
                .toString();

        Log.d(TAG, "getSidebandMetadata() sbmUri = " + sbmUri);

        // Events that parse to null are dropped, and firstElement ends the stream after the first
        // parsed item. The Maybe therefore yields one metadata item, or completes empty if the
        // event stream ends first.
        return new Sse.RxSse(httpClient).connectTo(sbmUri)
                .map(this::parseSidebandMetadata)
                .filter(Optional::isPresent)
                .map(Optional::orElseThrow)
                .firstElement();
    }

    private Optional<SidebandMetadata> parseSidebandMetadata(Sse.MessageEvent messageEvent) {
        Log.d(TAG, "parseSidebandMetadata:" + messageEvent);

        // Gson returns null for a null or empty data payload, hence ofNullable.
        return Optional.ofNullable(new Gson().fromJson(messageEvent.data, SidebandMetadata.class));
    }

    private static String buildUrl(String mountPoint) {

        // the setting media.host points Triton's host at another server (the stand-in in stubs/media-server)
        return System.getProperty("media.host", "https://playerservices.streamtheworld.com") + "/api/livestream" +
                "?mount=" + mountPoint +
                "&version=1.9&transports=http";
    }

    public Configuration getCfg() {
        return cfg;
    }

    /**
     * Blocking GET on the client without a read timeout, wrapped by Firebase Performance; the
     * whole body is read into a string.
     */
    String requestVastData(SidebandMetadata sbm) throws IOException {
        final String vastUrl = sbm.parameters.ad_vast_url;
        Request request = new Request.Builder().url(vastUrl).build();
        Call call = httpClient.newCall(request);
        Response response = FirebasePerfOkHttpClient.execute(call);
        return response.body().string();
    }


    String extractHtmlSnippet(String vastResponse) throws XPathException, SAXException, ParserConfigurationException, IOException {
        return Dom.with().input(vastResponse).parseWithXpath(TritonImpl::parseVastResponse);
    }

    String assembleAdHtmlPage(String htmlSnippet) throws IOException {
        // The template text is fetched and compiled on every call, and the snippet string is
        // passed as the whole Mustache context.
        String templateAdHtmlPage = getCfg().adHtmlPage.get();
        Template template = Mustache.compiler().compile(templateAdHtmlPage);
        return template.execute(htmlSnippet);
    }

    private static String parseVastResponse(Document document, XPath xPath) throws XPathExpressionException {
        // Returns the text of the first HTMLResource under a companion ad, or an empty string when
        // there is none.
        return xPath.evaluate("//CompanionAds/Companion/HTMLResource", document);
    }
}
