/*
 * Builds the client for the media service and adds helpers for requests the typed API cannot make
 * by itself. The base URL comes from a resource string; the pbs.host system property can swap in
 * another host while keeping that URL's path. Retrofit calls and raw requests share one OkHttp
 * client, which carries an authenticator built from the key and secret, and one Gson, which
 * handles Joda DateTime. Raw requests follow absolute "next" links, which getAllSeasons uses to
 * merge every seasons page into the first response. getAssetsFor picks an episode or special id
 * filter from the first item's type and asks for full-length assets for all item ids.
 */
package com.calravel.pma.feature.pbs.mm.data.net;

import androidx.annotation.WorkerThread;

import com.calravel.commons.android.app.Ctx;
import com.calravel.commons.connection.http.Httpx;
import com.calravel.commons.lang.LangUtils;
import com.annimon.stream.Stream;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.calravel.R;
import com.calravel.pma.feature.pbs.mm.data.net.dto.Availability;
import com.calravel.pma.feature.pbs.mm.data.net.dto.Responses;

import io.reactivex.Maybe;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class PbsMediaManager implements Api.Aux {
    private static final String TAG = PbsMediaManager.class.getSimpleName();
    private final Api mApi;
    private final Gson mGson;
    private final OkHttpClient mHttp;

    public PbsMediaManager() {
        // the setting pbs.host points the PBS hosts at another server (e.g. the stand-in in stubs/pbs-server)
        final String host = System.getProperty("pbs.host");
        final String serviceUrl = Ctx.resString(R.string.pbs__mm_service_url);
        // Only the encoded path of the resource URL is kept, so a host value holding scheme and
        // authority plus a service path of "/mm/v1/" gives that host followed by "/mm/v1/".
        final String baseUrl = host == null ? serviceUrl : host + HttpUrl.get(serviceUrl).encodedPath();
        final String key = Ctx.resString(R.string.pbs__mm_key);
        final String secret = Ctx.resString(R.string.pbs__mm_secret);

        // newBuilder shares the base client's connection pool and dispatcher, and the
        // authenticator is only consulted when a response asks for authentication.
        mHttp = Httpx.getClient().newBuilder()
                .authenticator(new Httpx.BasicAuthenticator(key, secret))
                .build();

        // The same Gson instance feeds Retrofit and doRawRequest, so timestamps decode the same
        // way on typed and raw calls.
        mGson = new GsonBuilder()
                .registerTypeAdapter(DateTime.class, new DateTimeTypeAdapter())
                .create();
        // createWithScheduler(io) makes every API call subscribe on the io scheduler, so callers
        // need not add subscribeOn themselves.
        mApi = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(mHttp)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .addConverterFactory(GsonConverterFactory.create(mGson))
                .build()
                .create(Api.class);
    }

    public Api api() {
        return mApi;
    }

    public static boolean isPassportEnabled() {
        return Ctx.resBool(R.bool.pbs__passport);
    }
    /**
     * Passport builds ask for assets open to station members; other builds ask only for public
     * ones.
     */
    public static Availability availabilityFilter() {
        return isPassportEnabled() ? Availability.STATION_MEMBERS : Availability.PUBLIC;
    }

    /**
     * Issues a GET to an absolute URL outside Retrofit's base URL, still through mHttp so
     * credentials apply, and decodes the body as responseClass with mGson; the call runs
     * synchronously inside the callable on the io scheduler.
     */
    @Override
    public <T> Single<T> doRawRequest(final String fullUrl, final Class<T> responseClass) {
        return Single
                .fromCallable(() -> {
                    final Request req = new Request.Builder()
                            .url(fullUrl)
                            .build();
                    return mGson.fromJson(mHttp.newCall(req).execute().body().string(), responseClass);
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Stream.map runs eagerly, so an item type that is neither episode nor special throws
     * IllegalArgumentException from this call itself, not through the Maybe; empty data yields
     * Maybe.empty. Only the first item's type is checked, so all items are taken to share it;
     * results are full-length assets, newest premiere first.
     */
    @Override
    public Maybe<Responses.Assets> getAssetsFor(Responses.Response<? extends Responses.Array<?>> response) {
        return Stream.of(response.data)
                .findFirst()
                .map(PbsMediaManager::assetIdNameForResource)
                .map(assetIdName -> assetIdName.buildSet(idsOf(response)))
                .map(idName -> mApi.getAssets(
                        null,
                        idName,
                        availabilityFilter(),
                        Api.AssetSort.premiered_on.desc(),
                        null,
                        new Api.AssetType[]{Api.AssetType.full_length}
                ).toMaybe())
                .orElseGet(Maybe::empty);
    }

    @Override
    public Single<Responses.Seasons> getAllSeasons(final String showId) {
        return Single.fromCallable(() -> requestSeasons(showId))
                .subscribeOn(Schedulers.io());
    }

    /**
     * Blocks until every page is read; for three pages the typed call fetches page one and two raw
     * requests fetch pages two and three, each appended in order to firstSeasons.data. The loop
     * stops once next() returns null for a missing or empty link.
     */
    @WorkerThread
    private Responses.Seasons requestSeasons(final String showId) {
        final Responses.Seasons firstSeasons = api().getSeasons(showId).blockingGet();
        Responses.Seasons additionalSeasons;
        String next = firstSeasons.next();
        while (next != null) {
            additionalSeasons = doRawRequest(next, Responses.Seasons.class).blockingGet();
            firstSeasons.data.addAll(additionalSeasons.data);
            next = additionalSeasons.next();
        }
        return firstSeasons;
    }

    /**
     * Maps a resource type to the asset filter that selects assets by that resource's id; any
     * other type is rejected.
     */
    private static Api.AssetIdName assetIdNameForResource(final Responses.Value<?> resource) {
        final Api.DataType type = resource.type;
        switch (type) {
            case episode:
                return Api.AssetIdName.EPISODE_ID;
            case special:
                return Api.AssetIdName.SPECIAL_ID;
            default:
                throw new IllegalArgumentException("Value's type is incompatible (found:" + type + ")");
        }
    }

    /**
     * Keeps the response order and any duplicate ids, sized up front from the data count.
     */
    public static List<String> idsOf(final Responses.Response<? extends Responses.Array<?>> episodesResp) {
        final List<String> ids = new ArrayList<>(episodesResp.data.size());
        for (Responses.Value<?> attrs : episodesResp.data) {
            ids.add(attrs.id);
        }
        return ids;
    }

    /**
     * Checks only the resource values; the pbs.host override plays no part here.
     */
    public static boolean isConfigured() {
        final String baseUrl = Ctx.resString(R.string.pbs__mm_service_url);
        final String key = Ctx.resString(R.string.pbs__mm_key);
        final String secret = Ctx.resString(R.string.pbs__mm_secret);
        return LangUtils.isNotEmpty(baseUrl) && LangUtils.isNotEmpty(key) && LangUtils.isNotEmpty(secret);
    }
    public Api.Aux aux() { return this; }

    /**
     * Deserializing accepts any ISO form DateTime.parse reads; serializing drops milliseconds, so
     * 12:30:45.678 with its offset is written as 12:30:45 with that offset.
     */
    static class DateTimeTypeAdapter implements JsonSerializer<DateTime>, JsonDeserializer<DateTime> {
        @Override
        public DateTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return DateTime.parse(json.getAsString());
        }
        @Override
        public JsonElement serialize(DateTime src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(ISODateTimeFormat.dateTimeNoMillis().print(src));
        }
    }
}
