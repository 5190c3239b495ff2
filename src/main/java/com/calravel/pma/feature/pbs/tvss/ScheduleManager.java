package com.calravel.pma.feature.pbs.tvss;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Function;
import com.annimon.stream.function.Predicate;
import com.annimon.stream.function.Supplier;
import com.calravel.App;
import com.calravel.R;
import com.calravel.commons.android.app.Res;
import com.calravel.commons.collect.Maps;
import com.calravel.commons.func.Tuple;
import com.calravel.commons.func.Tuple2;
import com.calravel.commons.lang.LangUtils;
import com.calravel.commons.lang.Strings;
import com.calravel.commons.stream.annimon.Suppliers;
import com.calravel.commons.stream.annimon.Sx;
import com.calravel.pma.feature.pbs.tvss.data.net.PbsScheduleApi;
import com.calravel.pma.feature.pbs.tvss.data.net.dto.AssociatedData;
import com.calravel.pma.feature.pbs.tvss.data.net.dto.Feed;
import com.calravel.pma.feature.pbs.tvss.data.net.dto.Image;
import com.calravel.pma.feature.pbs.tvss.data.net.dto.Listing;
import com.calravel.pma.feature.pbs.tvss.data.net.dto.Schedule;
import com.calravel.pra.common.StringMetrics;
import com.calravel.rbm.data.Program;

import io.reactivex.Maybe;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.joda.time.DateTime;

/**
 * Keeps per-station, per-day schedule caches and, per station, a lazily loaded program list used
 * to match listings to programs.
 */
public class ScheduleManager {

  private static final String TAG = "ScheduleManager";

  private final String key = Res.str(R.string.scheduleApiKey);
  private final PbsScheduleApi api = PbsScheduleApi.get();
  // Local baby cache
  private final Map<Tuple2<Integer, String>, Map<DateTime, Schedule>> schedules = Maps.hashMapInit(HashMap::new);
  /**
   * Keyed by call sign and start of day only, so stations with different ids but the same call
   * sign share entries here.
   */
  private final Map<Tuple2<String, DateTime>, Schedule> networkCache = new HashMap<>();
  private final Map<Integer, Supplier<List<Program>>> programs = Maps.hashMapGen(ScheduleManager::rbmProgramSupplier);


  public ScheduleManager() {
  }

  /**
   * Lookup order is memory cache, then network cache, then the api. The Single fails if none of
   * them emits. The maps are plain HashMaps written from io threads.
   */
  public Single<Schedule> loadScheduleWithImages(int stationId, String callSign, DateTime withDate) {
    // Cache keys use the start of day, so 09:00 and 14:30 on one day share an entry. The api call
    // and setDate still get the original withDate.
    final DateTime date = withDate.withTimeAtStartOfDay();
    final Map<DateTime, Schedule> schedulesMemCache = getSchedulesMemCache(stationId, callSign);
    final Tuple2<String, DateTime> netKey = Tuple.of(callSign, date);

    // concat subscribes to each source in turn, and firstElement stops at the first value. The api
    // is called only when both caches are empty. Cleaning and the memory-cache put run only for
    // network-cache or api results.
    return Maybe.concat(
        // first try memory cache
        Maybe.fromCallable(() -> schedulesMemCache.get(date)),
        // second concat network cache and actual network call
        Maybe.concat(
            // load network cache if any
            Maybe.fromCallable(() -> networkCache.get(netKey))
                .map(Schedule::copy),
            // make network call if network cache empty or missing
            api.schedule(key, callSign, withDate)
                // keep known date
                .doOnSuccess(schedule -> schedule.setDate(withDate))
                // ensure loaded schedule is in network cache
                .doOnSuccess(schedule -> networkCache.put(netKey, schedule))
                .toMaybe())
            // emit first available
            .firstElement() // could be from network cache or actual network

            // prepare and clean images in the loaded schedule
            .doOnSuccess(schedule -> prepareAndCleanImages(schedule, stationId))

            // put into the in-memory cache
            .doOnSuccess(schedule -> schedulesMemCache.put(date, schedule)))
        .firstElement()

        .subscribeOn(Schedulers.io()) // force all operations to be on io scheduler
        .observeOn(AndroidSchedulers.mainThread()) // ensure result is delivered on ui thread

        .toSingle();
  }

  /**
   * fromCallable treats a null result as empty, so an unmatched listing completes without a value.
   */
  public Maybe<Program> findAssociatedProgram(Listing listing, int stationId, String callSign) {
    return Maybe.fromCallable(() -> getAssociatedProgram(listing, stationId, callSign))
        .subscribeOn(Schedulers.io()) // force all operations to be on io scheduler
        .observeOn(AndroidSchedulers.mainThread()); // ensure result is delivered on ui thread
  }


  private Map<DateTime, Schedule> getSchedulesMemCache(int stationId, String callSign) {
    return schedules.get(Tuple.of(stationId, callSign));
  }

  private void prepareAndCleanImages(Schedule schedule, int stationId) {
    // Note that this block happens for each schedule immediately after response arrives from network
    // or we grab schedule from our network cache.
    // Schedules loaded from memory cache are not processed since they are already cleaned!
    // It uses stream to run modifications on each call to avoid extra traversals later on.
    // In order to compute logoFor function instead of precomputing logos for all networks we instead use
    // lazy calculation based on single shot AtomigBoolean that is triggered each time we need logoFor value.
    // On its first use it ensures that RBM values are associated properly.

    final boolean firstTime = true;
    // Starts false. getAndSet(true) returns false only once, so association runs at most once per
    // schedule, and only if some listing has no preferred image.
    final AtomicBoolean associated = new AtomicBoolean(!firstTime);

    // function to calculate for listing it's rbm program logo on first call it will associate
    // all listings properly with respective programs in the network
    final Function<Listing, String> logoFor = listing -> {
      if (!associated.getAndSet(firstTime)) {
        associateWithRbmPrograms(schedule, stationId);
      }
      return AssociatedData.getProgramFor(listing).getProgramLogo();
    };

    for (final Feed feed : schedule.feeds) {
      for (final Listing listing : feed.listings) {
        // set image to found image but instead of allowing it to be null fall back to the network logo
        final String foundImage = findImage(listing.images).orElseGet(() -> logoFor.apply(listing));
        AssociatedData.setFoundImage(listing, foundImage);
        // lets clear images to reduce our memory footprint
        // all images we needed already found
        listing.images = null;
      }
    }
  }

  private void associateWithRbmPrograms(Schedule schedule, int stationId) {
    for (final Feed feed : schedule.feeds) {
      for (final Listing listing : feed.listings) {
        // The supplier is called for every listing. Its result is memoized, so the station's
        // programs are fetched once.
        associateProgram(listing, programs.get(stationId).get());
      }
    }
  }

  /**
   * Records the match on the listing even when the result is null, then returns it.
   */
  private Program associateProgram(Listing listing, List<Program> programs) {
    // equality properly is based on nola string equality
    final Predicate<Program> hasNola = program -> Strings.equalsIgnoreCase(program.getCoveNolaRoot(), listing.nola_root);
    // equality based on title equality
    final Predicate<Program> hasTitle = program -> Strings.equalsIgnoreCase(program.getTitle(), listing.title);
    // low equality based on Jaro-Winker string distance calc
    final Predicate<Program> hasSimilarTitle = program -> StringMetrics.distanceJaroWinklerIgnoreCaseAndNull(program.getTitle(), listing.title) > 0.7f;

    // A Stream can be consumed only once, so every fallback step calls get() again to obtain a
    // usable stream.
    final Supplier<Stream<Program>> all = Suppliers.memoizeStream(() -> Stream.of(programs));
    final Supplier<Stream<Program>> byNola = Suppliers.memoizeStream(() -> all.get().filter(hasNola));
    final Supplier<Stream<Program>> shows = Suppliers.memoizeStream(() -> byNola.get().filter(Program::isShow));

    // first try to find a single program matching the nola root
    // if not found try shows among the nola collection by full or fuzzy title comparison
    // then the whole nola collection by full or fuzzy title comparison
    // finally compare full titles among all programs
    final Program program = byNola.get().custom(Sx.single())
        .or(() -> shows.get().filter(hasTitle).findFirst())
        .or(() -> shows.get().filter(hasSimilarTitle).findFirst())
        .or(() -> byNola.get().filter(hasTitle).findFirst())
        .or(() -> byNola.get().filter(hasSimilarTitle).findFirst())
        .or(() -> all.get().filter(hasTitle).findFirst())
        .orElse(null);

    AssociatedData.setFoundProgram(listing, program);
    return program;
  }

  /**
   * On a listing not yet associated, associates every memory-cached schedule for the station, then
   * this listing. A stored NO_PROGRAM_FOUND result is returned as null.
   */
  private Program getAssociatedProgram(Listing listing, int stationId, String callSign) {
    Program program = AssociatedData.getProgramFor(listing);

    if (program == null) {
      Stream.of(getSchedulesMemCache(stationId, callSign))
          .map(Map.Entry::getValue)
          .forEach(schedule -> associateWithRbmPrograms(schedule, stationId));

      program = associateProgram(listing, programs.get(stationId).get());
    } else if (program == AssociatedData.NO_PROGRAM_FOUND) {
      program = null;
    }

    return program;
  }

  public static String getImage(Listing listing) {
    return AssociatedData.getImageOrNull(listing);
  }

  /**
   * The profile order decides the result. The first profile with any match wins, and within it the
   * first image in list order. With Staple listed before Banner, Banner is still picked. Non-16:9
   * images are never picked.
   */
  private static Optional<String> findImage(List<Image> images) {
    // no images, the caller falls back to the program logo
    if (LangUtils.isEmpty(images)) return Optional.empty();

    // lets prioritise images to be from following profiles and in 16:9 aspect ratio for consistent
    // presentation of the details screen.
    final List<Predicate<Image>> image16x9 = Arrays.asList(
        ScheduleManager::isImageBanner,
        ScheduleManager::isImageStaple,
        ScheduleManager::isImageIconic,
        ScheduleManager::isImage16x9);

    return Stream.of(image16x9)
        .map(profile -> Stream.of(images)
            .filter(profile)
            .findFirst())
        .filter(Optional::isPresent)
        .findFirst()
        .map(imageOpt -> imageOpt.get().image);
  }

  private static boolean isImageBanner(Image img) {
    return isImage16x9(img) && hasProfile(img, "Banner");
  }

  private static boolean isImageStaple(Image img) {
    return isImage16x9(img) && hasProfile(img, "Staple");
  }

  private static boolean isImageIconic(Image img) {
    return isImage16x9(img) && hasProfile(img, "Iconic");
  }

  private static boolean isImage16x9(Image img) {
    return "16:9".equals(img.ratio);
  }

  private static boolean hasProfile(Image img, String profilePrefix) {
    // A null profile becomes "" and never matches. Matching is by prefix, so "Banner-L" counts as
    // "Banner".
    return com.google.common.base.Strings.nullToEmpty(img.external_profile).startsWith(profilePrefix);
  }

  /**
   * One supplier per station. The `true` flag is passed through unchanged.
   */
  private static Supplier<List<Program>> rbmProgramSupplier(Integer stationId) {
    return Suppliers.memoize(() -> App.getStationsService().getIndividualOnDemandPrograms(stationId, true));
  }

}
