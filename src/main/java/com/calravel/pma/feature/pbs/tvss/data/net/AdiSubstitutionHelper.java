/*
 * Supplies a PbsScheduleApi that fetches day schedules from the RBM service instead of TVSS.
 * createRbmSubstitution builds one RbmScheduleApi client and wraps it in a lambda with the same
 * three-argument schedule call, so callers can use either source without changes. The client is
 * built on the shared Httpx client and reuses PbsScheduleApi's DateTime converter, so the date
 * path segment has the same format as the TVSS call.
 */
package com.calravel.pma.feature.pbs.tvss.data.net;

import com.calravel.R;
import com.calravel.commons.android.app.Res;
import com.calravel.commons.connection.http.Httpx;
import com.calravel.pma.feature.pbs.tvss.data.net.dto.Schedule;
import com.calravel.rbm.RbmApi;

import io.reactivex.Single;

import okhttp3.OkHttpClient;

import org.joda.time.DateTime;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;

class AdiSubstitutionHelper {

    static PbsScheduleApi createRbmSubstitution() {
        final RbmScheduleApi api = RbmScheduleApi.create();
        // The first lambda parameter is the PBS auth header value; it is ignored because the RBM
        // client authenticates through its own OkHttp authenticator.
        return (__, callSing, date) -> api.schedule(callSing, date);
    }

    interface RbmScheduleApi {
        static RbmScheduleApi create() {
            final String apiKey = Res.str(R.string.rbm_api_key);
            final String apiSecret = Res.str(R.string.rbm_api_secret);
            // newBuilder derives a separate client, so the shared Httpx client does not get this
            // authenticator. OkHttp calls the authenticator when a response demands credentials,
            // and it uses the key and secret read from resources.
            final OkHttpClient client = Httpx.getClient().newBuilder()
                    .authenticator(new Httpx.BasicAuthenticator(apiKey, apiSecret))
                    .build();
            return new Retrofit.Builder()
                    .client(client)
                    .baseUrl(RbmApi.Config.host("https://www.radiobookmark.com") + "/api/v3/")
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addConverterFactory(new PbsScheduleApi.DateTimeConverterFactory())
                    .build().create(RbmScheduleApi.class);
        }

        @GET("pbsschedule/{callSign}/day/{date}/")
        Single<Schedule> schedule(@Path("callSign") String callSign,
                                  @Path("date") DateTime date);
    }
}
