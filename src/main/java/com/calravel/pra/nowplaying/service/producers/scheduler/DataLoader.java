/*
 * Loads now-playing song events for one station and emits them as an Observable. Each load() first
 * tries a database cache, which is used only for daily formats. Otherwise it fetches the station's
 * live-stream URL over HTTP, stores new text in the cache, and parses it with a format-specific
 * parser built once in the constructor. The parsed events are passed through SongEventProcessor,
 * and the cache record's expiration is then set from the end time of the last event. A new DbCache
 * is made for every load, so its found and id state never carries across loads.
 */
package com.calravel.pra.nowplaying.service.producers.scheduler;

import solvevia.stream.annimon.Sx;
import solvevia.xml.dom.Dom;

import android.util.Log;

import androidx.annotation.Nullable;

import com.solvevia.connection.http.Httpx;
import com.solvevia.func.Function;
import com.solvevia.lang.LangUtils;
import com.annimon.stream.Exceptional;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.annimon.stream.function.ThrowableFunction;
import com.annimon.stream.function.ThrowableSupplier;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.net.MediaType;
import com.calravel.App;
import com.calravel.model.rbm.data.Station;
import com.calravel.pra.app.cache.CacheRecord;
import com.calravel.pra.app.cache.CacheRecordDao;
import com.calravel.pra.common.android.Assets;
import com.calravel.pra.nowplaying.service.SongInfo;
import com.calravel.pra.nowplaying.service.events.SongEvent;
import com.calravel.pra.nowplaying.service.producers.NpDataFormat;
import com.calravel.pra.nowplaying.service.producers.scheduler.parsers.Parser;
import com.calravel.pra.nowplaying.service.producers.scheduler.parsers.TimeParser;
import com.calravel.pra.nowplaying.service.producers.scheduler.parsers.TimeParsers;
import com.calravel.pra.nowplaying.service.producers.scheduler.parsers.mapper.ListJsonMapper;
import com.calravel.pra.nowplaying.service.producers.scheduler.parsers.mapper.ListXmlMapper;
import com.calravel.pra.nowplaying.service.producers.scheduler.parsers.mapper.MetadataMap;
import com.calravel.pra.nowplaying.service.producers.scheduler.parsers.mapper.MetadataMapParser;
import com.calravel.pra.nowplaying.service.producers.scheduler.parsers.mapper.SnapshotJsonMapper;
import com.calravel.pra.nowplaying.service.producers.scheduler.parsers.mapper.SnapshotXmlMapper;
import com.calravel.pra.nowplaying.service.producers.scheduler.parsers.npr.NprComposerDataParser;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.threeten.bp.Duration;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;

class DataLoader {

    /**
     * When TEST is true, loadFromNetwork reads bundled assets chosen by getTestData, and
     * createParser uses TEST_MAPPING in place of the station's mapping.
     */
    private static final boolean TEST = false;
    private static final boolean ENABLE_TEST_DATA = false;
    private static final String TAG = "NowPlaying.DataLoader";
    /**
     * Memoized, so the asset is read lazily on the first get() and then reused.
     */
    private static final Supplier<String> TEST_MAPPING = Suppliers.memoize(
            () -> Assets.readQuietly(App.ctx(), "test/sample.json"));

    private final Station station;
    private final String sourceUrl;
    private final NpDataFormat format;
    /**
     * Parser creation is wrapped in Exceptional, so an unsupported format or a bad mapping does
     * not throw from the constructor. Instead, every later parse call carries that failure.
     */
    private final Exceptional<Function<String, Exceptional<Stream<SongEvent>>>> parser;

    DataLoader(Station station) {
        this.station = station;
        sourceUrl = station.getDisplayLiveStreamUrl();
        format = station.getDisplayLiveStreamFormat();
        parser = Exceptional.of(() -> createParser(station));
    }



    public Observable<SongEvent> load() {
        // The cache is keyed by the source URL, not by the station.
        DbCache cache = new DbCache(sourceUrl);
        // cache::save runs only when text is present, and save skips the insert when the text came
        // from a still-valid cache record. The list from SongEventProcessor.process is what
        // clarifyExpiration uses and what is emitted item by item. Any failure left in the
        // Exceptional becomes an Observable.error.
        return cache.load(format)
                .custom(Sx.recover(this::loadFromNetwork))
                .ifPresent(cache::save)
                .custom(Sx.flatMap(this::parse))
                .map(SongEventProcessor::removeOld)
                .map(SongEventProcessor::process)
                .ifPresent(cache::clarifyExpiration)
                .map(Observable::fromIterable)
                .recover(Observable::error)
                .get()
                .subscribeOn(Schedulers.io())
                ;
    }

    @Override
    public String toString() {
        return "DataLoader{" +
                "station.id=" + station.getId() +
                ", sourceUrl='" + sourceUrl + '\'' +
                ", format='" + format + '\'' +
                ", parser=" + parser +
                '}';
    }



    private Exceptional<Stream<SongEvent>> parse(String data) {
        // If createParser failed, the stored failure passes through here and data is never parsed.
        return parser.custom(Sx.flatMap(f -> f.apply(data)));
    }

    private Exceptional<String> loadFromNetwork() {
        // The Accept header follows the format. For a format that is neither XML nor JSON, such as
        // NPR_COMPOSER_DATA, no header is added.
        Map<String, String> headers = new HashMap<>(1);
        if (format.isXml()) {
            headers.put("Accept", MediaType.XML_UTF_8.toString());
        } else if (format.isJson()) {
            headers.put("Accept", MediaType.JSON_UTF_8.toString());
        }

        Log.d(TAG, "loadFromNetwork");

        if (TEST) {
            return Exceptional.of(() -> Assets.read(App.ctx(), getTestData()));
        } else {
            // Any exception from the request or from reading the body is captured in the
            // Exceptional instead of being thrown.
            return Exceptional.of(() ->
                    Httpx.request(sourceUrl)
                            .headers(headers)
                            .execute()
                            .body()
                            .string());
        }
    }



    private String getTestData() {
        // The asset changes once per minute and cycles through four files. For example, epoch
        // minute 10 gives 10 % 4 = 2, which selects test/songNull.p2.json.
        long minute = Instant.now().getEpochSecond() / 60;
        int pos = (int) (minute % 4);
        Log.d(TAG, "test tracing minute:" + pos);
        switch (pos) {
            case 0: return "test/song1.p1.json";
            case 1: return "test/song2.p1.json";
            case 2: return "test/songNull.p2.json";
            case 3: return "test/songNull.p1.json";
            case 4: return "test/song1.p1.json";
            case 5: return "test/song1.p2.json";
            case 6: return "test/song2.p1.json";
            case 7: return "test/song2.p2.json";
            default: throw LangUtils.error("wrong minute");
        }
    }

    /**
     * Picks the input conversion, the parser and the time parser for the station's format.
     * Snapshot and composer formats time their songs with durationFromNow of 15 seconds. Daily
     * formats read ISO-8601 times using the station's time zone offset.
     */
    private static Function<String, Exceptional<Stream<SongEvent>>> createParser(Station station) {
        NpDataFormat npDataFormat = station.getDisplayLiveStreamFormat();
        String mapping = TEST ? TEST_MAPPING.get() : station.getDisplayLiveStreamMapping();
        int timeZone = LangUtils.intValue(station.getTimeZoneOffset());

        switch (npDataFormat) {
            case NPR_COMPOSER_DATA: {
                return compose(NprComposerDataParser::new, s->s, TimeParsers.durationFromNow(Duration.ofSeconds(15)));
            }

            case MAPPING_SNAPSHOT_XML: {
                // The snapshot XML mapper receives the root element, while the daily XML mapper
                // below receives the whole Document.
                return compose(mapper(SnapshotXmlMapper::new, mapping), s -> Dom.parseDoc(s).getDocumentElement(), TimeParsers.durationFromNow(Duration.ofSeconds(15)));
            }

            case MAPPING_SNAPSHOT_JSON: {
                return compose(mapper(SnapshotJsonMapper::new, mapping), JSONObject::new, TimeParsers.durationFromNow(Duration.ofSeconds(15)));
            }

            case MAPPING_DAILY_XML: {
                return compose(mapper(ListXmlMapper::new, mapping), Dom::parseDoc, TimeParsers.iso8601(timeZone));
            }

            case MAPPING_DAILY_JSON: {
                // The get() call throws when the text is neither a JSON object nor an array.
                // compose runs the prebuilder inside Exceptional.of, so that exception becomes a
                // failed result.
                return compose(mapper(ListJsonMapper::new, mapping), s -> ListJsonMapper.parseObjectOrArray(s).get(), TimeParsers.iso8601(timeZone));
            }
        }

        // This is reached by NONE and ICY_METADATA. The exception is caught by Exceptional.of in
        // the constructor and is stored as the parser's failure.
        throw LangUtils.error("Unsupported format: " + npDataFormat);
    }

    private static <T> ThrowableSupplier<Parser<T>, ?> mapper(Function<MetadataMap, Parser<T>> creator, String mapping) {
        // The mapping text is parsed again, and a new Parser is created, each time the supplier is
        // called, which happens once per parse.
        return () -> creator.apply(MetadataMapParser.parse(mapping));
    }

    private static <R, T> Function<R, Exceptional<Stream<SongEvent>>> compose(
            ThrowableSupplier<Parser<T>, ?> parserSupplier,
            ThrowableFunction<R, T, ?> prebuilder,
            TimeParser timeParser) {
        // The raw text is first converted to the parser's input type (a DOM node, a JSONObject or
        // the string itself). A fresh parser then turns that input into SongInfo items, and each
        // item is mapped to a SongEvent. Failures in either step end up in the returned
        // Exceptional.
        return r -> Exceptional.of(() -> prebuilder.apply(r))
                .map(t -> parserSupplier.get().parse(t).map(toEventWith(timeParser)));
    }

    private static Function<SongInfo, SongEvent> toEventWith(TimeParser timeParser) {
        // Each event's interval comes from the song's playDate, startTime and endTime, read by the
        // chosen TimeParser.
        return song -> new SongEvent.Builder()
                .value(song)
                .interval(timeParser.parseTimeInterval(song.playDate, song.startTime, song.endTime))
                .build();
    }



    /**
     * Holds the cache state for a single load. found is true when a valid record was already
     * present, or when the format is not cached, and it makes save skip the insert. id is set only
     * by an insert, so clarifyExpiration updates only a record written during this same load.
     */
    private static class DbCache {

        private final String key;
        private final CacheRecordDao cache;
        private @Nullable Long id;
        private boolean found;

        DbCache(String key) {
            this.key = key;
            cache = App.ctx().cacheDb().keyValueDao();
        }

        Optional<String> load(NpDataFormat format) {
            // Only daily formats are cached. For any other format, found is set so that nothing is
            // saved, and id stays null so that no expiration is updated.
            if (format.isDaily()) {
                // findByKey may return null, and Stream.ofNullable turns that into an empty
                // result.
                return Stream.ofNullable(cache.findByKey(key))
                        .findFirst()
                        .flatMap(this::checkRecordExpiration)
                        .executeIfPresent(record -> found = true)
                        .map(CacheRecord::getValue);
            } else {
                found = true;
                return Optional.empty();
            }
        }

        private Optional<CacheRecord> checkRecordExpiration(CacheRecord record) {
            Instant now = Instant.now();
            Instant expireOn = record.getExpireOn();
            Log.d(TAG, "daily is in cache; expireOn=" + expireOn + "; now=" + now);
            // A record counts as expired when expireOn is at or before now. deleteOlderThan then
            // removes every record older than now, not only this key, and the empty result sends
            // the load to the network.
            if (!expireOn.isAfter(now)) {
                int deleteCount = cache.deleteOlderThan(now);
                Log.d(TAG, "Record is expired. Old records deleted: " + deleteCount + ";");
                return Optional.empty();
            } else {
                return Optional.of(record);
            }
        }

        void save(String data) {
            if (!found) {
                // The row id returned by insert is kept so the expiration can be set after
                // parsing.
                id = cache.insert(CacheRecord.create(key, data));
            }
        }

        void clarifyExpiration(List<SongEvent> events) {
            if (id != null) {
                Instant expireInstant = expirationInstant(events);
                Log.d(TAG, "update expiration with:" + expireInstant);
                cache.setExpire(id, expireInstant);
            }
        }



        static Instant expirationInstant(List<SongEvent> events) {
            return instant(expirationLocalDateTime(events), ZoneId.systemDefault());
        }

        /**
         * An empty list expires now. Otherwise the end time of the last event is used if it is
         * still ahead. For example, if the last event ends at 18:00, a load at 17:30 keeps the
         * record until 18:00, but a load at 18:10 expires it at once, so the next load fetches
         * again.
         */
        private static LocalDateTime expirationLocalDateTime(List<SongEvent> events) {
            LocalDateTime now = LocalDateTime.now();
            if (events.isEmpty()) {
                Log.d(TAG, "data is empty; expired now");
                return now;
            } else {
                LocalDateTime endTime = events.get(events.size() - 1).getEndTime();
                boolean isFutureProgramLoaded = endTime.isAfter(now);
                Log.d(TAG, "data is not empty; expired " + (isFutureProgramLoaded ? "on last song" : "now"));
                return isFutureProgramLoaded ? endTime : now;
            }
        }

        private static Instant instant(LocalDateTime dateTime, ZoneId zoneId) {
            // The local time is converted using the offset that the system default zone has at
            // that moment.
            return dateTime.toInstant(zoneId.getRules().getOffset(dateTime));
        }
    }
}
