/*
 * Loads stations from RbmWebApi and caches them in memory for one day. It keeps the station id
 * lists in SettingsProvider in step with that cache. getStationGroup serves the cache while it is
 * fresh and non-empty. Otherwise it loads the configured group plus the user's custom stations,
 * rewrites settings, cache and timestamp, and publishes the result to stationGroupUpdates. The
 * add, move and delete methods edit the cache and the all-ids setting together. getStation,
 * refreshStations and the loaders block the calling thread on network calls.
 */
package com.calravel.pma;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.annimon.stream.Exceptional;
import com.annimon.stream.Objects;
import com.annimon.stream.Optional;
import com.annimon.stream.OptionalInt;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Function;
import com.google.common.collect.Collections2;
import com.calravel.App;
import com.calravel.R;
import com.calravel.commons.android.app.Res;
import com.calravel.commons.collect.CollectionUtils;
import com.calravel.commons.func.Predicate;
import com.calravel.commons.lang.LangUtils;
import com.calravel.configuration.SettingsProvider;
import com.calravel.model.entity.StationGroup;
import com.calravel.rbm.api.RbmWebApi;
import com.calravel.rbm.data.Codec;
import com.calravel.rbm.data.Station;
import com.calravel.rbm.data.extra.ExtrasService;
import com.calravel.refactoring.persistence.mem.MemoryStorage;

import io.reactivex.Maybe;
import io.reactivex.Single;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import javax.inject.Inject;

import org.threeten.bp.Duration;
import org.threeten.bp.temporal.ChronoUnit;

import retrofit2.HttpException;
import retrofit2.Response;

public class StationService {

    /**
     * A timestamp of 0 makes the cache count as expired immediately.
     */
    public static final Duration EXPIRATION_TIMEOUT = Duration.of(1, ChronoUnit.DAYS);

    /**
     * Codecs requested for users who are not authorized. MEDIA_TYPES_AUTHORIZED adds the
     * authenticated variants.
     */
    public static final Codec[] MEDIA_TYPES_DEFAULT = {
        Codec.MP3,
        Codec.AAC,
        Codec.HLS_MP3,
        Codec.HLS_AAC,
    };

    public static final Codec[] MEDIA_TYPES_AUTHORIZED = {
        Codec.MP3,
        Codec.AAC,
        Codec.AUTHENTICATED_MP3,
        Codec.AUTHENTICATED_AAC,
        Codec.HLS_MP3,
        Codec.HLS_AAC,
    };

    private static final String TAG = "StationService";

    private final RbmWebApi rbmWebApi;
    private final SettingsProvider settings;

    private final MemoryStorage<Station> stationsInMem = new MemoryStorage<>();

    /**
     * Millis of the last successful load. 0 means never loaded or reset.
     */
    private final AtomicLong stationUpdateTimestamp = new AtomicLong(0);

    /**
     * Emits only after a load from the server, never on a cache hit. New subscribers get the
     * latest group.
     */
    public final BehaviorSubject<StationGroup> stationGroupUpdates = BehaviorSubject.create();

    @Inject
    public StationService(RbmWebApi rbmWebApi, SettingsProvider settings) {
        this.rbmWebApi = rbmWebApi;
        this.settings = settings;
    }

    public Single<StationGroup> getStationGroup() {
        // The cache snapshot and the freshness check run when this method is called, not when the
        // Single is subscribed.
        List<Station> stationsInMem = this.stationsInMem.getAsList();

        Maybe<StationGroup> fromMem = !isExpired() && !stationsInMem.isEmpty() ?
            Maybe.just(stationsInMem)
                .map(stations -> new StationGroup(stations, settings.getGroupStationIds())) :
            Maybe.empty();

        // Captured when the Single is built, so the expiry counts from the call rather than from
        // the end of the load.
        long newTimestamp = System.currentTimeMillis();

        // defer keeps the blocking updateStations from running unless concat reaches this source.
        // That happens only when fromMem completes empty.
        Maybe<StationGroup> fromUpdate = Single.defer(this::updateStations)
            .doOnSuccess(stationGroup -> stationUpdateTimestamp.set(newTimestamp))
            .doOnSuccess(stationGroup -> this.stationsInMem.setAsList(stationGroup.getStations()))
            .doOnSuccess(stationGroupUpdates::onNext)
            .toMaybe();

        // Cached stations are used while not expired, otherwise they are loaded again
        return Maybe.concat(fromMem, fromUpdate)
            .doOnError(e -> {
                throw LangUtils.error("Can't obtain stations", e);
            })
            .firstElement()
            .toSingle();
    }


    public long getTimeToExpiration() {
        long now = System.currentTimeMillis();
        // For example, a load at T expires at T plus 86,400,000 ms. Math.max keeps the result at 0
        // or above.
        long nextExpirationAt = stationUpdateTimestamp.get() + EXPIRATION_TIMEOUT.toMillis();
        long timeToExpiration = nextExpirationAt - now;
        return Math.max(0, timeToExpiration);
    }

    private boolean isExpired() {
        return getTimeToExpiration() <= 0;
    }

    @NonNull
    public StationGroup getStationGroupFromMem() {
        // Does no expiry check and may return an empty group.
        return new StationGroup(stationsInMem.getAsList(), settings.getGroupStationIds());
    }


    public Station getStation(int stationId) {
        Predicate<Station> isDesiredStation = station -> station.getId() == stationId;
        // The receiver stationsInMem.stream().filter(...) is evaluated now, when the method
        // reference is created. Only findFirst runs at subscription.
        Maybe<Station> fromMemory = Maybe.fromCallable(stationsInMem.stream().filter(isDesiredStation)::findFirst)
            .filter(Optional::isPresent)
            .map(Optional::get);

        // Always asks for the default codecs. A station found on the server is added to the cache,
        // but not to settings.
        Maybe<Station> fromServer = rbmWebApi.getStation(stationId, MEDIA_TYPES_DEFAULT)
            .flatMapMaybe(StationService::processStationResponse)
            .doOnSuccess(ExtrasService::setupParentInfo)
            .doOnSuccess(stationsInMem::insert);

        return Maybe.concat(fromMemory, fromServer)
                .doOnError(e -> { throw LangUtils.error("Can't obtain station", e);})
                .firstElement()
                .blockingGet();
    }


    public StationGroup refreshStations() {
        // Resetting the timestamp to 0 makes getStationGroup reload from the server.
        cleanStationInMem();
        return getStationGroup().blockingGet();
    }


    private void cleanStationInMem() {
        stationUpdateTimestamp.set(0);
        stationsInMem.delete(station -> true);
    }

    private static Maybe<Station> processStationResponse(Response<Station> response) throws IOException {
        if (response.isSuccessful()) {
            // An RxJava Maybe.fromCallable that returns null completes empty, so a null body
            // becomes no station.
            return Maybe.fromCallable(response::body);
        } else if (isIgnorableError(response)) {
            return Maybe.empty();
        } else {
            return Maybe.error(() -> new HttpException(response));
        }
    }

    // A missing station is not treated as an error
    private static boolean isIgnorableError(Response<Station> response) throws IOException {
        LangUtils.require(!response.isSuccessful(), "response should be unsuccessful");


        int statusCode = response.code();
        // A status of 404 is ignorable, and so is a 400 whose error body contains the
        // RecordNotFound text. Reading string() consumes the error body.
        return statusCode == 404 ||
            statusCode == 400 && response.errorBody() != null && response.errorBody().string().contains("ActiveRecord::RecordNotFound");

    }


    public void addUserStation(Station station) {
        ArrayList<Integer> allStationsIds = App.getSettings().getAllStationIds();
        // A duplicate id leaves settings and cache unchanged. A new id is appended at the end.
        if (allStationsIds.contains(station.getId()))
            return;

        allStationsIds.add(station.getId());
        settings.setAllStationIds(allStationsIds);
        ExtrasService.setupParentInfo(station);
        stationsInMem.insert(station);

    }



    /**
     * Indices refer to the cache order. The destination index applies after the removal. For
     * example, moving [A,B,C] from 0 to 2 gives [B,C] and then [B,C,A]. An out-of-range index
     * throws.
     */
    public void moveStation(int sourceIndex, int destinationIndex) {
        List<Station> updatedStations = new ArrayList<>(stationsInMem.getAsList());
        Station movedStation = updatedStations.get(sourceIndex);
        updatedStations.remove(sourceIndex);
        updatedStations.add(destinationIndex, movedStation);

        stationsInMem.setAsList(updatedStations);


        // Collections2.transform is a lazy view, so it is copied. The all-ids setting then follows
        // the new cache order.
        List<Integer> updatedStationsIds = new ArrayList<>(Collections2.transform(updatedStations, Station::getId));
        settings.setAllStationIds(updatedStationsIds);
    }



    public void deleteStations(Collection<Integer> stationIds) {
        Function<Stream<Station>, Stream<Station>> filter = stations -> stations
                .filterNot(station -> stationIds.contains(station.getId()));

        // Only the cache and the all-ids setting change. The group ids setting is left as it is.
        stationsInMem.update(filter);

        ArrayList<Integer> allStationsIds = settings.getAllStationIds();
        allStationsIds.removeAll(stationIds);
        settings.setAllStationIds(allStationsIds);

    }



    @NonNull
    private Single<StationGroup> updateStations() {
        OptionalInt optionalStationGroupId = getStationGroupId();
        if (optionalStationGroupId.isEmpty()) {
            // Without a group id the Single fails and no request is made.
            return Single.error(LangUtils.error("No station id"));
        }

        int stationId = optionalStationGroupId.getAsInt();

        List<Station> onlineStations = loadStationGroup(stationId);

        // Combines the stored all-ids and group-ids lists with the ids just loaded. newCustomIds
        // chooses which single stations to fetch; newAllIds and newGroupIds are written to
        // settings.
        StationUpdateCalc dictionary =
            new StationUpdateCalc(
                settings.getAllStationIds(),
                settings.getGroupStationIds(),
                ids(onlineStations)
            );

        List<Station> storedCustomStations = loadStationsByIds(dictionary.newCustomIds);

        // Settings are written only after both the group and the custom stations have loaded.
        settings.setAllStationIds(dictionary.newAllIds);
        settings.setGroupStationIds(dictionary.newGroupIds);

        ArrayList<Station> allStations = new ArrayList<>(onlineStations);
        allStations.addAll(storedCustomStations);

        ExtrasService.setupParentInfo(allStations);
        // Uses the group ids just written.
        StationGroup stationGroup = new StationGroup(allStations, settings.getGroupStationIds());
        return Single.just(stationGroup);
    }


    @NonNull
    private List<Station> loadStationGroup(int stationId) {
        return sortStationByGroupOrder(

            rbmWebApi.getStationGroup(stationId, getMediaTypes())
                .map(ArrayList::new)
                .blockingGet()

        );
    }

    private Codec[] getMediaTypes() {
        return App.ctx().model().isUserAuthorized() ?
            MEDIA_TYPES_AUTHORIZED :
            MEDIA_TYPES_DEFAULT;
    }

    // Stations that fail to load are skipped
    @NonNull
    private List<Station> loadStationsByIds(List<Integer> stationIds) {
        // Exceptional swallows any exception from a single fetch. An empty Maybe (for example a
        // 404) gives a null from blockingGet, and the final nonNull filter drops it.
        return Stream.of(stationIds)
            .filter(Objects::nonNull)
            .map(stationId -> Exceptional.of(() ->
                    rbmWebApi.getStation(stationId, getMediaTypes())
                        .flatMapMaybe(StationService::processStationResponse)
                        .blockingGet())
                    .ifException(e -> { })
            )
            .filter(Exceptional::isPresent)
            .map(Exceptional::get)
            .filter(Objects::nonNull)
            .toList();
    }


    @NonNull
    public static OptionalInt getStationGroupId() {
        // A non-zero resource value wins. Otherwise the settings value is used. If both are 0, the
        // result is empty.
        return OptionalInt.of(Res.intg(R.integer.stationId))
            .filterNot(id -> id == 0)
            .or(() -> OptionalInt.of(SettingsProvider.getInstance().getStationId()))
            .filterNot(id -> id == 0);
    }


    public static boolean isStationPlayable(Station station) {
        if (station == null) return false;

        // Authenticated live content needs a logged-in user, and the station must have at least
        // one stream.
        boolean userAllowedToPlay = App.ctx().model().isUserAuthorized() || !station.isAuthenticatedLiveContent();
        boolean streamsUrlsExist = !station.getStreams().isEmpty();

        return userAllowedToPlay && streamsUrlsExist;
    }


    @SuppressWarnings("unused")
    public static List<Station> sortStationByHierarchy(Collection<Station> stations) {
        return new StationGroup(stations).getStationsOrdered();
    }

    private static List<Integer> ids(List<Station> stations) {
        return Stream.of(stations)
            .map(Station::getId)
            .toList();
    }

    // Stations without a group order are placed after the ordered ones
    private static ArrayList<Station> sortStationByGroupOrder(Collection<? extends Station> stations) {
        ArrayList<Station> sorted = new ArrayList<>(stations);
        Collections.sort(sorted, (lhs, rhs) -> {
            Integer groupOrder1 = lhs.getStationGroupOrder();
            Integer groupOrder2 = rhs.getStationGroupOrder();

            if (groupOrder1 != null && groupOrder2 != null) {
                return Integer.compare(groupOrder1, groupOrder2);
            } else {
                // When lhs is null and rhs is not, this gives -(0-1) = 1, so lhs sorts after rhs.
                // Two nulls compare equal.
                return -compareNullable(groupOrder1, groupOrder2);
            }
        });

        return sorted;
    }

    private static int compareNullable(@Nullable Object obj1, @Nullable Object obj2) {
        return nullableToInt(obj1) - nullableToInt(obj2);
    }

    private static int nullableToInt(@Nullable Object obj) {
        return obj != null ? 1 : 0;
    }


    /**
     * customIds is computed with CollectionUtils.sub of the stored all-ids and group-ids lists,
     * and is only kept as a field. The three new lists are the ones updateStations reads.
     */
    static class StationUpdateCalc {
        final List<Integer> allIds;
        final List<Integer> groupIds;
        final List<Integer> customIds;
        final List<Integer> newGroupIds;
        final List<Integer> newAllIds;
        final List<Integer> newCustomIds;


        protected StationUpdateCalc(
            List<Integer> storedAllIds,
            List<Integer> storedGroupIds,
            List<Integer> newestGroupIds
        ) {
            this.allIds = storedAllIds;
            this.groupIds = storedGroupIds;
            this.customIds = CollectionUtils.sub(this.allIds, this.groupIds);

            this.newGroupIds = newestGroupIds;
            this.newAllIds = CollectionUtils.merge(this.allIds, this.newGroupIds, this.groupIds);
            this.newCustomIds = CollectionUtils.sub(this.newAllIds, this.newGroupIds);

        }
    }

}
