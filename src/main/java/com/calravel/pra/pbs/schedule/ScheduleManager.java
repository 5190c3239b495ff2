/*
 * Loads each day's PBS schedule and links its listings to on-demand programs from the station
 * service. Schedules are cached in memory by the start of their day, so a second request for the
 * same day skips the network. On a network load, each listing is matched to a program on the io
 * thread, and the schedule is stored only after that. Results are delivered on the Android main
 * thread.
 */
package com.calravel.pra.pbs.schedule;

import solvevia.common.Strings;
import solvevia.stream.annimon.Suppliers;
import solvevia.stream.annimon.Sx;

import androidx.annotation.WorkerThread;

import com.solvevia.android.app.Res;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Predicate;
import com.annimon.stream.function.Supplier;
import com.calravel.App;
import com.calravel.R;
import com.calravel.model.rbm.data.Program;
import com.calravel.pra.common.StringMetrics;
import com.calravel.pra.pbs.schedule.model.Feed;
import com.calravel.pra.pbs.schedule.model.Listing;
import com.calravel.pra.pbs.schedule.model.Schedule;

import io.reactivex.Maybe;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public class ScheduleManager {

  private static final String TAG = "ScheduleManager";

  private final String scheduleCallSign;
  private final String key;
  private final PbsScheduleApi api;
  /**
   * Keys are always withTimeAtStartOfDay values, so any time within one day finds the same entry.
   */
  private final Map<DateTime, Schedule> schedules = new HashMap<>();
  private final Supplier<List<Program>> programs;

  public ScheduleManager(String scheduleCallSign, int stationId) {
    this.scheduleCallSign = scheduleCallSign;
    this.key = Res.str(R.string.scheduleApiKey);
    this.api = PbsScheduleApi.get();
    // The station's program list is wrapped in Suppliers.memoize, and it is read from
    // updateWithImages on the io thread.
    this.programs = Suppliers.memoize(() -> App.getStationsService()
            .getIndividualOnDemandPrograms(stationId, true));
  }

  public Single<Schedule> loadScheduleWithImages(DateTime date) {
    // concat subscribes to its sources in order, and firstElement stops after the first value. A
    // cache hit therefore never starts the request. A null from the map gives an empty Maybe, so
    // the network request runs.
    return Maybe.concat(
        Maybe.fromCallable(() -> schedules.get(date.withTimeAtStartOfDay())),
        api.schedule(key, scheduleCallSign, date)
            .subscribeOn(Schedulers.io())
            .doOnSuccess(schedule -> schedule.setDate(date))
            .doOnSuccess(this::updateWithImages)
            .doOnSuccess(schedule -> schedules.put(date.withTimeAtStartOfDay(), schedule))
            .toMaybe()
    )
        .firstElement()
        .observeOn(AndroidSchedulers.mainThread())
        .toSingle();
  }

  @WorkerThread private void updateWithImages(Schedule schedule) {
    List<Program> programs = this.programs.get();
    for (Feed feed : schedule.feeds) {
      for (Listing listing : feed.listings) {
        updateListing(listing, programs);
      }
    }
  }

  private void updateListing(Listing listing, List<Program> programs) {
    final Predicate byNola =
            (Predicate<Program>) program -> Strings.equalsIgnoreCase(program.getCoveNolaRoot(), listing.nola_root);
    final Predicate byTitle =
            (Predicate<Program>) program -> Strings.equalsIgnoreCase(program.getTitle(), listing.title);
    // A title counts as similar when its Jaro-Winkler score is above 0.7.
    final Predicate byJaroWinkler =
            (Predicate<Program>) program -> StringMetrics.distanceJaroWinklerIgnoreCaseAndNull(program.getTitle(), listing.title) > 0.7f;
    // Each stage calls get() again for a new stream, because a stream can be used only once.
    Supplier<Stream<Program>> allPrograms = Suppliers.memoizeStream(() -> Stream.of(programs));
    Supplier<Stream<Program>> nolaMatches = Suppliers.memoizeStream(
            () -> allPrograms.get().filter(byNola)
    );
    Supplier<Stream<Program>> shows = Suppliers.memoizeStream(
            () -> nolaMatches.get().filter(Program::isShow)
    );
    // Narrower matches are tried first: the result of Sx.single() on the NOLA matches, then shows
    // with the same NOLA root by exact and then similar title, then any NOLA match by exact and
    // then similar title, then all programs by exact title. If none match, the existing program
    // stays.
    listing.program = nolaMatches.get().custom(Sx.single())
            .or(() -> shows.get().filter(byTitle).findFirst())
            .or(() -> shows.get().filter(byJaroWinkler).findFirst())
            .or(() -> nolaMatches.get().filter(byTitle).findFirst())
            .or(() -> nolaMatches.get().filter(byJaroWinkler).findFirst())
            .or(() -> allPrograms.get().filter(byTitle).findFirst())
            .orElse(listing.program);
  }

}
