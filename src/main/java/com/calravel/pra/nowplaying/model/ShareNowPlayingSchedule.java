/*
 * Produces a title and URL pair for sharing the program now on air. get runs the lookup in an
 * AsyncTask when a callback is given, or returns the result directly. The station comes from
 * NowPlayingService, and the URL is taken from the schedule, or for PBS-sourced schedules built
 * from the matching program's slug and verified with a HEAD request. An empty URL falls back to
 * the station URL, and any exception is reported and yields an empty pair.
 */
package com.calravel.pra.nowplaying.model;

import android.os.AsyncTask;
import android.util.Pair;

import com.solvevia.connection.http.Httpx;
import com.annimon.stream.Exceptional;
import com.annimon.stream.function.Consumer;
import com.google.common.base.Strings;
import com.calravel.App;
import com.calravel.messaging.GoogleServices;
import com.calravel.model.rbm.data.Program;
import com.calravel.model.rbm.data.ProgramSchedule;
import com.calravel.model.rbm.data.Station;

import java.util.List;

import okhttp3.HttpUrl;

import org.jetbrains.annotations.Contract;

@Deprecated
public class ShareNowPlayingSchedule {

    /**
     * Title and URL of the current program to share.
     */
    public static class Data extends Pair<String, String> {
        public Data(String first, String second) {
            super(first, second);
        }
    }

    @Contract("null -> !null; !null -> null")
    public static Data get(Consumer<Data> callback) {
        if (callback != null) {
            AsyncTask<Void, Void, Data> task = new AsyncTask<Void, Void, Data>() {
                @Override
                protected Data doInBackground(Void... params) {
                    return getScheduleCurrentProgram(true);
                }

                @Override
                protected void onPostExecute(Data data) {
                    callback.accept(data);
                }
            };
            task.execute();
            return null;
        } else {
            return getScheduleCurrentProgram();
        }
    }

    @Deprecated
    static Data getScheduleCurrentProgram(boolean... checkContent) {
        try {
            // An IllegalStateException falls back to the selected station; any other exception
            // recovers to null.
            Station station = Exceptional.of( ()-> NowPlayingService.identifyLiveStation()).
                recover( e -> e instanceof IllegalStateException ? App.getAudioService().getStation() : null).getOrThrowRuntimeException();

            ProgramSchedule schedule = NowPlayingService.loadCurrentProgram(station);
            // A missing schedule returns empty strings without the station URL fallback.
            if (schedule == null) return new Data("", "");

            String url;
            if ("PBSSchedule".equalsIgnoreCase(station.getScheduleLiveSource())) {
                List<Program> progs = App.getStationsService().getIndividualOnDemandPrograms(station.getId(), true);
                url = "";
                // Takes the first program whose title matches the schedule title, ignoring case.
                for (Program p : progs) {
                    if (match(schedule, p)) {
                        url = "http://www.pbs.org/show/" + p.getSlug() + "/";
                        break;
                    }
                }
                // The URL is kept only when it has been checked to respond
                if (checkContent.length != 1 || HttpUrl.parse(url) == null ||
                        !Httpx.request(url).head().execute().isSuccessful()) {
                    url = "";
                }
            } else {
                url = Strings.nullToEmpty(schedule.getUrl());
            }

            String title = Strings.nullToEmpty(schedule.getTitle());
            url = !url.isEmpty() ? url : station.getUrl();

            return new Data(title, url);
        } catch (Exception e) {
            GoogleServices.reportCrash(e);
            return new Data("", "");
        }
    }

    private static boolean match(ProgramSchedule schedule, Program program) {
        return solvevia.common.Strings.equalsIgnoreCase(schedule.getTitle(), program.getTitle());
    }
}
