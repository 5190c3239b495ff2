/*
 * Builds a title and link pair for sharing the current live program. With a consumer, the work
 * runs in an AsyncTask and the result is delivered on the main thread while get returns null.
 * Without one, the work runs on the caller's thread. Any failure or missing program yields a pair
 * of two empty strings.
 */
package com.calravel.pma.feature.nowplaying.model;

import android.os.AsyncTask;
import android.util.Pair;

import com.annimon.stream.Exceptional;
import com.annimon.stream.function.Consumer;
import com.google.common.base.Strings;
import com.calravel.App;
import com.calravel.commons.connection.http.Httpx;
import com.calravel.rbm.data.Program;
import com.calravel.rbm.data.ProgramSchedule;
import com.calravel.rbm.data.Station;

import okhttp3.HttpUrl;

@Deprecated
public class ShareNowPlayingSchedule {

    /**
     * Only the asynchronous path passes a checkContent argument, so only it can keep a PBS show
     * link.
     */
    public static Data get(final Consumer<Data> f) {
        if (f != null) {
            AsyncTask<Void, Void, Data> task = new AsyncTask<Void, Void, Data>() {
                @Override
                protected Data doInBackground(Void... voids) {
                    return getScheduleCurrentProgram(true);
                }

                @Override
                protected void onPostExecute(Data value) {
                    f.accept(value);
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

            // If identifyLiveStation throws IllegalStateException, the selected station is used
            // instead; any other error recovers to a null station.
            Station station = Exceptional.of(NowPlayingService::identifyLiveStation)
                    .recover(t -> t instanceof IllegalStateException ? App.getAudioService().getStation() : null)
                    .getOrThrowRuntimeException();
            ProgramSchedule program = NowPlayingService.loadCurrentProgram(station);
            if (null == program) {
                return new Data("", "");
            }
            String url = "";
            // For a PBSSchedule source, the link is built from the first on-demand program whose
            // title matches the scheduled title, ignoring case.
            if ("PBSSchedule".equalsIgnoreCase(station.getScheduleLiveSource())) {
                for (Program program1 : App.getStationsService().getIndividualOnDemandPrograms(station.getId(), true)) {
                    if (match(program, program1)) {
                        url = "http://www.pbs.org/show/" + program1.getSlug() + "/";
                        break;
                    }
                }
                // The show page link is only used when fetched asynchronously and it actually responds
                if (checkContent.length != 1 || HttpUrl.parse(url) == null
                        || !Httpx.request(url).head().execute().isSuccessful()) {
                    // The synchronous call passes no argument (length 0) and lands here without
                    // any network request. The same happens for an empty or unparsable URL,
                    // because the checks short-circuit before the HEAD request.
                    url = "";
                }
            } else {
                url = Strings.nullToEmpty(program.getUrl());
            }
            String t = Strings.nullToEmpty(program.getTitle());
            String u2 = station.getUrl();
            // Falls back to the station URL whenever no program link survived.
            String result = url.isEmpty() ? u2 : url;
            return new Data(t, result);
        } catch (Exception ignored) {
            // Any exception, including one from the HEAD request, gives the same empty result as a
            // missing program.
            return new Data("", "");
        }
    }

    private static boolean match(ProgramSchedule programSchedule, Program currentProgram) {
        return com.calravel.commons.lang.Strings.equalsIgnoreCase(programSchedule.getTitle(), currentProgram.getTitle());
    }

    /**
     * The first element is the program title and the second the share link.
     */
    public static class Data extends Pair<String, String> {
        public Data(String s, String u) {
            super(s, u);
        }
    }
}
