/*
 * Fetches one station's now-playing feed and turns it into a sorted, gap-filled list of
 * SongEvents. load() tries a database cache first, for daily formats only, then the network, and
 * caches any body that came from the network. The body passes through a parser built once in the
 * constructor from the station's format and mapping, then through SongEventProcessor. The parser
 * is held in an Exceptional, so an unsupported format surfaces as an error from each load()
 * instead of a throw from the constructor.
 */
package com.calravel.pma.feature.nowplaying.service.producers.scheduler;

import android.util.Log;

import com.annimon.stream.Exceptional;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.annimon.stream.function.ThrowableFunction;
import com.annimon.stream.function.ThrowableSupplier;
import com.google.common.net.MediaType;
import com.calravel.App;
import com.calravel.commons.connection.http.Httpx;
import com.calravel.commons.func.Function;
import com.calravel.commons.lang.LangUtils;
import com.calravel.commons.stream.annimon.Sx;
import com.calravel.commons.xml.dom.Dom;
import com.calravel.pma.feature.nowplaying.service.SongInfo;
import com.calravel.pma.feature.nowplaying.service.events.SongEvent;
import com.calravel.pma.feature.nowplaying.service.producers.scheduler.parsers.Parser;
import com.calravel.pma.feature.nowplaying.service.producers.scheduler.parsers.TimeParser;
import com.calravel.pma.feature.nowplaying.service.producers.scheduler.parsers.TimeParsers;
import com.calravel.pma.feature.nowplaying.service.producers.scheduler.parsers.mapper.ListJsonMapper;
import com.calravel.pma.feature.nowplaying.service.producers.scheduler.parsers.mapper.ListXmlMapper;
import com.calravel.pma.feature.nowplaying.service.producers.scheduler.parsers.mapper.MetadataMap;
import com.calravel.pma.feature.nowplaying.service.producers.scheduler.parsers.mapper.MetadataMapParser;
import com.calravel.pma.feature.nowplaying.service.producers.scheduler.parsers.mapper.SnapshotJsonMapper;
import com.calravel.pma.feature.nowplaying.service.producers.scheduler.parsers.mapper.SnapshotXmlMapper;
import com.calravel.pma.feature.nowplaying.service.producers.scheduler.parsers.npr.NprComposerDataParser;
import com.calravel.pra.app.cache.CacheRecord;
import com.calravel.pra.app.cache.CacheRecordDao;
import com.calravel.rbm.data.NpDataFormat;
import com.calravel.rbm.data.Station;

import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.threeten.bp.Duration;
import org.threeten.bp.Instant;
import org.threeten.bp.temporal.ChronoUnit;

/**
 * Loads the now-playing data (from the cache for daily formats, otherwise from network),
 * parses it and turns it into a processed list of SongEvent-s.
 */
class DataLoader {

    private static final String TAG = "NowPlaying.DataLoader";
    private static final boolean TEST = false;

    private final Station station;
    private final Duration cacheLifespan;
    private final String sourceUrl;
    private final NpDataFormat format;
    /**
     * Holds either the parser function or the exception thrown while creating it.
     */
    private final Exceptional<Function<String, Exceptional<Stream<SongEvent>>>> parser;

    DataLoader(Station station, Duration cacheLifespan) {
        this.station = station;
        this.cacheLifespan = cacheLifespan;
        sourceUrl = station.getDisplayLiveStreamUrl();
        format = station.getDisplayLiveStreamFormat();
        parser = Exceptional.of(() -> createParser(station));
    }

    /**
     * Return either the parsing result List or Error if either data loading or parsing fails.
     * Does not put the results in the queue.
     */
    public Single<List<SongEvent>> load() {
        // Only daily formats are cached. For the others both cache lambdas below do nothing, and
        // every load goes to the network.
        final Optional<DbCache> cache = format.isDaily()
                ? Optional.of(new DbCache(sourceUrl, cacheLifespan, App.ctx().cacheDb().keyValueDao()))
                : Optional.empty();
        final Callable<MaybeSource<String>> fromCache = () -> cache.map(DbCache::load).orElse(Maybe.empty());
        final Consumer<String> save = s -> cache.ifPresent(c -> c.save(s));
        // concat subscribes to the network Maybe only if the cache Maybe completes empty, and
        // firstOrError takes the first body. If both are empty the Single fails with
        // NoSuchElementException. Only network bodies pass through save, so a cached body is not
        // written back.
        return Maybe.concat(
                Maybe.defer(fromCache),
                Maybe.defer(this::loadFromNetwork).doOnSuccess(save))
                .firstOrError()
                .map(this::parse)
                .flatMap(exceptional -> exceptional.isPresent()
                        ? Single.just(exceptional.get())
                        : Single.error(exceptional.getException()))
                .map(SongEventProcessor::removeOld)
                .map(SongEventProcessor::process)
                .subscribeOn(Schedulers.io());
    }

    private Exceptional<Stream<SongEvent>> parse(String body) {
        // Applies the stored parser function to the body through Sx.flatMap, keeping the result
        // wrapped in an Exceptional.
        return parser.custom(Sx.flatMap(it -> it.apply(body)));
    }

    private Maybe<String> loadFromNetwork() {
        final Map<String, String> headers = new HashMap<>(1);
        // The Accept header follows the format; a format that is neither XML nor JSON sends no
        // header.
        if (format.isXml()) {
            headers.put("Accept", MediaType.XML_UTF_8.toString());
        } else if (format.isJson()) {
            headers.put("Accept", MediaType.JSON_UTF_8.toString());
        }
        Log.d(TAG, "loadFromNetwork");
        // The request only runs when the Maybe is subscribed, which happens inside load()'s chain.
        return Maybe.fromCallable(() -> Httpx.request(sourceUrl).headers(headers).execute().body().string());
    }

    private static Function<String, Exceptional<Stream<SongEvent>>> createParser(Station station) {
        final NpDataFormat format = station.getDisplayLiveStreamFormat();
        final String mapping = station.getDisplayLiveStreamMapping();
        final int timezoneOffset = LangUtils.intValue(station.getTimeZoneOffset());
        final TimeParser timeParser;
        // The three snapshot formats resolve times with durationFromNow and 15 seconds. The two
        // daily formats read ISO-8601 times shifted by the station's timezone offset. Each case
        // pairs a parser with the adapter that turns the raw string into that parser's input.
        switch (format) {
            case NPR_COMPOSER_DATA:
                timeParser = TimeParsers.durationFromNow(Duration.ofSeconds(15));
                return compose(NprComposerDataParser::new, s -> s, timeParser);
            case MAPPING_SNAPSHOT_XML:
                timeParser = TimeParsers.durationFromNow(Duration.ofSeconds(15));
                return compose(mapper(SnapshotXmlMapper::new, mapping), s -> Dom.parseDoc(s).getDocumentElement(), timeParser);
            case MAPPING_SNAPSHOT_JSON:
                timeParser = TimeParsers.durationFromNow(Duration.ofSeconds(15));
                return compose(mapper(SnapshotJsonMapper::new, mapping), JSONObject::new, timeParser);
            case MAPPING_DAILY_XML:
                timeParser = TimeParsers.iso8601(timezoneOffset);
                return compose(mapper(ListXmlMapper::new, mapping), Dom::parseDoc, timeParser);
            case MAPPING_DAILY_JSON:
                timeParser = TimeParsers.iso8601(timezoneOffset);
                return compose(mapper(ListJsonMapper::new, mapping), s -> ListJsonMapper.parseObjectOrArray(s).get(), timeParser);
            default:
                // Any other format throws here; the constructor's Exceptional captures it, so
                // every later load fails with this error.
                throw LangUtils.error("Unsupported format: " + format);
        }
    }

    private static <T> ThrowableSupplier<Parser<T>, ?> mapper(final Function<MetadataMap, Parser<T>> constructor, final String mapping) {
        // Parsing of the mapping text waits until the supplier is called, so it is repeated on
        // every parse, and a malformed mapping fails inside that parse's Exceptional.
        return () -> constructor.apply(MetadataMapParser.parse(mapping));
    }

    private static <R, T> Function<R, Exceptional<Stream<SongEvent>>> compose(
            final ThrowableSupplier<Parser<T>, ?> parser,
            final ThrowableFunction<R, T, ?> inputDataAdapter,
            final TimeParser timeParser) {
        // Exceptional.of catches the adapter's exception and Exceptional.map catches the parser's,
        // so either failure reaches load() as an error. On success, each parsed SongInfo is mapped
        // lazily to a SongEvent.
        return value -> Exceptional.of(() -> inputDataAdapter.apply(value))
                .map(it -> parser.get().parse(it)
                        .map(toEventWith(timeParser)));
    }

    private static Function<SongInfo, SongEvent> toEventWith(TimeParser timeParser) {
        // The event's interval comes from the song's playDate, startTime and endTime as read by
        // the format's TimeParser.
        return song -> new SongEvent.Builder()
                .value(song).interval(timeParser.parseTimeInterval(song.playDate, song.startTime, song.endTime))
                .build();
    }

    private String getTestData() {
        return "test/WCPE_Playlist.json";
    }

    @Override
    public String toString() {
        return "DataLoader{station.id=" + station.getId() +
                ", sourceUrl='" + sourceUrl + '\'' +
                ", format='" + format + '\'' +
                ", parser=" + parser +
                '}';
    }

    /**
     * Key-value cache for one raw response, keyed by the source URL.
     */
    private static class DbCache {
        private final String key;
        private final Duration expiration;
        private final CacheRecordDao cache;

        DbCache(String key, Duration expiration, CacheRecordDao cache) {
            this.key = key;
            this.expiration = expiration;
            this.cache = cache;
        }

        Maybe<String> load() {
            // A missing record gives an empty Maybe, so load() falls through to the network.
            return Stream.ofNullable(cache.findByKey(key))
                    .findFirst()
                    .flatMap(this::checkRecordExpiration)
                    .map(CacheRecord::getValue)
                    .map(Maybe::just)
                    .orElseGet(Maybe::empty);
        }

        private Optional<CacheRecord> checkRecordExpiration(CacheRecord s) {
            Instant now = Instant.now();
            Instant expireOn = s.getExpireOn();
            Log.d(TAG, "daily is in cache; expireOn=" + expireOn + "; now=" + now);
            // An expired record is not returned. As a side effect, all records older than now are
            // deleted.
            if (expireOn.isAfter(now)) {
                return Optional.of(s);
            } else {
                Log.d(TAG, "Record is expired. Old records deleted: " + cache.deleteOlderThan(now) + ";");
                return Optional.empty();
            }
        }

        void save(String data) {
            long id = cache.insert(CacheRecord.create(key, data, getExpiration()));
            Log.d(TAG, "save() id=" + id);
        }

        private Instant getExpiration() {
            // ScheduledEventProducer passes a 30-minute lifespan, so a body saved at 10:00 expires
            // at 10:28, and the 10:30 daily reload reads from the network again.
            return Instant.now().plus(expiration)
                    .minus(2, ChronoUnit.MINUTES); // some error margin
        }
    }
}
