/*
 * Answers media-browser requests by building the tree of MediaItems (root, live stations,
 * on-demand stations, their programs and segments) and by turning play and search requests into
 * Runnables that start playback. Live data is fetched from StationService's station group on each
 * call with blockingGet, so callers must accept a blocking thread. On-demand data is read through
 * onDemandData, whose loader requests one overview per station in parallel and folds the results
 * into a single OnDemandData. Every media id is built by path(), so the station, program and
 * segment ids it carries are the same ints the play methods accept. Play methods do their lookups
 * and metrics at once and defer only the player call to the returned Runnable; an unknown id
 * surfaces as NoSuchElementException.
 */
package com.calravel.pra.player.service;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;

import androidx.annotation.DrawableRes;

import com.annimon.stream.ComparatorCompat;
import com.annimon.stream.Objects;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.annimon.stream.function.BiFunction;
import com.annimon.stream.function.Supplier;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.calravel.App;
import com.calravel.R;
import com.calravel.commons.android.app.Res;
import com.calravel.commons.func.Function;
import com.calravel.commons.func.Tuple;
import com.calravel.commons.func.Tuple2;
import com.calravel.commons.func.Tuple3;
import com.calravel.commons.lang.LangUtils;
import com.calravel.commons.stream.annimon.Suppliers;
import com.calravel.component.SingleSegmentAdapter;
import com.calravel.model.entity.StationGroup;
import com.calravel.pma.Pma;
import com.calravel.pma.StationService;
import com.calravel.pma.common.auto.Auto;
import com.calravel.pra.metrics.ConnectedInterface;
import com.calravel.pra.metrics.google.OpenOnDemandItemParams;
import com.calravel.rbm.api.OnDemandOverview;
import com.calravel.rbm.api.RbmWebApi;
import com.calravel.rbm.data.Program;
import com.calravel.rbm.data.Segment;
import com.calravel.rbm.data.Station;
import com.calravel.rbm.data.Stations;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;

class BrowserUriRequestHandler implements BrowserUriRequestMapping {

    private static final String TAG = "BrowserUriRequestHandler";

    /**
     * Bundle keys that browser clients read as layout hints; the group title hint puts items under
     * a shared heading.
     */
    private static final String CONTENT_STYLE_SUPPORTED = "android.media.browse.CONTENT_STYLE_SUPPORTED";
    private static final String CONTENT_STYLE_BROWSABLE_HINT = "android.media.browse.CONTENT_STYLE_BROWSABLE_HINT";
    private static final String CONTENT_STYLE_PLAYABLE_HINT = "android.media.browse.CONTENT_STYLE_PLAYABLE_HINT";
    private static final String EXTRA_CONTENT_STYLE_GROUP_TITLE_HINT = "android.media.browse.CONTENT_STYLE_GROUP_TITLE_HINT";

    /**
     * Hint values placed under the browsable and playable style keys: 2 asks for a grid, 1 for a
     * list.
     */
    private static final int CONTENT_STYLE_GRID_ITEM_HINT_VALUE = 2;
    private static final int CONTENT_STYLE_LIST_ITEM_HINT_VALUE = 1;

    private static final String SEP_MINUS = " - ";

    private final StationService stationService;

    /**
     * Every on-demand accessor below goes through get(), so none of them can run before the
     * on-demand load has been triggered.
     */
    private final Supplier<OnDemandData> onDemandData;

    BrowserUriRequestHandler(StationService stationService) {
        this.stationService = stationService;
        // Wrapping the method reference keeps construction cheap: the network load in
        // loadOnDemandOverview starts only when get() is first called.
        onDemandData = Suppliers.memoize(this::loadOnDemandOverview);
    }

    @Override
    public List<MediaBrowserCompat.MediaItem> empty() {
        return Collections.emptyList();
    }

    @Override
    public List<MediaBrowserCompat.MediaItem> root() {
        // Blocks the calling thread until the station group is available.
        final StationGroup stationGroup = stationService.getStationGroup().blockingGet();
        final List<Station> liveStations = Stream
                .of(stationGroup.getStations())
                .filter(StationService::isStationPlayable)
                .toList();
        // Building the root already needs the on-demand station count, so this get() triggers the
        // on-demand load.
        final int onDemandStationCount = onDemandData.get().stations().size();
        final int liveStationCount = liveStations.size();
        final List<MediaBrowserCompat.MediaItem> result = new ArrayList<>(2);
        // Example: 3 playable stations and 2 on-demand stations give one browsable live folder
        // plus the on-demand folder; 3 playable and 0 on-demand skip this branch and list all
        // three stations directly.
        if (liveStationCount > 1 && onDemandStationCount != 0) {
            final MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                    .setMediaId(path("/root/live"))
                    .setTitle(Res.str(R.string.menu_live_title))
                    .setIconUri(res2uri(R.drawable.menu_live_icon))
                    .build();
            result.add(new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
        } else if (liveStationCount > 0) {
            final Bundle extras;
            // The group title hint is set only when a single live station sits next to the
            // on-demand folder, so it still reads as the live section.
            if (liveStationCount == 1 && onDemandStationCount != 0) {
                extras = new Bundle();
                extras.putString(EXTRA_CONTENT_STYLE_GROUP_TITLE_HINT, Res.str(R.string.menu_live_title));
            } else {
                extras = null;
            }
            for (Station station : liveStations) {
                final MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                        .setMediaId(path("/root/live", station.getId()))
                        .setTitle(station.getName())
                        .setSubtitle(station.getTagline())
                        .setIconUri(res2uri(R.drawable.menu_live_icon))
                        .setExtras(extras)
                        .build();
                result.add(new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
            }
        }
        // The on-demand folder appears only if at least one station has a non-empty overview.
        if (onDemandStationCount > 0) {
            final Bundle extras;
            // With exactly one on-demand station, ondemand() returns its programs directly, so the
            // grid hint here styles those programs.
            if (onDemandStationCount == 1) {
                extras = extraStyleBrowsableGrid();
            } else {
                extras = null;
            }
            final MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                    .setMediaId(path("/root/ondemand"))
                    .setTitle(Res.str(R.string.menu_on_demand_title))
                    .setIconUri(res2uri(R.drawable.menu_on_demand_icon))
                    .setExtras(extras)
                    .build();
            result.add(new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
        }
        return result;
    }

    @Override
    public List<MediaBrowserCompat.MediaItem> live() {
        final StationGroup stationGroup = stationService.getStationGroup().blockingGet();
        // Unlike root(), this filters with Stations::hasStream rather than isStationPlayable.
        return Stream
                .of(stationGroup.getStations())
                .filter(Stations::hasStream)
                .map(BrowserUriRequestHandler::station2playableMediaItem)
                .toList();
    }

    @Override
    public Runnable playStation(int id) {
        final StationGroup stationGroup = stationService.getStationGroup().blockingGet();
        // The lookup runs before the Runnable is built, so an unknown id throws
        // NoSuchElementException here, not when playback starts.
        final Station station = Stream
                .of(stationGroup.getStations())
                .filter(it -> it.getId() == id)
                .findFirst()
                .orElseThrow();
        return () -> {
            // The model's selected station is set before playLive is called.
            App.ctx().model().setLiveSelectedStation(station);
            App.ctx().player().playLive(station, true);
        };
    }

    @Override
    public List<MediaBrowserCompat.MediaItem> ondemand() {
        final OnDemandData ondemand = onDemandData.get();
        final List<Station> stations = ondemand.stations();
        final int stationCount = stations.size();
        // Zero stations give an empty list, one station skips the station level, and several
        // stations are listed as grid folders.
        if (stationCount == 0) {
            return Collections.emptyList();
        } else if (stationCount == 1) {
            return programs(stations.get(0).getId());
        } else {
            return Stream.of(stations).map(BrowserUriRequestHandler::browsableItem).toList();
        }
    }

    @Override
    public List<MediaBrowserCompat.MediaItem> programs(int stationId) {
        // Programs come back sorted by OnDemandData.programs; an unknown station id throws
        // NoSuchElementException.
        return Stream
                .of(onDemandData.get().programs(stationId))
                .map(it -> browsableItem(stationId, it))
                .toList();
    }

    @Override
    public List<MediaBrowserCompat.MediaItem> program(int stationId, int programId) {
        return Stream
                .of(onDemandData.get().segments(stationId, programId))
                .map(it -> playableItem(stationId, programId, it))
                .toList();
    }

    @Override
    public Runnable playSegment(int stationId, int programId, int segmentId) {
        final Program program = onDemandData.get().program(stationId, programId);
        // Throws NoSuchElementException if the program holds no segment with this id.
        final Segment segment = Stream.of(program.getSegments())
                .filter(it -> Objects.equals(it.getId(), segmentId))
                .findFirst()
                .orElseThrow();
        final Uri programLogo = getProgramLogo(stationId, programId);
        // With neither a program logo nor a station logo, the cover passed to the player is null.
        final String cover = programLogo == null ? null : programLogo.toString();
        // Metrics are sent when the request is resolved, even if the returned Runnable is never
        // run.
        sendMetrics(stationId, program, segment);
        return () -> App.ctx().player().playOnDemandSegment(segment, program, cover, true);
    }

    @Override
    public Runnable playForSearch(String query) {
        // Tries, in order, a segment match, then a program match, then a station match; the first
        // Optional that is present wins.
        return searchForSegment(query)
                .map(it -> playSegment(it.get1().getId(), it.get2().getId(), it.get3().getId()))
                .or(() -> searchForProgram(query).map(it -> {
                    // A matching program plays its last segment; an empty segment list makes
                    // get(-1) throw.
                    final List<Segment> segments = it.get2().getSegments();
                    return playSegment(it.get1().getId(), it.get2().getId(), segments.get(segments.size() - 1).getId());
                }))
                .or(() -> searchForStation(query).map(it -> playStation(it.getId())))
                .orElseThrow();
    }

    /**
     * Only stations that have on-demand data are searched, and only by name.
     */
    private Optional<Station> searchForStation(String query) {
        return Stream.of(onDemandData.get().stations())
                .filter(s -> containsInStation(s, query))
                .findFirst();
    }

    private Optional<Tuple2<Station, Program>> searchForProgram(String query) {
        return Stream.of(onDemandData.get().stations())
                .flatMap(s -> Stream.of(onDemandData.get().programs(s.getId()))
                        .map(p -> Tuple.of(s, p)))
                .filter(it -> containsInProgram(it.get2(), query))
                .findFirst();
    }

    /**
     * Walks station, program and segment triples in station order and program sort order; the
     * first segment whose fields contain the query wins.
     */
    private Optional<Tuple3<Station, Program, Segment>> searchForSegment(String query) {
        return Stream.of(onDemandData.get().stations())
                .flatMap(s -> Stream.of(onDemandData.get().programs(s.getId()))
                        .map(p -> Tuple.of(s, p)))
                .flatMap(it -> Stream.of(onDemandData.get().segments(it.get1().getId(), it.get2().getId()))
                        .map(segment -> Tuple.of(it.get1(), it.get2(), segment)))
                .filter(it -> containsInSegment(it.get3(), query))
                .findFirst();
    }

    private boolean containsInSegment(Segment segment, String query) {
        // A segment matches if its title, short description or segment description contains the
        // query.
        return doStringAnalysis(query, segment,
                Segment::getTitle,
                Segment::getShortDescription,
                Segment::getSegmentDescription
        );
    }

    private boolean containsInStation(Station station, String query) {
        return doStringAnalysis(query, station, Station::getName);
    }

    private boolean containsInProgram(Program program, String query) {
        return doStringAnalysis(query, program, Program::getTitle);
    }

    @SafeVarargs
    private static <T> boolean doStringAnalysis(String normalizedValue, T object, Function<T, String>... pickers) {
        normalizedValue = normalize(normalizedValue);
        @SuppressWarnings({"unchecked", "rawtypes"})
        final BiFunction<T, String, Boolean> predicate = getAnalysisDoer(
                normalized(pickers),
                BrowserUriRequestHandler::isContain,
                BrowserUriRequestHandler::hasTrue
        );
        return predicate.apply(object, normalizedValue);
    }

    /**
     * Builds a predicate that extracts each field with the recognizers, compares it with the
     * query, and folds the per-field results with the processor. The captured stream can be
     * consumed only once, so each returned function must be applied a single time, as
     * doStringAnalysis does.
     */
    private static <T, S, A, C> BiFunction<T, S, C> getAnalysisDoer(Stream<? extends Function<T, S>> recognizers, BiFunction<? super S, ? super S, A> analysisRawPerformer, Function<Stream<A>, ? extends C> analysisResultProcessor) {
        return (value, normalizedQuery) -> {
            return recognizers.map(r -> analysisRawPerformer.apply(r.apply(value), normalizedQuery)).custom(analysisResultProcessor);
        };
    }

    @SafeVarargs
    private static <T> Stream<Function<T, String>> normalized(Function<T, String>... values) {
        // Chains normalize after each picker, so every extracted field is null-safe and lowercased
        // before it is compared.
        final Function<String, String> normalize = BrowserUriRequestHandler::normalize;
        return Stream.of(values).map(normalize::compose);
    }

    private static boolean hasTrue(Stream<Boolean> values) {
        // Stops at the first true value, so later fields are not compared once one field matches.
        return values.filter(Boolean.TRUE::equals).findFirst().isPresent();
    }

    private static boolean isContain(String value, String normalizedQuery) {
        return value.contains(normalizedQuery);
    }

    private static String normalize(String value) {
        // A null value becomes "", so a null field never contains a non-empty query, while an
        // empty query is contained in every field.
        return Strings.nullToEmpty(value).toLowerCase(Locale.ENGLISH);
    }

    /**
     * Blocks the caller until every on-demand overview has loaded; one failed request fails the
     * whole load and blockingGet rethrows it.
     */
    private OnDemandData loadOnDemandOverview() {
        logThread();
        final RbmWebApi webApi = Pma.model().rbmWebApi();
        final StationGroup stationGroup = stationService.getStationGroup().blockingGet();
        return Observable
                .fromIterable(stationGroup.getStations())
                .filter(station -> !"None".equalsIgnoreCase(station.getOnDemandSource()))
                .flatMapSingle(station -> webApi
                        .getOnDemandOverview(station.getId())
                        .map(overview -> Tuple.of(station, overview))
                        .doOnEvent((r, e) -> logThread())
                        .subscribeOn(Schedulers.io())
                )
                .reduceWith(OnDemandData::new, OnDemandData::add)
                .blockingGet();
    }

    private static void logThread() {
    }

    private static MediaBrowserCompat.MediaItem station2playableMediaItem(Station station) {
        final MediaDescriptionCompat description = mediaDescription(path("/root/live", station.getId()), station)
                .build();
        return new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
    }

    private static MediaBrowserCompat.MediaItem browsableItem(Station station) {
        // The grid hint makes this station's program folders show as a grid and any playable
        // children as a list.
        final Bundle extras = extraStyleBrowsableGrid();
        final MediaDescriptionCompat description = mediaDescription(path("/root/ondemand", station.getId()), station)
                .setExtras(extras)
                .build();
        return new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
    }

    private static MediaDescriptionCompat.Builder mediaDescription(String mediaId, Station station) {
        return new MediaDescriptionCompat.Builder()
                .setMediaId(mediaId)
                .setTitle(station.getName())
                .setSubtitle(station.getTagline());
    }

    private MediaBrowserCompat.MediaItem browsableItem(int stationId, Program program) {
        final int programId = program.getId();
        final Uri album = getProgramLogo(stationId, programId);
        final MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                .setMediaId(path("/root/ondemand", stationId, programId))
                .setTitle(program.getTitle())
                .setIconUri(album)
                .build();
        return new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
    }

    private Uri getProgramLogo(int stationId, int programId) {
        // Uses the program logo first and the station's Chromecast logo second; only the first
        // non-empty URL is parsed, and null is returned if both are empty.
        return Stream.<Supplier<String>>of(
                () -> onDemandData.get().program(stationId, programId).getProgramLogo(),
                () -> onDemandData.get().station(stationId).getLogoChromecastUrl()
        )
                .map(Supplier::get)
                .filter(LangUtils::isNotEmpty)
                .map(Uri::parse)
                .findFirst()
                .orElse(null);
    }

    private MediaBrowserCompat.MediaItem playableItem(int stationId, int programId, Segment segment) {
        final MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                .setMediaId(path("/root/ondemand", stationId, programId, segment.getId()))
                .setTitle(segment.getTitle())
                .setSubtitle(subtitle(segment))
                .build();
        return new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
    }

    private static Bundle extraStyleBrowsableGrid() {
        final Bundle extras = new Bundle();
        extras.putInt(CONTENT_STYLE_BROWSABLE_HINT, CONTENT_STYLE_GRID_ITEM_HINT_VALUE);
        extras.putInt(CONTENT_STYLE_PLAYABLE_HINT, CONTENT_STYLE_LIST_ITEM_HINT_VALUE);
        return extras;
    }

    private static String subtitle(Segment segment) {
        final StringBuilder sb = new StringBuilder(10);
        // The length is in seconds. Example: 125 gives minutes 2 and seconds 5, so "02:05"; 725
        // gives "12:05".
        final int length = LangUtils.intValue(segment.getOriginalLength());
        final int minutes = length / 60;
        final int seconds = length % 60;
        // A zero or negative length adds no duration at all.
        if (length > 0) {
            if (minutes == 0) {
                sb.append("00");
            } else if (minutes < 10) {
                sb.append('0').append(minutes);
            } else {
                sb.append(minutes);
            }
            sb.append(':');
            if (seconds == 0) {
                sb.append("00");
            } else if (seconds < 10) {
                sb.append('0').append(seconds);
            } else {
                sb.append(seconds);
            }
        }
        final Date airDate = segment.getAirDate();
        if (airDate != null) {
            if (sb.length() > 0) {
                // The separator is added only when a duration was written before the date, giving
                // e.g. "02:05 - " followed by the date.
                sb.append(SEP_MINUS);
            }
            sb.append(SingleSegmentAdapter.DATE_FORMAT.format(airDate));
        }
        // Returns null rather than an empty string, so the item has no subtitle when both the
        // duration and the air date are missing.
        return sb.length() == 0 ? null : sb.toString();
    }

    private static Uri res2uri(@DrawableRes int id) {
        final Resources res = Res.get();
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(res.getResourcePackageName(id))
                .appendPath(res.getResourceTypeName(id))
                .appendPath(res.getResourceEntryName(id))
                .build();
    }

    static String path(Object... parts) {
        return "pma://media.service/browser" + Joiner.on("/").join(parts);
    }

    private void sendMetrics(int stationId, Program program, Segment segment) {
        final App app = App.ctx();
        final OpenOnDemandItemParams metricsParams = new OpenOnDemandItemParams(
                String.valueOf(stationId),
                onDemandData.get().station(stationId).getName(),
                program.getTitle(),
                segment.getTitle(),
                segment.getOriginalLength(),
                "audio");
        // Marks this open as extending the session and records whether playback came from the car
        // UI or the device.
        metricsParams.extendSession = 1;
        metricsParams.overrideConnectedInterface = Auto.isCarUiMode(app) ? ConnectedInterface.AndroidAuto : ConnectedInterface.Device;
        app.metrics().analytics().openOnDemandItem(metricsParams);
    }


    /**
     * Holds the loaded on-demand overviews keyed by station and answers lookups by station,
     * program and segment id; every lookup throws NoSuchElementException when an id is missing.
     */
    static class OnDemandData {

        /**
         * Keyed by Station, so lookups depend on Station's equals and hashCode.
         */
        private final HashMap<Station, OnDemandOverview> data = new HashMap<>();

        /**
         * The station list is derived from the map keys and sorted by StationService's hierarchy
         * order when stations() is called.
         */
        private final Supplier<List<Station>> stations = Suppliers.memoize(() -> StationService.sortStationByHierarchy(data.keySet()));

        public OnDemandData add(Station station, OnDemandOverview onDemandOverview) {
            // Overviews with no programs are dropped, so a station listed here always has at least
            // one program.
            if (!onDemandOverview.programs().isEmpty()) {
                data.put(station, onDemandOverview);
            }
            return this;
        }

        /**
         * Static two-argument form fits reduceWith's accumulator; it returns the same instance it
         * adds to.
         */
        static OnDemandData add(OnDemandData demand, Tuple2<Station, OnDemandOverview> tuple) {
            return demand.add(tuple.get1(), tuple.get2());
        }

        public List<Station> stations() {
            return stations.get();
        }

        public Station station(int id) {
            return Stream.of(data.keySet())
                    .filter(it -> it.getId() == id)
                    .findFirst()
                    .orElseThrow();
        }

        public List<Program> programs(int id) throws NoSuchElementException {
            //noinspection CodeBlock2Expr
            return Stream
                    .of(data)
                    .filter(it -> it.getKey().getId() == id)
                    .map(it -> it.getValue().programs())
                    .findFirst()
                    .map(it -> {
                        // Sorts by display order from high to low, then by title compared in upper
                        // case. Example: order 5 comes before order 2, and at equal order "alpha"
                        // comes before "Beta".
                        return Stream.of(it).sorted(ComparatorCompat.comparingInt(Program::getDisplayOrder)
                                .reversed().thenComparing((com.annimon.stream.function.Function<Program, String>) program -> program.getTitle().toUpperCase())).toList();
                    })
                    .orElseThrow();
        }

        public List<Segment> segments(int stationId, int programId) throws NoSuchElementException {
            // Missing station or program ids propagate as NoSuchElementException from program().
            return program(stationId, programId).getSegments();
        }

        public Program program(int stationId, int programId) {
            return Stream.of(programs(stationId))
                    .filter(program -> Objects.equals(program.getId(), programId))
                    .findFirst()
                    .orElseThrow();
        }

        public Segment segment(int stationId, int programId, int segmentId) {
            return Stream.of(segments(stationId, programId))
                    .filter(segment -> segment.getId() == segmentId)
                    .findFirst()
                    .orElseThrow();
        }
    }

}
