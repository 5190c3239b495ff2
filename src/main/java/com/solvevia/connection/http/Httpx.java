/*
 * Static HTTP helpers around one shared OkHttpClient, created lazily by getClient with the read
 * timeout from Config.GLOBAL and replaced wholesale by the install and uninstall methods, each of
 * which derives the new client from the current one so earlier settings carry over. Every request
 * starts from newOkRequest, which adds the global User-Agent when set, and goes out through
 * executeRequest, which logs the request and the resulting status. Builder gathers method, body
 * and headers fluently before execute. Set the timeout before the first getClient call and the
 * User-Agent before creating a request, or they have no effect.
 */
package com.solvevia.connection.http;

import android.util.Log;
import android.util.Pair;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Authenticator;
import okhttp3.Credentials;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Route;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * A wrapper of OkHttpClient with some utils
 *
 */
public class Httpx {

    /**
     * Parsed once with a UTF-8 charset parameter, giving "application/xml; charset=UTF-8".
     */
    public static final MediaType MEDIA_TYPE_XML = mtUtf8("application/xml");
    public static final MediaType MEDIA_TYPE_JSON = mtUtf8("application/json");
    private static final String TAG = "Httpx";

    /**
     * Null until the first getClient call; reads and writes go through the class lock in getClient
     * and setClient.
     */
    @Nullable
    private static OkHttpClient sClient;

    public static Builder request(String url) {
        return new Builder().url(url);
    }

    public static Builder request(HttpUrl url) {
        return new Builder().url(url);
    }

    /**
     * Returns the body stream without checking the status code; the caller must close it to
     * release the connection.
     */
    public static InputStream getInputStream(String url) throws IOException {
        return get(url).byteStream();
    }

    /**
     * Returns the body of any response, including error statuses; the caller owns it and must
     * close it.
     */
    public static ResponseBody get(String url) throws IOException {
        return executeRequest(getClient(), newOkRequest().url(url).build()).body();
    }

    public static Response executeRequest(OkHttpClient client, Request request) throws IOException {
        Log.d(TAG, "executeRequest() called with: request = [" + request + "]");

        final Response response = client.newCall(request).execute();

        Log.d(TAG, "executeRequest: status code:" + response.code() + "; " + response.message());

        return response;
    }

    public static Request.Builder newOkRequest() {
        return configure(new Request.Builder());
    }

    /**
     * Reads Config.GLOBAL.userAgent at the moment each request builder is created, so later
     * changes only affect later requests.
     */
    private static Request.Builder configure(Request.Builder builder) {
        if (Config.GLOBAL.userAgent != null) {
            builder.addHeader("User-Agent", Config.GLOBAL.userAgent);
        }

        return builder;
    }

    /**
     * Returns the body text only for 2xx responses; a non-2xx status or any exception, including a
     * malformed URL, yields null, and try-with-resources closes the response on every path.
     */
    @Nullable
    public static String getStringQuietly(String url) {
        try {
            try (Response response = executeRequest(getClient(),
                    newOkRequest().url(url).build())) {

                if (response.isSuccessful()) {
                    return response.body().string();
                }
            }
        } catch (Exception e) {
            Log.i(TAG, "getStringQuietly: error occurs during http(s) call processing", e);
        }

        return null;
    }

    public static String getString(String url) throws IOException {
        // Throws IOException on transport failure but, like get, does not check the status, so an
        // error page comes back as text.
        return get(url).string();
    }

    /**
     * Only the read timeout comes from Config, in milliseconds (default 10000, i.e. 10 s); all
     * other settings are OkHttp defaults.
     */
    private static OkHttpClient createDefaultClient() {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.readTimeout(Config.GLOBAL.readTimeout, TimeUnit.MILLISECONDS);

        return builder.build();
    }

    private static MediaType mtUtf8(String mt) {
        return MediaType.parse(mt + "; charset=UTF-8");
    }

    /**
     * Replaces the shared client for all later calls; requests already running keep the client
     * they started with.
     */
    public static void installBasicAuthenticator(String username, String password) {
        setClient(getClient().newBuilder()
                .authenticator(new BasicAuthenticator(username, password))
                .build());
    }

    /**
     * Clears any authenticator by setting Authenticator.NONE on a derived client.
     */
    public static void uninstallBasicAuthenticator() {
        setClient(getClient().newBuilder()
                .authenticator(Authenticator.NONE)
                .build());
    }

    /**
     * Swaps in the socket factory, trust manager and hostname verifier built by Httpxs.unsecured;
     * if building them fails the exception is printed and the shared client stays as it was.
     */
    public static void installSslGag() {
        try {
            Pair<SSLSocketFactory, X509TrustManager> socketFactory = Httpxs.unsecured.socketFactory();
            setClient(getClient().newBuilder()
                    .sslSocketFactory(socketFactory.first, socketFactory.second)
                    .hostnameVerifier(Httpxs.unsecured.naiveHostnameVerifier())
                    .build());
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    private static synchronized void setClient(OkHttpClient client) {
        sClient = client;
    }

    public synchronized static OkHttpClient getClient() {
        if (sClient == null) {
            sClient = createDefaultClient();
        }
        return sClient;
    }

    /**
     * OkHttp calls authenticate after a 401 challenge; it answers with the same request plus an
     * Authorization header built from the stored credentials, replacing any earlier value.
     */
    public static class BasicAuthenticator implements Authenticator {

        private final String mUsername;
        private final String mPassword;

        public BasicAuthenticator(String username, String password) {
            this.mUsername = username;
            this.mPassword = password;
        }

        @Override
        public Request authenticate(Route route, Response response) throws IOException {
            String credential = Credentials.basic(mUsername, mPassword);
            return response.request().newBuilder()
                    .header("Authorization", credential)
                    .build();
        }
    }

    /**
     * Fluent request builder; okRequest is created when the Builder is, so the User-Agent is
     * captured at that point.
     */
    public static class Builder {

        private final Request.Builder okRequest = newOkRequest();
        private boolean mWithLogs;

        public Builder url(String url) {
            okRequest.url(url);
            return this;
        }

        public Builder url(HttpUrl url) {
            okRequest.url(url);
            return this;
        }

        /**
         * The string is encoded with the charset of the given media type, so the MEDIA_TYPE
         * constants send UTF-8.
         */
        public Builder post(MediaType mediaType, String content) {
            RequestBody body = RequestBody.create(mediaType, content);
            okRequest.post(body);
            return this;
        }

        public Builder post() {
            // Sends POST with an empty body and no content type.
            return post(RequestBody.create(null, new byte[0]));
        }

        public Builder post(RequestBody body) {
            okRequest.post(body);
            return this;
        }

        public Builder put(MediaType mediaType, String content) {
            RequestBody body = RequestBody.create(mediaType, content);
            okRequest.put(body);
            return this;
        }

        public Builder head() {
            okRequest.head();
            return this;
        }

        /**
         * Appends a value, so repeating a name sends several headers, unlike header which replaces
         * existing values.
         */
        public Builder addHeader(String name, String value) {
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

        /**
         * With withLogs a one-off client derived from the shared one gets a BODY-level logging
         * interceptor, leaving the shared client untouched; the caller must close the returned
         * Response.
         */
        public Response execute() throws IOException {
            return executeRequest(
                    mWithLogs
                    ? getClient().newBuilder()
                            .addInterceptor(
                                    new HttpLoggingInterceptor()
                                            .setLevel(HttpLoggingInterceptor.Level.BODY)
                            )
                            .build()
                    : getClient(),
                    okRequest.build());
        }

        public Builder authBasic(String username, String password) {
            // Credentials.basic produces "Basic " followed by the base64 of "username:password";
            // since addHeader appends, calling this twice sends two Authorization headers.
            return addHeader("Authorization", Credentials.basic(username, password));
        }

        public Builder authBasic(String authorizationHeader) {
            return addHeader("Authorization", authorizationHeader);
        }

        public Builder withLogs() {
            mWithLogs = true;
            return this;
        }
    }

    /**
     * Mutable process-wide settings read by the static helpers with no synchronization of their
     * own.
     */
    public static class Config {

        public static final Config GLOBAL = new Config();

        /**
         * Read timeout in milliseconds, applied only when the default client is first created.
         */
        public long readTimeout = 10000;
        @Nullable
        public String userAgent;
    }
}
