/*
 * Fetches a show's details, seasons, episodes, extras and specials as RxJava Singles from the
 * media manager. Each gallery response becomes a list of ViewInfo that reaches the screen's
 * Callbacks on the Android main thread. That delivery carries a NextImpl built from the response's
 * next link, and passing it back to loadMore replays the raw request with the transformer chosen
 * by the recorded response class. Requests live in two CompositeDisposables: season switches
 * cancel only the episodes and extras lists, while release clears both. A HeaderImageResolver task
 * blocks on a two-count latch until the show and first recent-episodes requests have both
 * finished, then reports one header ViewInfo.
 */
package com.calravel.pma.feature.pbs.mm.presenters;

import static com.calravel.pma.feature.pbs.mm.presenters.ShowScreen.Gallery.EPISODES;
import static com.calravel.pma.feature.pbs.mm.presenters.ShowScreen.Gallery.EXTRAS;
import static com.calravel.pma.feature.pbs.mm.presenters.ShowScreen.Gallery.SHOW_EXTRAS;
import static com.calravel.pma.feature.pbs.mm.presenters.ShowScreen.Gallery.SPECIALS;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calravel.commons.android.app.Ctx;
import com.calravel.commons.android.app.RequestException;
import com.calravel.commons.android.app.RequestListener;
import com.calravel.commons.android.app.RequestTask;
import com.calravel.commons.lang.LangUtils;
import com.annimon.stream.Optional;
import com.annimon.stream.function.Function;
import com.google.common.base.Joiner;
import com.calravel.App;
import com.calravel.pra.common.retrofit.ParamSet;
import com.calravel.pma.feature.pbs.mm.data.net.Api.AssetSort;
import com.calravel.pma.feature.pbs.mm.data.net.Api.AssetType;
import com.calravel.pma.feature.pbs.mm.data.net.Api.DataType;
import com.calravel.pma.feature.pbs.mm.data.net.PbsMediaManager;
import com.calravel.pma.feature.pbs.mm.data.net.dto.Availability;
import com.calravel.pma.feature.pbs.mm.data.net.dto.Image;
import com.calravel.pma.feature.pbs.mm.data.net.dto.Responses;
import com.calravel.pma.feature.pbs.mm.data.net.dto.Link;
import com.calravel.pma.feature.pbs.mm.data.net.dto.Scope;
import com.calravel.pma.feature.pbs.mm.data.net.dto.Video;
import com.calravel.pma.feature.pbs.mm.presenters.ShowScreen.Interactor;
import com.calravel.pma.feature.pbs.mm.presenters.ShowScreen.Interactor.Callbacks;
import com.calravel.pma.feature.pbs.mm.presenters.ShowScreen.Interactor.Next;
import com.calravel.pma.feature.pbs.mm.presenters.dto.ViewInfo;
import com.calravel.commons.collect.CollectionUtils;
import com.calravel.commons.funx.Either;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Consumer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ShowInteractor implements Interactor {
    /**
     * Page size sent with the two recent-asset requests.
     */
    public static final int PAGE_SIZE = 25;

    private static final String TAG = "ShowInteractor";

    /**
     * One shared "Recent" pseudo-season, inserted at index 0 of every non-empty season list so the
     * screen can select the latest assets like a season.
     */
    private static final Responses.Value<Responses.Attrs.Season> RECENT_SEASON = createRecentSeason();

    private final Callbacks mCallbacks;

    private final PbsMediaManager mPbsMm;

    private final HeaderImageResolver mHeaderImageResolver;
    /**
     * Holds the show, seasons, specials, show extras, paging and single-asset requests; cleared
     * only by release.
     */
    private final CompositeDisposable mRequests;
    /**
     * Holds only the current EPISODES and EXTRAS requests, which loadRecent and loadSeason clear
     * before replacing them.
     */
    private final CompositeDisposable mSeasonRequests;

    ShowInteractor(Callbacks callbacks) {
        mCallbacks = callbacks;

        mPbsMm = new PbsMediaManager();
        mHeaderImageResolver = new HeaderImageResolver();
        mRequests = new CompositeDisposable();
        mSeasonRequests = new CompositeDisposable();
    }

    @Override
    public void loadShow(String showId) {
        // cache() lets the two subscribers below share one network call and one result: the
        // screen's show callback and the header resolver.
        Single<Responses.Show> showSingle = mPbsMm.api().getShow(showId)
                .observeOn(AndroidSchedulers.mainThread())
                .cache();

        // Cached for the same reason: both the EPISODES gallery and the header resolver subscribe
        // to it.
        Single<PartialResponse> firstEpisodesSingle = requestRecentFullLengths(showId)
                .observeOn(AndroidSchedulers.mainThread())
                .cache();
        // delay postpones a successful result by 200 ms after it arrives, so the extras list lands
        // after the episodes list.
        Single<PartialResponse> firstExtrasSingle = requestRecentExtra(showId)
                .delay(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .cache();

        Single<Responses.Seasons> seasonsSingle = mPbsMm.aux().getAllSeasons(showId)
                .observeOn(AndroidSchedulers.mainThread())
                .cache();
        // Specials come back as episode data, so they go through transformEpisodes rather than
        // transformAssets.
        Single<PartialResponse> specialsSingle = mPbsMm.api().getSpecials(showId)
                .map(data -> transformEpisodes(data))
                .delay(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread());


        // Placed in mSeasonRequests so that a later loadRecent or loadSeason cancels these first
        // lists if they are still pending.
        mSeasonRequests.addAll(
                firstEpisodesSingle.subscribe(callback(EPISODES)),
                firstExtrasSingle.subscribe(callback(EXTRAS))
        );

        mRequests.addAll(
                specialsSingle.subscribe(callback(SPECIALS)),

                showSingle.subscribe(this::onShowRequestResult, mCallbacks::onShowError),
                seasonsSingle.subscribe(data -> onSeasonsLoaded(data, showId), mCallbacks::onSeasonsError)
        );

        // The header image waits for both the show and the recent episodes responses
        mRequests.addAll(
                firstEpisodesSingle.subscribe(
                        resp -> mHeaderImageResolver.trackEpisodesResponse(resp.data),
                        e -> mHeaderImageResolver.skipOne()),
                showSingle.subscribe(resp -> {
                    mHeaderImageResolver.trackShowResponse(searchImage(resp.data.attributes.images, "show-mezzanine16x9"));
                }, e -> mHeaderImageResolver.skipOne())
        );

        // The task waits on the resolver's latch, and every subscription above counts it down
        // once, on success or on error. It therefore completes only after both the show and the
        // recent-episodes requests have finished.
        mHeaderImageResolver.execute(new OnHeaderImageListener());
    }

    @Override
    public void loadRecent(String showId) {
        // clear() disposes pending requests but keeps the container usable, so a result from the
        // previously selected season cannot overwrite the new one.
        mSeasonRequests.clear();
        // Same two queries as in loadShow, but rebuilt without cache() because each has a single
        // subscriber here.
        mSeasonRequests.addAll(
                requestRecentFullLengths(showId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(callback(EPISODES)),
                requestRecentExtra(showId)
                        .delay(300, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(callback(EXTRAS))
        );
    }

    @Override
    public void loadSeason(String seasonId) {
        // Cancels the previous selection first, for the same reason as in loadRecent.
        mSeasonRequests.clear();
        // Episodes are fetched by season id; extras are the season's clips and previews, delayed
        // 200 ms like the recent extras.
        mSeasonRequests.addAll(
                mPbsMm.api().getEpisodes(seasonId)
                        .map(data -> transformEpisodes(data))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(callback(EPISODES)),
                mPbsMm.api().getSeasonAssets(seasonId, AssetType.clip, AssetType.preview)
                        .map(data -> {
                            return transformAssets(data);
                        })
                        .delay(200, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(callback(EXTRAS))
        );
    }

    @Override
    public void loadMore(Next next) {
        // Only NextImpl values produced by this class carry a URL and response type; any other
        // Next is ignored.
        if (next instanceof NextImpl) {
            loadGenericData(buildCommand((NextImpl) next));
        }
    }

    @Override
    public void release() {
        // Disposing stops the show, seasons and header subscriptions from counting down the
        // resolver's latch.
        mRequests.clear();
        mSeasonRequests.clear();
        mHeaderImageResolver.cancel(true); // it waits for the two responses that no longer come
    }

    @Override
    public void getVideo(String id) {
        // Added to mRequests, so release cancels a pending video lookup as well.
        mRequests.add(mPbsMm.api().getAsset(id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSingleAssetRequestResult, mCallbacks::onGetVideoError)
        );
    }

    @SuppressWarnings("unchecked")
    private <R, T> void loadGenericData(ApiCommand<R, T> command) {
        // The cast holds because the recorded type is always Responses.Assets.class or
        // Responses.Episodes.class. The raw JSON is parsed into that class, mapped by the
        // command's transformer, and delivered through onCallback.
        mRequests.add(mPbsMm.aux().<R>doRawRequest(command.url, (Class<R>) command.type)
                .map(command::transformer)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(command.onCallback)
        );
    }

    /**
     * Called only when the show has no seasons. The result goes to the SHOW_EXTRAS gallery and
     * sits in mRequests, so a season switch does not cancel it.
     */
    private void loadShowExtra(String showId) {
        mRequests.add(mPbsMm.api().getShowAssets(showId, AssetType.clip, AssetType.preview)
                .map(data -> transformAssets(data))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback(SHOW_EXTRAS))
        );
    }


    /**
     * Newest full-length assets first (encored_on descending), at most PAGE_SIZE per page.
     * transformAssets then drops assets that are unavailable or need a passport the user lacks.
     */
    private @NonNull
    Single<PartialResponse> requestRecentFullLengths(String showId) {
        return mPbsMm.api().getAssets(showId, ParamSet.<String, Object>empty(),
                PbsMediaManager.availabilityFilter(),
                AssetSort.encored_on.desc(), PAGE_SIZE,
                AssetType.full_length)
                .map(resp -> transformAssets(resp));
    }

    /**
     * Same query as above, but for clips and previews.
     */
    private @NonNull
    Single<PartialResponse> requestRecentExtra(String showId) {
        return mPbsMm.api().getAssets(showId, ParamSet.<String, Object>empty(),
                PbsMediaManager.availabilityFilter(), AssetSort.encored_on.desc(), PAGE_SIZE,
                AssetType.clip, AssetType.preview)
                .map(resp -> transformAssets(resp));
    }

    /**
     * Builds the screen's show ViewInfo: title, long description and the 16x9 mezzanine image, or
     * null if no image has that profile.
     */
    private void onShowRequestResult(Responses.Show response) {
        ViewInfo info = new ViewInfo();
        info.title = response.data.attributes.title;
        info.description = response.data.attributes.description_long;
        info.image = searchImage(response.data.attributes.images, "show-mezzanine16x9");

        // getLinks removes entries from the response's own list before it is passed on.
        List<Link> links = getLinks(response);
        boolean kidsScope = containsKidsScope(response.data.attributes.audience);

        mCallbacks.onShowResult(info, links, kidsScope);
    }

    /**
     * An empty season list triggers the show-level extras request and reaches the callback as an
     * empty list.
     */
    private void onSeasonsLoaded(Responses.Seasons seasonsResponse, String showId) {
        if (seasonsResponse.data.isEmpty()) {
            loadShowExtra(showId);
        } else {
            Responses.Array<Responses.Attrs.Season> data = seasonsResponse.data;
            // Mutates the response's list in place, so transformSeasons lists Recent first.
            data.add(0, RECENT_SEASON);
        }

        mCallbacks.onSeasonsResult(transformSeasons(seasonsResponse), 0);
    }

    /**
     * Reports nothing to the callbacks when no playable source was found.
     */
    void onSingleAssetRequestResult(Responses.Asset response) {
        ViewInfo viewInfo = createVideoViewInfo(response);
        if (viewInfo == null) App.toast("No proper video was found");
        if (viewInfo == null) return;

        mCallbacks.onGetVideoResult(viewInfo);
    }

    @Nullable
    public static ViewInfo createVideoViewInfo(Responses.Asset e) {
        // The asset response must carry its full video list; without it, an error is thrown
        // instead of returning null.
        List<Video> videos = e.data.attributes.videos.all_members;
        if (videos == null) {
            throw LangUtils.error("Should get full info to get video");
        }

        ViewInfo viewInfo = new ViewInfo();
        setupInfo(viewInfo, e.data);
        setupShowInfo(viewInfo, e.data.attributes.parent_tree);

        // Searches the asset's videos against the device's profile list. The phone and tablet
        // lists contain the same profiles in different orders.
        Video video = CollectionUtils.firstMatch(videos, Arrays.asList(getVideoProfiles()), (it, profile) -> profile.equals(it.profile));
        // Right holds a direct stream URL; Left holds a web page to open instead.
        if (video != null) {
            viewInfo.video = Either.right(video.url);
        } else if (viewInfo.webPage != null) {
            // no video the app can play: the asset's web page plays it
            viewInfo.video = Either.left(viewInfo.webPage);
        } else {
            // Neither a matching profile nor a slug-based web page exists, so there is nothing to
            // play.
            App.toast("No proper video was found");
            return null;
        }

        return viewInfo;
    }

    // The show of an asset is the last "show" up its parent tree (episode, season, show)
    @SuppressWarnings("unchecked")
    private static void setupShowInfo(ViewInfo info, @Nullable Responses.Attrs.Asset.ParentTree tree) {
        // Example: an episode tree whose attributes hold "season", whose attributes hold "show".
        // The first pass moves to the season map (type not "show"), and the second moves to the
        // show map and stops. If a link is missing or not a map, attrs becomes null and the method
        // returns without touching info.
        Map<String, Object> attrs = tree == null ? null : tree.attributes;
        // If the tree itself is a show, its attributes are used directly and the loop never runs.
        Map<String, Object> show = tree != null && tree.type == DataType.show ? attrs : null;
        while (show == null && attrs != null) {
            // A direct "show" key takes precedence over "season" at each level.
            Object parent = attrs.containsKey("show") ? attrs.get("show") : attrs.get("season");
            Map<String, Object> parentMap = parent instanceof Map ? (Map<String, Object>) parent : null;
            attrs = parentMap == null ? null : (Map<String, Object>) parentMap.get("attributes");
            if (parentMap != null && "show".equals(parentMap.get("type"))) {
                show = attrs;
            }
        }
        if (show == null) {
            return;
        }
        info.showTitle = (String) show.get("title");
        info.showSlug = (String) show.get("slug");
        Object audience = show.get("audience");
        // audience is raw parsed data, so each entry is checked to be a map before reading its
        // "scope". forKids is only ever set to true here, never reset.
        if (audience instanceof List) {
            for (Object scope : (List<Object>) audience) {
                if (scope instanceof Map && Scope.SCOPE_KIDS.equals(((Map<String, Object>) scope).get("scope"))) {
                    info.forKids = true;
                }
            }
        }
    }


    // Creators
    private static PartialResponse transformEpisodes(Responses.Episodes data) {
        // Episodes rejected by processEnclosingAssets are skipped, so the list can be shorter than
        // the page.
        List<ViewInfo> episodes = new ArrayList<>(data.data.size());

        for (Responses.Value<Responses.Attrs.Episode> episode : data.data) {
            // On success the assets list holds exactly one element, which makes the get(0) below
            // safe.
            if (!processEnclosingAssets(episode)) continue;

            ViewInfo info = new ViewInfo();
            info.parentId = episode.id;
            info.title = episode.attributes.title;

            String subtitle;
            if (DataType.special == episode.type) {
                subtitle = "Special";
            } else {
                subtitle = "Ep" + episode.attributes.ordinal;
            }

            Responses.Value<Responses.Attrs.Asset> asset = episode.attributes.assets.get(0);
            int duration = asset.attributes.duration;
            // Example: ordinal 3 with duration 3725 gives "Ep3 | 1h 02m 05s"; a zero duration
            // leaves "Ep3".
            if (duration > 0) subtitle += " | " + formatDuration(duration);
            info.subtitle = subtitle;

            // Runs after subtitle is set, so setupInfoFromAttrs keeps that subtitle. It overwrites
            // nothing else set above except that info.id becomes the asset id, while parentId
            // keeps the episode id.
            setupInfo(info, asset);

            episodes.add(info);
        }
        // The recorded class makes loadMore reuse transformEpisodes for later pages.
        return new PartialResponse(Responses.Episodes.class, episodes, data.next());
    }

    // Keeps only the first full-length asset that may be shown
    private static boolean processEnclosingAssets(Responses.Value<Responses.Attrs.Episode> episode) {
        // Null or empty assets make the episode invisible.
        if (LangUtils.isEmpty(episode.attributes.assets)) {
            return false;
        }
        for (Responses.Value<Responses.Attrs.Asset> it : episode.attributes.assets) {
            boolean isFullLength = it.attributes.object_type == AssetType.full_length;
            if (isFullLength && isValidToShow(it.attributes)) {
                // Replaces the list on the response object itself with a new list holding only the
                // chosen asset.
                episode.attributes.assets = new Responses.Array<>();
                episode.attributes.assets.add(it);
                return true;
            }
        }
        return false;
    }


    /**
     * Keeps response order, dropping assets that fail isValidToShow; the next link is kept even
     * when every item was dropped.
     */
    private static PartialResponse transformAssets(Responses.Assets data) {
        List<ViewInfo> assets = new ArrayList<>(data.data.size());
        for (Responses.Value<Responses.Attrs.Asset> asset : data.data) {
            if (!isValidToShow(asset.attributes)) continue;

            ViewInfo viewInfo = new ViewInfo();
            setupInfo(viewInfo, asset);
            assets.add(viewInfo);
        }
        return new PartialResponse(Responses.Assets.class, assets, data.next());
    }

    private static boolean isValidToShow(Responses.Attrs.Asset it) {
        return isAvailable(it) && isPassportOk(it);
    }

    private static boolean isAvailable(Responses.Attrs.Asset it) {
        // Only an explicit UNAVAILABLE window hides an asset here.
        return Availability.UNAVAILABLE != it.availability_window;
    }

    private static boolean isPassport(Responses.Attrs.Asset it) {
        // Any window other than PUBLIC counts as passport content, and info.passport is set from
        // this.
        return Availability.PUBLIC != it.availability_window;
    }

    private static boolean isPassportOk(Responses.Attrs.Asset attrs) {
        // With passport enabled every available asset passes; otherwise only public ones do.
        boolean passport = PbsMediaManager.isPassportEnabled();
        return passport || !isPassport(attrs);
    }

    private static List<Link> getLinks(Responses.Show response) {
        List<Link> links = response.data.attributes.links;
        // iterator.remove allows deleting while iterating; the response's links list must be
        // non-null and support removal.
        for (Iterator<Link> iterator = links.iterator(); iterator.hasNext(); ) {
            Link next = iterator.next();
            if ("itunes".equals(next.profile) ||
                    "amazon".equals(next.profile) ||
                    "buy-dvd".equals(next.profile)) {

                iterator.remove();
            }
        }
        return links;
    }

    private static String[] getVideoProfiles() {
        // The isTablet resource boolean picks which ordering is used.
        if (Ctx.res().getBoolean(com.calravel.R.bool.isTablet)) {
            return getTabletVideoProfiles();
        }
        return getPhoneVideoProfiles();
    }

    private static String[] getPhoneVideoProfiles() {
        return new String[]{
                "hls-720p-16x9", "hls-16x9-720p",
                "hls-1080p-16x9", "hls-16x9-1080p",
                "mp4-720p-16x9", "mp4-16x9-720p",
                "mp4-baseline-16x9", "mp4-16x9-baseline",
                "iphone-16x9", "ipad-16x9",
                "iphone-4x3", "ipad-4x3",
                "mirror-mpeg-4-500kbps"
        };
    }

    /**
     * Same profiles as the phone list, with 1080p before 720p and iPad before iPhone.
     */
    private static String[] getTabletVideoProfiles() {
        return new String[]{
                "hls-1080p-16x9", "hls-16x9-1080p",
                "hls-720p-16x9", "hls-16x9-720p",
                "mp4-baseline-16x9", "mp4-16x9-baseline",
                "mp4-720p-16x9", "mp4-16x9-720p",
                "ipad-16x9", "iphone-16x9",
                "ipad-4x3", "iphone-4x3",
                "mirror-mpeg-4-500kbps"
        };
    }

    static List<ViewInfo> transformSeasons(Responses.Seasons seasonsResponse) {
        List<ViewInfo> infos = new ArrayList<>(seasonsResponse.data.size());
        for (Responses.Value<Responses.Attrs.Season> it : seasonsResponse.data) {
            ViewInfo info = new ViewInfo();
            info.id = it.id;
            // Recent always has a title; a season with an empty title becomes, for example,
            // "Season 2".
            info.title = LangUtils.isNotEmpty(it.attributes.title) ? it.attributes.title : "Season " + it.attributes.ordinal;
            infos.add(info);
        }
        return infos;
    }


    // ViewInfo creators
    private static void setupInfo(ViewInfo info, Responses.Value<Responses.Attrs.Asset> it) {
        info.id = it.id;
        setupInfoFromAttrs(info, it.attributes);
    }

    private static void setupInfoFromAttrs(ViewInfo info, Responses.Attrs.Asset attrs) {
        info.passport = isPassport(attrs);
        info.title = attrs.title;
        info.description = attrs.description_long;

        // A null slug leaves webPage null, which removes the web-page fallback in
        // createVideoViewInfo.
        String webPage = Optional.ofNullable(attrs.slug).map(slug -> "http://www.pbs.org/video/" + slug).orElse(null);
        info.webPage = webPage;
        info.slug = attrs.slug;

        // transformEpisodes sets its own subtitle first, so this branch runs only for plain asset
        // lists and single assets.
        if (info.subtitle == null) setupAssetSubtitle(info, attrs);

        setupImage(info, attrs);
    }

    private static void setupAssetSubtitle(ViewInfo info, Responses.Attrs.Asset attrs) {
        String subtitle;
        // parent_tree must be non-null here, and its type decides the label before object_type
        // does.
        if (attrs.parent_tree.type == DataType.special) {
            subtitle = "Special";
        } else if (attrs.object_type != null) {
            switch (attrs.object_type) {
                case preview:
                    subtitle = "Preview";
                    break;
                case clip:
                    subtitle = "Clip";
                    break;
                case full_length:
                    Map<String, Object> parentAttrs = attrs.parent_tree.attributes;
                    Object ordinal = parentAttrs.get("ordinal");
                    // The raw map holds parsed numbers, and the cast assumes a Double; for
                    // example, 5.0 becomes "Ep5".
                    String epPrefix = ordinal != null ? "Ep" + ((Double) ordinal).intValue() : "Ep";

                    //noinspection unchecked
                    Map<String, Object> season = (Map<String, Object>) parentAttrs.get("season");
                    // Example: season ordinal 2 and episode ordinal 5 give "S2 Ep5"; with no
                    // season map the null prefix is skipped and the result is "Ep5".
                    String sPrefix = season != null
                            ? "S" + ((Double) ((Map) season.get("attributes")).get("ordinal")).intValue()
                            : null;

                    Joiner joiner = Joiner.on(' ').skipNulls();
                    subtitle = joiner.join(sPrefix, epPrefix);
                    break;

                default:
                    subtitle = "";
            }
        } else {
            subtitle = "";
        }

        // A clip whose parent is season 3 ends up as "Clip: S3".
        if (DataType.season == attrs.parent_tree.type) {
            Object val = attrs.parent_tree.attributes.get("ordinal");
            if (val instanceof Double) {
                subtitle += ": S" + ((Double) val).intValue();
            }
        }

        // The duration suffix follows the same " | " format as episode subtitles.
        if (attrs.duration > 0) subtitle += " | " + formatDuration(attrs.duration);
        info.subtitle = subtitle;
    }

    /**
     * Example: 3725 seconds gives h=1, m=2, sec=5, that is "1h 02m 05s"; 59 gives "00m 59s" with
     * no hour part. Hours are not zero-padded.
     */
    private static String formatDuration(int seconds) {
        int h = seconds / 3600;
        String hms = h > 0 ? (h + "h ") : "";
        int m = (seconds - h * 3600) / 60;
        hms += String.format("%02dm ", m);
        int sec = seconds - (h * 3600 + m * 60);
        hms += String.format("%02ds", sec);
        return hms;
    }

    /**
     * Only the first image is used, whatever its profile.
     */
    private static void setupImage(ViewInfo info, Responses.Attrs.Asset attrs) {
        if (LangUtils.isNotEmpty(attrs.images)) {
            info.image = attrs.images.get(0).image;
        }
    }

    // Utils
    @Nullable
    public static String searchImage(Iterable<Image> it, String profile) {
        // Returns the first image whose profile matches, or null; the iterable itself must be
        // non-null.
        for (Image image : it) {
            if (LangUtils.equals(profile, image.profile)) {
                return image.image;
            }
        }

        return null;
    }

    /**
     * Matches the literal "kids" against the typed Scope list of a show response.
     */
    public static boolean containsKidsScope(List<Scope> it) {
        for (Scope scope : it) {
            if ("kids".equals(scope.scope)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Has an id, type and title but no ordinal, so transformSeasons always shows its title.
     */
    private static Responses.Value<Responses.Attrs.Season> createRecentSeason() {
        Responses.Value<Responses.Attrs.Season> v = new Responses.Value<>();
        v.id = new String("recent");
        v.type = DataType.season;
        v.attributes = new Responses.Attrs.Season();
        v.attributes.title = "Recent";

        return v;
    }

    /**
     * RxJava passes exactly one of resp or error as non-null, so the final branch is unreachable.
     */
    private BiConsumer<PartialResponse, Throwable> callback(final Object gallery) {
        return (resp, error) -> {
            if (resp != null) {
                // NextImpl.from yields null when the response has no next link, which marks the
                // last page.
                mCallbacks.onGenericResult(gallery, resp.data, NextImpl.from(gallery, resp));
            } else if (error != null) {
                mCallbacks.onGenericError(gallery, error);
            } else {
                throw LangUtils.wtf();
            }
        };
    }

    /**
     * The command keeps the gallery recorded in next, so later pages go to the same gallery and
     * chain their own next link via next.from.
     */
    private ApiCommand<?, PartialResponse> buildCommand(NextImpl next) {
        return new ApiCommand<Object, PartialResponse>(next.url, next.type, getTransformerByType(next.type),
                resp -> {
                    mCallbacks.onGenericResult(next.client, resp.data, next.from(resp));
                },
                err -> {
                    mCallbacks.onGenericError(next.client, err);
                });
    }

    /**
     * Accepts only the two classes that transformAssets and transformEpisodes record, so every
     * NextImpl built here resolves.
     */
    private static Function<Object, PartialResponse> getTransformerByType(Type type) {
        Function<Object, PartialResponse> transformer;
        if (type == Responses.Assets.class) {
            transformer = e -> transformAssets((Responses.Assets) e);
        } else if (type == Responses.Episodes.class) {
            transformer = e -> transformEpisodes((Responses.Episodes) e);
        } else {
            throw new IllegalArgumentException("Only assets and episodes accepted, but '" + type + "' found");
        }
        return transformer;
    }

    /**
     * Bundles one raw paging request: the URL, the class to parse into, the mapping step, and the
     * handlers for success and error.
     */
    private static class ApiCommand<R, T> {
        final String url;
        final Type type;
        final Function<R, T> transformer;
        final Consumer<T> onSuccess;
        final Consumer<Throwable> onError;
        final BiConsumer<T, Throwable> onCallback;

        ApiCommand(String url, Type type, Function<R, T> transformer, Consumer<T> onSuccess, Consumer<Throwable> onError) {
            this.url = url;
            this.type = type;
            this.transformer = transformer;
            this.onSuccess = onSuccess;
            this.onError = onError;
            // Adapts the two handlers to the BiConsumer form that subscribe takes.
            this.onCallback = (resp, error) -> {
                if (resp != null) {
                    onSuccess.accept(resp);
                } else if (error != null) {
                    onError.accept(error);
                } else {
                    throw new IllegalStateException("result and error are both null");
                }
            };
        }

        public T transformer(R e) {
            return transformer.apply(e);
        }
    }

    /**
     * type is the class of the raw response, kept so the next page can be parsed and transformed
     * the same way.
     */
    private static class PartialResponse {
        final Type type;
        final List<ViewInfo> data;
        final @Nullable
        String next;

        PartialResponse(Type type, List<ViewInfo> data, @Nullable String next) {
            this.type = type;
            this.data = data;
            this.next = next;
        }
    }

    private static class NextImpl implements Interactor.Next {
        final Object client;
        final String url;
        final Type type;

        NextImpl(Object client, Type type, String url) {
            this.client = client;
            this.url = url;
            this.type = type;
        }

        /**
         * Used for a first page, where the gallery is given by the caller.
         */
        static @Nullable
        NextImpl from(Object client, PartialResponse resp) {
            if (resp.next == null) return null;
            return new NextImpl(client, resp.type, resp.next);
        }

        /**
         * Used for later pages, where the gallery is carried over from this instance.
         */
        @Nullable
        NextImpl from(PartialResponse resp) {
            if (resp.next == null) return null;
            return new NextImpl(client, resp.type, resp.next);
        }
    }

    /**
     * Header delivery goes to the screen; failures are only logged.
     */
    private class OnHeaderImageListener implements RequestListener<ViewInfo> {

        @Override
        public void onRequestSuccess(ViewInfo data) {
            mCallbacks.onHeaderInfo(data);
        }

        @Override
        public void onRequestFailure(RequestException error) {
            Log.w(TAG, "Image loading error", error);
        }
    }

    /**
     * A one-shot task: the latch starts at 2 and is never reset, so each instance serves a single
     * loadShow.
     */
    private static class HeaderImageResolver extends RequestTask<ViewInfo> {

        CountDownLatch mLatch = new CountDownLatch(2);
        @Nullable
        private String mShowImage;
        @Nullable
        private ViewInfo mInfo;

        @Nullable
        @Override
        protected ViewInfo loadDataFromNetwork() throws Exception {
            // Blocks until both tracked requests have counted down. A countDown happens-before
            // await returns, so the fields written by the tracking methods are visible afterwards.
            mLatch.await();
            ViewInfo info = mInfo;
            // The newest full-length asset's ViewInfo wins; otherwise only the show image is
            // returned, which may be null.
            if (info != null) return info;

            ViewInfo view = new ViewInfo();
            view.image = mShowImage;
            return view;
        }

        void trackShowResponse(@Nullable String image) {
            mShowImage = image;
            mLatch.countDown();
        }

        void trackEpisodesResponse(List<ViewInfo> data) {
            // An empty or null list leaves mInfo null, which makes the show image the fallback.
            if (LangUtils.isNotEmpty(data)) {
                mInfo = data.get(0);
            }

            mLatch.countDown();
        }

        /**
         * Counts down for a failed request, so the waiting task is not blocked forever.
         */
        void skipOne() {
            mLatch.countDown();
        }
    }
}
