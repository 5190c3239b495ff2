/*
 * Wraps OkHttp behind one process-wide client that is created lazily from Config.GLOBAL and
 * replaced as a whole whenever an authenticator, TLS setup or caller tweak is applied. Requests
 * start from newOkRequest or the fluent Builder, which both stamp the configured User-Agent. Every
 * call ends in executeRequest, which runs it through Firebase Performance monitoring and logs the
 * status. The GET helpers use the shared client: get and getString hand non-2xx responses back
 * unchanged, while getStringQuietly turns them and any exception into null. A client change
 * affects only calls made after it.
 */
package com.calravel.commons.connection.http;

import android.util.Log;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.util.function.Consumer;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Authenticator;
import okhttp3.Credentials;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Route;
import okhttp3.logging.HttpLoggingInterceptor;

public class Httpx {
    private static final String TAG = "Httpx";
    /**
     * Both media types carry an explicit UTF-8 charset, so string bodies created with them are
     * encoded as UTF-8.
     */
    public static final MediaType MEDIA_TYPE_XML = mtUtf8("application/xml");
    public static final MediaType MEDIA_TYPE_JSON = mtUtf8("application/json");

    public static Builder request(String url) {
        return new Builder().url(url);
    }

    public static Builder request(HttpUrl url) {
        return new Builder().url(url);
    }

    public static InputStream getInputStream(String url) throws IOException {
        // The stream reads from a response that is not closed here, so the caller must close the
        // stream to release the connection.
        return get(url).byteStream();
    }

    public static ResponseBody get(String url) throws IOException {
        // The status code is not checked, so an error page is returned like any other body; the
        // caller owns the body and must close it.
        return executeRequest(getClient(), newOkRequest().url(url).build()).body();
    }

    public static Response executeRequest(OkHttpClient client, Request request) throws IOException {
        Log.d(TAG, "executeRequest() called with: request = [" + request + "]");
        // Going through FirebasePerfOkHttpClient records the call as a network trace and otherwise
        // acts like Call.execute: non-2xx statuses come back as responses, and IOException signals
        // only transport failure or cancellation.
        Response response = FirebasePerfOkHttpClient.execute(client.newCall(request));
        Log.d(TAG, "executeRequest: status code:" + response.code() + "; " + response.message());
        return response;
    }

    public static Request.Builder newOkRequest() {
        return configure(new Request.Builder());
    }

    /**
     * The User-Agent is read from Config.GLOBAL each time a builder is created, so changing it
     * affects requests built afterwards but not ones already built.
     */
    private static Request.Builder configure(Request.Builder builder) {
        if (Config.GLOBAL.userAgent != null) {
            builder.addHeader("User-Agent", Config.GLOBAL.userAgent);
        }
        return builder;
    }

    @Nullable
    public static String getStringQuietly(String url) {
        try {
            // try-with-resources closes the response on every path; the body is read inside the
            // block because a closed body can no longer be read.
            try (Response response = executeRequest(getClient(), newOkRequest().url(url).build())) {
                // A 404, for example, returns null without reading the body.
                return response.isSuccessful() ? response.body().string() : null;
            }
        } catch (Exception e) {
            Log.i(TAG, "getStringQuietly: error occurs during http(s) call processing", e);
            return null;
        }
    }

    public static String getString(String url) throws IOException {
        return get(url).string();
    }

    /**
     * Shared by every helper here. It is null until the first getClient call, and each
     * configuration method replaces it rather than mutating it.
     */
    private static OkHttpClient sClient;

    private static OkHttpClient createDefaultClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // readTimeout is read only here, so changing Config.GLOBAL.readTimeout after the client
        // exists does not affect that client.
        builder.readTimeout(Config.GLOBAL.readTimeout, TimeUnit.MILLISECONDS);
        return builder.build();
    }

    private static MediaType mtUtf8(String value) {
        return MediaType.parse(value + "; charset=UTF-8");
    }

    public static void installBasicAuthenticator(String userName, String password) {
        // newBuilder starts from the current client's settings, so earlier tweaks such as timeouts
        // are kept and only the authenticator changes.
        setClient(getClient().newBuilder().authenticator(new BasicAuthenticator(userName, password)).build());
    }

    public static void uninstallBasicAuthenticator() {
        // Authenticator.NONE makes OkHttp hand 401 responses to the caller instead of retrying
        // them.
        setClient(getClient().newBuilder().authenticator(Authenticator.NONE).build());
    }

    /**
     * Takes the first X509 trust manager from the platform default factory and installs it with
     * the platform default hostname verifier. If none is found, or a security exception is thrown,
     * the client is left unchanged.
     */
    public static void installSslGag() {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null key store makes the factory use the system's default trusted certificates.
            tmf.init((KeyStore) null);
            X509TrustManager trustManager = null;
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) tm;
                    break;
                }
            }
            if (trustManager == null) {
                return;
            }
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            SSLSocketFactory socketFactory = sslContext.getSocketFactory();
            // The trust manager is passed together with the socket factory because this OkHttp
            // overload needs the same trust manager the context was built with.
            setClient(getClient().newBuilder().sslSocketFactory(socketFactory, trustManager).hostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier()).build());
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }
    }

    private static void setClient(OkHttpClient client) {
        sClient = client;
    }

    public static OkHttpClient getClient() {
        // The field is read once into a local, so the null check and the return see the same
        // reference.
        OkHttpClient client = sClient;
        if (client == null) {
            client = createDefaultClient();
            sClient = client;
        }
        return client;
    }

    public static void modifyClient(Consumer<OkHttpClient.Builder> consumer) {
        // The consumer gets a builder seeded from the current client. Whatever it sets replaces
        // the shared client once it returns; if it throws, the client is left unchanged.
        OkHttpClient.Builder builder = getClient().newBuilder();
        consumer.accept(builder);
        sClient = builder.build();
    }

    /**
     * Mutable settings: userAgent is read for every request built, readTimeout only when the
     * default client is first created.
     */
    public static class Config {
        public static final Config GLOBAL = new Config();
        public long readTimeout = 10000;
        @Nullable
        public String userAgent;
    }

    /**
     * Fluent wrapper over a single Request.Builder that defaults to GET. It is created through
     * newOkRequest, so the User-Agent header is already present, and removeAllHeaders or
     * removeHeader can drop it.
     */
    public static class Builder {
        private final Request.Builder okRequest = Httpx.newOkRequest();

        private boolean mWithLogs;

        public Builder url(String url) {
            okRequest.url(url);
            return this;
        }

        public Builder url(HttpUrl url) {
            okRequest.url(url);
            return this;
        }

        public Builder post(MediaType contentType, String content) {
            // The string is encoded with the charset named in contentType.
            okRequest.post(RequestBody.create(contentType, content));
            return this;
        }

        public Builder post() {
            // An empty body with no content type, for POSTs that carry no payload.
            return post(RequestBody.create(null, new byte[0]));
        }

        public Builder post(RequestBody body) {
            okRequest.post(body);
            return this;
        }

        public Builder put(MediaType contentType, String content) {
            okRequest.put(RequestBody.create(contentType, content));
            return this;
        }

        public Builder head() {
            okRequest.head();
            return this;
        }

        public Builder addHeader(String name, String value) {
            // addHeader appends, so a repeated name yields several header lines; header and
            // headers replace all values for that name instead.
            okRequest.addHeader(name, value);
            return this;
        }

        public Builder addHeaders(Map<String, String> headers) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                okRequest.addHeader(entry.getKey(), entry.getValue());
            }
            return this;
        }

        public Builder header(String name, String value) {
            okRequest.header(name, value);
            return this;
        }

        public Builder headers(Map<String, String> headers) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                okRequest.header(entry.getKey(), entry.getValue());
            }
            return this;
        }

        public Builder authBasic(String userName, String password) {
            // This uses addHeader, so calling authBasic twice sends two Authorization headers;
            // replaceHeader avoids that.
            return addHeader("Authorization", Credentials.basic(userName, password));
        }

        public Builder authBasic(String authBasicHeaderValue) {
            return addHeader("Authorization", authBasicHeaderValue);
        }

        public Builder withLogs() {
            this.mWithLogs = true;
            return this;
        }

        public Builder removeAllHeaders() {
            // Setting an empty Headers set drops every header, including the User-Agent added at
            // construction.
            Headers headers = new Headers.Builder().build();
            okRequest.headers(headers);
            return this;
        }

        public Builder removeHeader(String name) {
            okRequest.removeHeader(name);
            return this;
        }

        public Builder replaceHeader(String name, String value) {
            okRequest.removeHeader(name);
            okRequest.header(name, value);
            return this;
        }

        public Response execute() throws IOException {
            // With logs enabled, a derived client with a BODY-level logging interceptor is built
            // for this call only, and the shared client stays as it was.
            return executeRequest(mWithLogs ? getClient().newBuilder().addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY)).build() : getClient(), okRequest.build());
        }
    }


    /**
     * OkHttp calls this on an authentication challenge; it resends the original request with a
     * Basic Authorization header built from the stored credentials.
     */
    public static class BasicAuthenticator implements Authenticator {
        private final String mUsername;
        private final String mPassword;

        public BasicAuthenticator(String username, String password) {
            this.mUsername = username;
            this.mPassword = password;
        }

        @Nullable
        @Override
        public Request authenticate(Route route, Response response) throws IOException {
            String credential = Credentials.basic(mUsername, mPassword);
            // header replaces any existing Authorization value, so the resent request carries
            // exactly one.
            return response.request().newBuilder().header("Authorization", credential).build();
        }
    }


}
