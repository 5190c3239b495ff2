/*
 * Defines the day-schedule call for a station call sign and the factory that picks the backing
 * source. get chooses, from a boolean resource, between the RBM substitute and a Retrofit client
 * for TVSS. It then wraps that client so each emitted Schedule passes through sortListings before
 * it reaches subscribers. DateTimeConverterFactory turns DateTime path arguments into the compact
 * day string that both endpoints expect.
 */
package com.calravel.pma.feature.pbs.tvss.data.net;

import com.annimon.stream.Stream;
import com.calravel.R;
import com.calravel.commons.android.app.Res;
import com.calravel.commons.connection.http.Httpx;
import com.calravel.pma.feature.pbs.tvss.data.net.dto.Feed;
import com.calravel.pma.feature.pbs.tvss.data.net.dto.Schedule;

import io.reactivex.Single;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.annotation.Nullable;

import org.joda.time.DateTime;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;

/**
 * API for retrieving TV Schedule for a {@link DateTime date}
 * from station with corresponding call sign
 */
public interface PbsScheduleApi {
    /** The setting {@code pbs.host} points the PBS hosts at another server (e.g. the stand-in in stubs/pbs-server). */
    String BASE_URL = System.getProperty("pbs.host", "https://services.pbs.org") + "/tvss/";

    @GET("{callSign}/day/{date}/?fetch-images")
    Single<Schedule> schedule(@Header("X-PBSAUTH") String pbsAuth,
                                  @Path("callSign") String callSign,
                                  @Path("date") DateTime date);

    /**
     * @return schedule API backed either by the RBM source or by TVSS,
     *         depending on configuration; listings of every feed are sorted by start time.
     */
    static PbsScheduleApi get() {
        // Both branches produce an instance of this interface, so the wrapping lambda below does
        // not need to know which source is in use.
        final PbsScheduleApi api = Res.bool(R.bool.pbs_enableRbmScheduleSource)
                ? AdiSubstitutionHelper.createRbmSubstitution()
                : new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addConverterFactory(new DateTimeConverterFactory())
                .client(Httpx.getClient())
                .build().create(PbsScheduleApi.class);
        // The sorting lambda is applied to whichever client was chosen, so RBM and TVSS results
        // both come out ordered.
        return (pbsAuth, callSing, date) ->
                api.schedule(pbsAuth, callSing, date).map(PbsScheduleApi::sortListings);
    }

    @SuppressWarnings("ComparatorCombinators")
    static Schedule sortListings(Schedule schedule) {
        // Sorts in place and returns the same Schedule instance; it does not make a copy.
        for (Feed feed: schedule.feeds) {
            // Stream.ofNullable turns a null listings list into an empty one. start_time strings
            // are fixed-width "HHmm", so comparing them as strings gives chronological order:
            // "0930" sorts before "1015".
            feed.listings = Stream.ofNullable(feed.listings)
                    .sorted((listing1, listing2) -> listing1.start_time.compareTo(listing2.start_time))
                    .toList();
        }
        return schedule;
    }

    class DateTimeConverterFactory extends Converter.Factory {
        @Nullable
        @Override
        public Converter<DateTime, String> stringConverter(Type type,
                                                           Annotation[] annotations,
                                                           Retrofit retrofit) {
            // Only an exact DateTime type matches. The value is rendered as a four-digit year,
            // two-digit month and two-digit day with no separators, and the time of day is
            // dropped.
            if (type == DateTime.class) {
                return (Converter<DateTime, String>) input -> input.toString("yyyyMMdd");
            } else {
                return null;
            }
        }
    }
}
