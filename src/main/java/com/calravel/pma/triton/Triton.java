/*
 * Declares the contract and plain data holders for attaching ad sessions to live streams. A stream
 * URL is parsed into LiveStreamUrl, and a provisioning request turns it into a
 * ProvisioningResponse. Both together form a TritonSession, from which the playable stream Uri and
 * the sideband metadata source are built. The optional SessionManager holds the current session
 * and passes each sideband metadata item, together with its ad HTML page, to a registered
 * listener.
 */
package com.calravel.pma.triton;

import android.net.Uri;

import com.annimon.stream.Optional;
import com.annimon.stream.function.ThrowableSupplier;

import io.reactivex.Maybe;

import java.io.IOException;

public interface Triton {

    class Configuration {
        public String bannerFormats;
        public boolean addLiveStreamUniqueId;
        public boolean displayFullScreenCompanion;
        /**
         * Supplies the ad page template text; its get may throw IOException.
         */
        public ThrowableSupplier<String, IOException> adHtmlPage;
    }

    class SidebandMetadata {
        public Parameters parameters;

        public static class Parameters {
            public String ad_url;
            public String ad_id;
            public String ad_vast_url;
            /**
             * Read as milliseconds by TritonHelper, which divides it by 1000 for the display
             * duration.
             */
            public Integer cue_time_duration;
        }
    }

    class ProvisioningResponse {
        public String metadataSuffix;
        public String streamSuffix;
        public String serverIp;
        public String serverPort;
        public String serverProtocol;
        public String mount;
    }

    class LiveStreamUrl {
        /**
         * baseUrl and urlFragment are package-private: the URL checker in this package writes
         * them, but classes in the app package cannot read them.
         */
        String baseUrl;
        public String mountPoint;
        public String fileExtension;
        public String urlQuery;
        String urlFragment;
    }

    class TritonSession {
        public LiveStreamUrl liveStreamUrl;
        public ProvisioningResponse provisioningResponse;
        public String uuid;
    }

    Optional<LiveStreamUrl> parse(String liveStreamUrl);

    Optional<ProvisioningResponse> doProvisioningRequest(LiveStreamUrl liveStreamUrl);

    Uri composeStreamUrl(TritonSession tritonSession);

    Maybe<SidebandMetadata> getSidebandMetadata(TritonSession tritonSession);

    /**
     * Empty when the configuration turns full-screen companion display off.
     */
    Optional<SessionManager> sessionManager();

    Uri prepareLiveStreamUrl(Uri baseUri);

    interface OnSidebandMetadataReceiveListner{
        void onSidebandMetadataReceive(SidebandMetadata sbm, String adHtmlPage);
    }
    abstract class SessionManager{
        public abstract void setSessionListener(OnSidebandMetadataReceiveListner onSidebandMetadataReceiveListner);

        public abstract void clearSession();

        public abstract TritonSession createSession(LiveStreamUrl liveStreamUrl, ProvisioningResponse provisioningResponse, String bannerFormatProvider);

        public abstract void startSession();

        public abstract void stopSession();
    }
}
