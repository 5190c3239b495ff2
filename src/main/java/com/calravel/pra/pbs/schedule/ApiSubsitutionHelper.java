/*
 * Supplies a PbsScheduleApi backed by a Retrofit client for a different schedule service, with the
 * date fetch mapped onto that service's path. createRbmSubstitution builds the client once, and
 * every call of the returned lambda reuses it.
 */
package com.calravel.pra.pbs.schedule;

import com.calravel.R;
import com.calravel.commons.android.app.Res;
import com.calravel.commons.connection.http.Httpx;
import com.calravel.pra.pbs.schedule.model.Schedule;

import io.reactivex.Single;

import okhttp3.OkHttpClient;

import org.joda.time.DateTime;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;

class ApiSubsitutionHelper {

    static PbsScheduleApi createRbmSubstitution() {
        RbmScheduleApi rbm = RbmScheduleApi.create();
        // the first argument is not used by the substitution
        return (ignored, callSign, date) -> rbm.schedule(callSign, date);
    }

    interface RbmScheduleApi {

        static RbmScheduleApi create() {
            final String apiKey = Res.str(R.string.rbm_api_key);
            final String apiPass = Res.str(R.string.rbm_api_secret);

            // Derives from the shared client, adding basic authentication with the key and secret
            // from string resources.
            final OkHttpClient httpClient = Httpx.getClient()
                    .newBuilder()
                    .authenticator(new Httpx.BasicAuthenticator(apiKey, apiPass))
                    .build();

            // Retrofit requires the base URL to end in a slash so relative paths like the one
            // below resolve under it; converter factories are asked in the order added, and Gson
            // supplies no string converter, so converting the DateTime path value falls to the
            // factory after it.
            return new Retrofit.Builder()
                    .client(httpClient)
                    .baseUrl("https://www.api-host.example/api/v3/")
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addConverterFactory(new PbsScheduleApi.DateTimeConverterFactory())
                    .build()
                    .create(RbmScheduleApi.class);
        }

        @GET("pbsschedule/{callSign}/day/{date}/")
        Single<Schedule> schedule(@Path("callSign") String callSign,
                                  @Path("date") DateTime date);
    }
}
