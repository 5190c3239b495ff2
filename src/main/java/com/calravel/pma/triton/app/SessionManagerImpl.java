/*
 * Keeps one current TritonSession and, when started, streams its sideband metadata. Each item is
 * paired with an ad HTML page, fetched and built through TritonImpl on an IO thread, and handed to
 * the listener on the Android main thread. createSession must run before startSession, which
 * otherwise does nothing. The listener is read when each item arrives, so it has to be set by
 * then.
 */
package com.calravel.pma.triton.app;

import com.calravel.commons.func.Tuple;
import com.calravel.commons.func.Tuple2;
import com.calravel.pma.triton.Triton;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.Locale;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathException;

import org.xml.sax.SAXException;

class SessionManagerImpl extends Triton.SessionManager {
    private final TritonImpl triton;
    /**
     * Subscription from the last startSession, disposed by stopSession.
     */
    private Disposable subscribe;
    private Triton.OnSidebandMetadataReceiveListner listener;
    private Triton.TritonSession session;

    public SessionManagerImpl(TritonImpl tritonImpl) {
        triton = tritonImpl;
    }

    @Override
    public void clearSession() {
        // Only drops the reference; a subscription already running keeps going until stopSession.
        session = null;
    }

    @Override
    public void startSession() {
        if (session == null) {
            return;
        }
        subscribe = getStreamSidebandAd(session)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tuple -> {
                    tuple.run(listener::onSidebandMetadataReceive);
                }, Throwable::printStackTrace);
    }

    @Override
    public void stopSession() {
        if (subscribe == null || subscribe.isDisposed()) return;
        subscribe.dispose();
    }

    @Override
    public void setSessionListener(Triton.OnSidebandMetadataReceiveListner onSidebandMetadataReceiveListner) {
        this.listener = onSidebandMetadataReceiveListner;
    }

    @Override
    public Triton.TritonSession createSession(Triton.LiveStreamUrl liveStreamUrl, Triton.ProvisioningResponse value, String bannerFormatProvider) {
        Triton.TritonSession session = new Triton.TritonSession();
        session.liveStreamUrl = liveStreamUrl;
        session.provisioningResponse = value;
        // TritonImpl sends this id as the sbmid parameter on both the stream URL and the metadata
        // URL, tying the two together.
        session.uuid = UUID.randomUUID().toString().toLowerCase(Locale.ENGLISH);
        this.session = session;
        return session;
    }

    private Maybe<Tuple2<Triton.SidebandMetadata, String>> getStreamSidebandAd(Triton.TritonSession tritonSession) {
        // getSidebandMetadata takes only the first parsed event, so this emits at most one tuple
        // per session start.
        return triton.getSidebandMetadata(tritonSession)
                .map(sbm -> Tuple.of(sbm, adHtml(sbm)));
    }


    /**
     * Three blocking steps in order: fetch the VAST XML from the metadata's ad URL, pull out the
     * companion HTML, then fill it into the configured page template. Any exception fails the
     * Maybe and reaches the printStackTrace error handler.
     */
    private String adHtml(Triton.SidebandMetadata sbm) throws IOException, XPathException, SAXException, ParserConfigurationException {
        String vastResponse = triton.requestVastData(sbm);
        String htmlSnippet = triton.extractHtmlSnippet(vastResponse);
        return triton.assembleAdHtmlPage(htmlSnippet);
    }
}
