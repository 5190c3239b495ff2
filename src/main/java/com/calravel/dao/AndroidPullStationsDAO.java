/*
 * Builds request URLs for a remote XML catalogue of stations, schedules and on-demand programs and
 * passes them to SimpleXmlHttpClient, which fetches and parses them. Live schedules go through an
 * RbmApi from RbmApiFactory instead. Only the per-station program lookup is memoised: its full URL
 * is the key into a per-instance map, and one lock guards both the lookup and the request, so a
 * second caller with the same URL waits and then reuses the stored list if the first fetch
 * succeeded. The station-list methods are static and keep no state.
 */
package com.calravel.dao;

import static com.calravel.rbm.impl.TimeUtils.getDateFormat;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.annimon.stream.Exceptional;
import com.annimon.stream.Optional;
import com.google.common.base.Joiner;
import com.calravel.rbm.RbmApi;
import com.calravel.rbm.data.Codec;
import com.calravel.rbm.data.Program;
import com.calravel.rbm.data.Schedule;
import com.calravel.rbm.data.Station;
import com.calravel.rbm.impl.ProgramsResponse;
import com.calravel.rbm.impl.RbmApiFactory;
import com.calravel.rbm.impl.SimpleXmlHttpClient;
import com.calravel.rbm.impl.StationList;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AndroidPullStationsDAO {

    private final static String TAG = "AndroidPullStationsDAO";

    /** The on-demand catalogue host; the setting {@link RbmApi.Config#HOST_PROPERTY} points it elsewhere. */
    private static final @NonNull String HOST = RbmApi.Config.host("https://www.tunelist.example");
    private static final @NonNull String STATIONS_SERVICE_URL = HOST + "/stations.xml";
    private static final @NonNull String UPDATED_SINCE_PARAMETER = "?updated_since=";
    /**
     * Maps a complete programs URL to the List<Program> fetched for it. The key holds the station,
     * both dates, the codecs and the logo flag, so a change in any argument makes a separate
     * entry. Entries stay for the lifetime of this instance.
     */
    private final @NonNull Map<String, Object> mMemCache = new HashMap<>();
    /**
     * Held around both the cache check and the network request in getIndividualOnDemandPrograms,
     * so the map is never read and written at the same time; calls for different URLs also wait on
     * each other.
     */
    private final @NonNull Object mMemCacheLock = new Object();

    /**
     * Builds a fresh RbmApi on every call, and schedules are not cached.
     */
    public List<Schedule> getLiveSchedule(final int stationId, final Date date) {
        return new RbmApiFactory().create().getSchedules(stationId, date);
    }

    public List<Program> getIndividualOnDemandPrograms(final int stationId, final Date startDate, final Date endDate, Codec[] encodings, boolean enableLogo) {

        // Dates go through the shared TimeUtils formatter and codecs through getTypes; the
        // resulting string is also the cache key used below.
        final String url = String.format(HOST + "/v2/stations/%d/programs.xml?" +
                        "start_date=%s&end_date=%s&accepts_media_types=%s&enable_logo=%s",
                stationId,
                getDateFormat().format(startDate),
                getDateFormat().format(endDate),
                getTypes(encodings),
                enableLogo);

        synchronized (mMemCacheLock) {
            Object programs = mMemCache.get(url);
            if (programs != null) {
                //noinspection unchecked
                return (List<Program>) programs;
            }

            // On success the program list is stored under url and then returned. On failure the
            // exception is logged and then thrown as a RuntimeException, and nothing is cached, so
            // the next call with the same arguments tries the request again.
            return Exceptional.of(() -> SimpleXmlHttpClient.doRequest(ProgramsResponse.class, url))
                    .map(ProgramsResponse::getPrograms)
                    .ifException(e -> Log.e(TAG, "load programs error", e))
                    .ifPresent(p -> mMemCache.put(url, p))
                    .getOrThrowRuntimeException();
        }
    }

    @NonNull
    public List<Program> getOnDemandPrograms(Codec[] encodings) {
        // The quiet request variant is used here, so a missing response or a missing program list
        // gives an empty, immutable list instead of null.
        return Optional.ofNullable(SimpleXmlHttpClient.doRequestQuietly(ProgramsResponse.class,
                String.format(HOST + "/programs.xml" +
                        "?accepts_media_types=%s", getTypes(encodings)))
        )
                .map(ProgramsResponse::getPrograms)
                .orElse(Collections.emptyList());
    }

    @Nullable
    public Program getOnDemandProgramSegments(int programId, Date startDate, Date endDate) {
        // Returns whatever the quiet request yields, so callers must handle null when nothing
        // comes back.
        return SimpleXmlHttpClient.doRequestQuietly(Program.class,
                String.format(HOST + "/v2/programs/%d/segments.xml?" +
                                "start_date=%s&end_date=%s",
                        programId, getDateFormat().format(startDate), getDateFormat().format(endDate))
        );
    }

    public static List<Station> getAllStations() {
        return getAllStations(null);
    }

    /**
     * With a null date the URL is HOST plus /stations.xml and the whole list is requested; with a
     * date the URL also gets ?updated_since= followed by that date in the TimeUtils format.
     */
    public static List<Station> getAllStations(Date lastUpdated) {
        StringBuilder url = new StringBuilder(STATIONS_SERVICE_URL);
        if (lastUpdated != null) {
            url.append(UPDATED_SINCE_PARAMETER).append(getDateFormat().format(lastUpdated));
        }
        return SimpleXmlHttpClient.doRequestForList(StationList.class, url.toString());
    }

    /**
     * Joins the string form of each codec with commas and no spaces; for example, two codecs
     * become two values with one comma between them.
     */
    private static String getTypes(Codec[] encodings) {
       return Joiner.on(',').join(encodings);
    }


}
