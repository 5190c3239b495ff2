/*
 * Describes one GET call to the membership service and builds a Retrofit client for it. The client
 * uses the shared Httpx client, and Gson maps the JSON reply to MembershipInfo.
 */
package com.calravel.pra.allegsw.membership.model;

import com.calravel.commons.connection.http.Httpx;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The Allegiance membership service: the membership of the account with an e-mail address (JSON).
 */
public interface MembershipCheckApi {

    @GET
    Call<MembershipInfo> checkAccount(@Url String endpointUrl,
                                      @Header("Authorization") String authorization,
                                      @Query("key") String webGateKey,
                                      @Query("email") String email);

    static MembershipCheckApi create(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(Httpx.getClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(MembershipCheckApi.class);
    }
}
