package com.calravel.pma.feature.pbs.mm.data.net;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.calravel.pma.feature.pbs.mm.data.net.dto.Availability;
import com.calravel.pma.feature.pbs.mm.data.net.dto.Responses;
import com.calravel.pra.common.retrofit.ParamSet;

import io.reactivex.Maybe;
import io.reactivex.Single;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The PBS Media Manager API (JSON:API): shows, their seasons, episodes and specials, and the video assets.
 */
public interface Api {

    /** The kind of a Media Manager object ({@code type} of a value). */
    enum DataType {
        /**
         * Names are lower case because Gson maps JSON values to enum constants by name.
         */
        show, season, episode, special, asset, collection, franchise
    }

    /** The kind of a video asset. */
    enum AssetType {
        /**
         * Retrofit writes enum query values with toString, which here is the name. Each element of
         * a varargs type array becomes its own type= parameter.
         */
        full_length, clip, preview
    }

    /** The fields assets can be sorted by. */
    enum AssetSort {
        premiered_on, encored_on;

        /**
         * The sort value: the field name sorts ascending, and a leading "-" sorts descending, e.g.
         * "-premiered_on".
         */
        public String asc() {
            return name();
        }

        public String desc() {
            return "-" + name();
        }
    }

    /** The filters that select assets by the id of their parent. */
    enum AssetIdName {
        EPISODE_ID("episode-id"), SPECIAL_ID("special-id");

        public final String queryName;

        AssetIdName(String queryName) {
            this.queryName = queryName;
        }

        /** The filter for the assets of all the given parents. */
        public ParamSet<String, Object> buildSet(List<String> ids) {
            ParamSet<String, Object> set = new ParamSet<>();
            set.put(queryName, TextUtils.join(",", ids));
            return set;
        }
    }

    /** Requests made around the API: paging by full links and the assets of a list of parents. */
    interface Aux {
        <T> Single<T> doRawRequest(String fullUrl, Class<T> responseClass);

        Single<Responses.Seasons> getAllSeasons(String showId);

        /**
         * Full-length assets of all the values in the response, chosen by the type of its first
         * value. Empty when the response has no values.
         */
        Maybe<Responses.Assets> getAssetsFor(Responses.Response<? extends Responses.Array<?>> response);
    }

    @GET("shows/{id}/")
    Single<Responses.Show> getShow(@Path("id") String showId);

    @GET("shows/{id}/specials/")
    Single<Responses.Episodes> getSpecials(@Path("id") String showId);

    @GET("shows/{id}/seasons/")
    Single<Responses.Seasons> getSeasons(@Path("id") String showId);

    @GET("seasons/{id}/episodes/")
    Single<Responses.Episodes> getEpisodes(@Path("id") String seasonId);

    @GET("assets/")
    Single<Responses.Assets> getSeasonAssets(@Query("season-id") String seasonId, @Query("type") AssetType... types);

    @GET("assets/")
    Single<Responses.Assets> getShowAssets(@Query("show-id") String showId, @Query("type") AssetType... types);

    @GET("assets/{id}/")
    Single<Responses.Asset> getAsset(@Path("id") String assetId);

    /**
     * Retrofit leaves out query parameters whose value is null, so a null showId or pageSize is
     * not sent. availability is written by its toString, the API name.
     */
    @GET("assets/")
    Single<Responses.Assets> getAssets(@Nullable @Query("show-id") String showId,
                                       @QueryMap ParamSet<String, Object> filters,
                                       @Query("availability") Availability availability,
                                       @Query("sort") String sort,
                                       @Nullable @Query("page-size") Integer pageSize,
                                       @Query("type") AssetType... types);
}
