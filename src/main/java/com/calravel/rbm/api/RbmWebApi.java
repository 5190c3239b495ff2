/*
 * Declares a Retrofit interface for three XML endpoints of the RBM web API, each returning an
 * RxJava Single. The static create methods and the Builder turn it into a working instance. The
 * Context variant builds an OkHttp client with a 100 MB disk cache in the app cache directory and
 * a RequestInterceptor that is given the credentials supplier. When the Builder has no client or
 * base URL, it falls back to the shared Httpx client and the global RbmApi.config.baseUrl.
 */
package com.calravel.rbm.api;

import android.content.Context;

import com.google.common.base.Supplier;
import com.calravel.commons.connection.http.Httpx;
import com.calravel.commons.lang.LangUtils;
import com.calravel.rbm.Credentials;
import com.calravel.rbm.RbmApi;
import com.calravel.rbm.data.Codec;
import com.calravel.rbm.data.Station;

import io.reactivex.Single;

import java.io.File;
import java.util.List;

import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface RbmWebApi {
    String NONE = "none";
    String TAG = "RbmWebApi";

    String X_INTERNAL_ARRAY_REARRANGEMENT = "X-Internal-Array-Rearrangement";
    String X_INTERNAL_AUTHORIZATION = "X-Internal-Authorization";

    /**
     * The paths begin with a slash, so Retrofit resolves them against the host root, and any path
     * in the base URL is dropped. Retrofit repeats the accepts_media_types query parameter once
     * per codec, and the header tags the request with that parameter name and "join".
     */
    @GET("/v2/station_group.xml")
    @Headers(X_INTERNAL_ARRAY_REARRANGEMENT + ": " + "accepts_media_types, join")
    Single<List<Station>> getStationGroup(@Query("station_id") int stationId, @Query("accepts_media_types") Codec[] mediaTypes);

    @GET("/v2/stations/{id}.xml")
    @Headers(X_INTERNAL_ARRAY_REARRANGEMENT + ": " + "accepts_media_types, join")
    Single<Response<Station>> getStation(@Path("id") int id, @Query("accepts_media_types") Codec[] mediaTypes);

    @GET("/v2/stations/{id}/progseg.xml")
    Single<OnDemandOverview> getOnDemandOverview(@Path("id") int stationId);

    static RbmWebApi create(Context ctx, Supplier<Credentials> credentialsSupplier) {
        final Cache cache = new Cache(new File(ctx.getCacheDir(), "rbm-api"), LangUtils.units.MB(100));
        final OkHttpClient baseClient = Httpx.getClient().newBuilder().cache(cache).build();
        // The cache client is built first, and a second builder adds the interceptor on top of it.
        // The cache and the interceptor end up on one client.
        final OkHttpClient client = baseClient.newBuilder().addInterceptor(new RequestInterceptor(credentialsSupplier)).build();
        return new Builder().httpClient(client).build();
    }

    /**
     * Uses the caller's client as given. Unlike the Context variant, it adds no cache and no
     * interceptor.
     */
    static RbmWebApi create(OkHttpClient client) {
        return new Builder().httpClient(client).build();
    }

    class Builder {
        private OkHttpClient httpClient;
        private HttpUrl baseUrl;

        Builder httpClient(OkHttpClient client) {
            httpClient = client;
            return this;
        }

        Builder baseUrl(HttpUrl url) {
            baseUrl = url;
            return this;
        }

        RbmWebApi build() {
            final OkHttpClient client = this.httpClient != null ? httpClient : Httpx.getClient();

            // RbmApi.config.baseUrl must be set before build when no base URL is given. If the
            // resulting URL is null, or lacks a trailing slash, Retrofit's builder throws.
            final HttpUrl url = baseUrl != null ? baseUrl : HttpUrl.parse(RbmApi.config.baseUrl);
            return new Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(new DataConverterFactory())  // Automatic top level convertion
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())  // Advanced tooling for the async calls
                    .client(client)
                    .build()
                    .create(RbmWebApi.class);
        }
    }
}
