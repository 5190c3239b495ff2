/*
 * Declares one Retrofit endpoint that posts a status text as a query parameter and returns the
 * response body as a map.
 */
package com.calravel.pra.twitter.api;

import io.reactivex.Single;

import java.util.Map;

import retrofit2.http.POST;
import retrofit2.http.Query;

public interface TwitterRestApiClient {

    String BASE_URL = "https://api.twitter.com/1.1/";

    @POST("status/update.json")
    Single<Map<String, Object>> postStatusUpdate(
            @Query("status") String status
    );

}
