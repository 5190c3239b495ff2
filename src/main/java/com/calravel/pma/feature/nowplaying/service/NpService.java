package com.calravel.pma.feature.nowplaying.service;

import androidx.annotation.Nullable;

import com.annimon.stream.Objects;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Supplier;
import com.calravel.R;
import com.calravel.commons.android.app.Res;
import com.calravel.commons.collect.Maps;
import com.calravel.commons.stream.annimon.Suppliers;
import com.calravel.pma.feature.nowplaying.service.producers.NpEventProducer;
import com.calravel.pma.feature.nowplaying.service.producers.icy.IcyMetaDataEventProducer;
import com.calravel.pma.feature.nowplaying.service.producers.scheduler.ScheduledEventProducer;
import com.calravel.rbm.data.Station;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.threeten.bp.Duration;

public class NpService {

    public static final int NO_ID = -1;

    /**
     * Memoized, so the resource is read once, on the first get.
     */
    public static final Supplier<Duration> THRESHOLD = Suppliers.memoize(() ->
            Duration.ofMinutes(Res.intg(R.integer.nowplaying__expiration_threshold_minutes)));

    private static final String TAG = "NpService";

    private final RequestCounter requestCounter = new RequestCounter();

    /**
     * There is one producer per station. This class never removes entries; stop only stops the
     * producer.
     */
    private final Map<Station, NpEventProducer> schedulers =
            Maps.hashMapGen(NpService::createEventProducer);

    /**
     * Start displaying now playing information for the given station, creating new scheduler if
     * necessary.
     *
     * @param station Station to display information for.
     * @return Request ID associated with this invocation.
     */
    public int start(Station station) {
        if (station == null) {
            return NO_ID;
        }

        // Calls start on every request, even when the station's producer is already running.
        schedulers.get(station).start();
        // Each call gets a fresh id. Ids are tracked per station, so the producer stops only when
        // the last id for that station is released.
        return requestCounter.newId(station);
    }

    /**
     * If requestId is the last id requested for the associated schedulers then schedulers can be
     * stopped.
     */
    public void stop(int requestId) {
        if (requestId == NO_ID) {
            return;
        }

        Station station = requestCounter.station(requestId);
        // Unknown or already released ids are ignored, so calling stop twice for one id does
        // nothing.
        if (station == null) {
            return;
        }

        int remaining = requestCounter.removeId(station, requestId);
        // Other requests still showing this station keep the producer running.
        if (remaining != 0) {
            return;
        }

        schedulers.get(station).stop();
    }

    /**
     * @param station Station to display information for.
     * @param requestId Request ID associated with the current now playing invocation.
     * @return Request ID for same station, or new request ID if station changed.
     */
    public int checkAndSwitch(Station station, int requestId) {
        // is it the same station
        if (Objects.equals(requestCounter.station(requestId), station)) {
            // When both the request's station and the argument are null, this also returns
            // requestId unchanged, for example NO_ID.
            return requestId;
        }

        // Releases the old id before starting the new station.
        stop(requestId);
        return station != null ? start(station) : NO_ID;
    }

    /**
     * Restores sleeping started event producers.
     */
    public void viewsAreNoMoreSleeping() {
        // Only started ScheduledEventProducers are punched. Other producer types and stopped
        // schedulers are left alone.
        Stream.of(schedulers)
                .map(Map.Entry::getValue)
                .filter(ScheduledEventProducer.class::isInstance)
                .map(ScheduledEventProducer.class::cast)
                .filter(ScheduledEventProducer::isStarted)
                .forEach(ScheduledEventProducer::punchLoader);
    }

    private static NpEventProducer createEventProducer(Station station) {
        final NpEventProducer producer;

        // Stations that do not display live stream content all share NpEventProducer.EMPTY.
        if (station.isDisplayLiveStreamContent()) {
            switch (station.getDisplayLiveStreamFormat()) {

                case ICY_METADATA:
                    producer = new IcyMetaDataEventProducer(station);
                    break;

                // Any format other than ICY_METADATA falls back to the scheduled producer.
                default:
                    producer = new ScheduledEventProducer(station);
                    break;

            }
        } else {
            producer = NpEventProducer.EMPTY;
        }

        return producer;
    }

    private static class RequestCounter {
        private final Map<Station, Set<Integer>> requests =
                Maps.hashMapInit(HashSet::new);

        /**
         * Ids start at 0 and increase.
         */
        private final AtomicInteger idGen = new AtomicInteger();

        int newId(Station station) {
            int requestId = idGen.getAndIncrement();
            requests.get(station).add(requestId);
            return requestId;
        }

        /**
         * @return remaining number of requests for the associated station
         */
        int removeId(Station station, int requestId) {
            Set<Integer> stationRequestIdSet = requests.get(station);
            stationRequestIdSet.remove(requestId);
            return stationRequestIdSet.size();
        }

        @Nullable
        Station station(int requestId) {
            // This is a linear scan over all stations. Ids are unique, so at most one entry
            // matches.
            return Stream.of(requests)
                    .filter(entry -> entry.getValue().contains(requestId))
                    .findFirst()
                    .map(Map.Entry::getKey)
                    .orElse(null);
        }
    }
}
