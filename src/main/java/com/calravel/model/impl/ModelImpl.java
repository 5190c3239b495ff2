/*
 * Central model tying together station lookup, favorites, segment feeds, underwriting ads and
 * sign-in checks. Stations come from the in-memory station group of StationService, and the
 * selected station id is kept in SettingsProvider. getLiveStationLayouts filters a station's
 * layouts by sign-in state, device configuration and active underwriting, then sorts them and may
 * insert a favorites placeholder. loadSegmentsImpl fetches a feed, hands every segment to
 * SegmentManager and converts it to a ShortInfo. It then floats selected items to the front when a
 * sort key is set, and mixes in shuffled thumbnail ads. getSegment later resolves a ShortInfo back
 * to the cached segment by internal id.
 */
package com.calravel.model.impl;

import android.content.Context;
import android.content.res.Resources;

import com.annimon.stream.Optional;
import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.Ordering;
import com.calravel.App;
import com.calravel.R;
import com.calravel.commons.android.app.Ctx;
import com.calravel.commons.collect.CollectionUtils;
import com.calravel.commons.func.Function2;
import com.calravel.commons.lang.LangUtils;
import com.calravel.commons.lang.MathUtils;
import com.calravel.component.UnderwritingManager;
import com.calravel.configuration.SettingsProvider;
import com.calravel.model.ChildSecurity;
import com.calravel.model.FavoriteManger;
import com.calravel.model.LiveFeeds;
import com.calravel.model.Model;
import com.calravel.model.StationLayouts;
import com.calravel.model.entity.StationGroup;
import com.calravel.pma.StationService;
import com.calravel.pma.feature.pbs.passport.PbsPassportManager;
import com.calravel.pma.triton.Triton;
import com.calravel.pma.triton.app.TritonImpl;
import com.calravel.pra.allegsw.membership.AllegswLoginIntegration;
import com.calravel.pra.app.cache.CacheRecordDao;
import com.calravel.pra.common.android.Assets;
import com.calravel.pra.migration.Migration;
import com.calravel.pra.migration.app.MigrationModel;
import com.calravel.pra.registration.Registration;
import com.calravel.pra.registration.app.RegistrationModelImpl;
import com.calravel.rbm.RbmApi;
import com.calravel.rbm.api.RbmWebApi;
import com.calravel.rbm.data.Segment;
import com.calravel.rbm.data.SlDisplayStyle;
import com.calravel.rbm.data.Station;
import com.calravel.rbm.data.StationLayout;
import com.calravel.rbm.data.StationLayout.DisplayStyle;
import com.calravel.rbm.data.StationLayout.DisplayStyle.AspectRatio;
import com.calravel.rbm.data.Underwriting;
import com.calravel.rbm.data.VisualAd;
import com.calravel.rbm.data.extra.ExtrasService;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import okhttp3.Credentials;

public class ModelImpl implements Model {

    private static final String TAG = "AppModelImpl";

    /**
     * Context kept from construction and used to read string resources such as the favorites
     * title.
     */
    private final Context mApp;

    /**
     * Filled lazily by getPrimaryStation and reused after that.
     */
    private Station mPrimaryStation;
    private final ChildSecurity mChildSecurity;
    private final RbmApi mRbmApi;
    private final StationService stationService;
    private final RbmWebApi rbmWebApi;
    /**
     * loadSegmentsImpl calls clearCache before each fetch and addToCache for every segment;
     * getSegment reads from it by internal id.
     */
    private final SegmentManager mSegmentManager;

    private final Registration.Model mRegistration;
    /**
     * Present only when the triton_addLiveStreamUniqueId resource is true; see
     * resolveTritonConfiguration.
     */
    private final Optional<Triton> triton;
    private final PbsPassportManager pbsPassportManager;

    public ModelImpl(final Context app,
                     StationService stationService,
                     RbmWebApi rbmWebApi,
                     RbmApi rbmApi,
                     RegistrationModelImpl registrationModel,
                     CacheRecordDao cacheDao,
                     PbsPassportManager pbsPassportManager) {
        mApp = app;
        this.stationService = stationService;
        this.rbmWebApi = rbmWebApi;
        mChildSecurity = new ChildSecurity(app);
        mSegmentManager = new SegmentManager(cacheDao);

        mRbmApi = rbmApi;
        mRegistration = registrationModel;
        // Built once here, so the Triton resource flags are read only at construction.
        this.triton = resolveTritonConfiguration(app);
        this.pbsPassportManager = pbsPassportManager;
    }

    @Override
    public RbmApi getRbmApi() {
        return mRbmApi;
    }

    @Override
    public RbmWebApi rbmWebApi() {
        return rbmWebApi;
    }

    @Override
    public List<Station> getStations() {
        return stationService.getStationGroupFromMem().getStations();
    }

    @Override
    public Station getLiveSelectedStation() {
        // Resolves the saved id through getStation with no fallback if the id is not in the group.
        return getStation(SettingsProvider.getInstance().getSelectedStationId());
    }

    @Override
    public void setLiveSelectedStation(Station station) {
        SettingsProvider.getInstance().setSelectedStationId(station.getId());
    }

    @Override
    public int getLiveSelectedStationIndex() {
        int stationId = SettingsProvider.getInstance().getSelectedStationId();
        // Returns the position in the in-memory station group of the id stored in settings.
        return stationService.getStationGroupFromMem().getIndexById(stationId);
    }

    @Override
    public Station getPrimaryStation() throws LangUtils.ApplicationErrorException {
        // Cached after the first successful lookup; a failed lookup leaves the field null, so the
        // next call tries again.
        if (mPrimaryStation != null) {
            return mPrimaryStation;
        }

        // orElseThrow fails before any lookup when no station group id is available.
        mPrimaryStation = getStation(StationService.getStationGroupId().orElseThrow());
        if (mPrimaryStation == null) {
            throw LangUtils.error("Can't find primary station");
        }
        return mPrimaryStation;
    }

    @Override
    public Station getStation(int id) {
        return getStationGroup().getById(id);
    }

    @Override
    public StationGroup getStationGroup() {
        return stationService.getStationGroupFromMem();
    }

    /*
    * Returns list of layouts selected for current device configuration
    */
    @Override
    public List<StationLayout> getLiveStationLayouts(final Station station) {
        final App app = App.ctx();

        // Order matters. Layouts are first filtered by sign-in state and device configuration.
        // Underwriting layouts without an active underwriting are dropped next, and the rest are
        // sorted by their natural order. The favorites placeholder is inserted only after sorting,
        // so its stored position counts against the final sorted list.
        List<StationLayout> layouts = filterAuthorized(station.getStationLayouts());
        layouts = StationLayouts.selectForConfiguration(layouts, app);
        layouts = removeEmptyUnderwritings(station, layouts);

        Collections.sort(layouts);
        final List<StationLayout> results = insertFavorites(station, layouts);
        return results;
    }

    @Override
    public boolean hasAuthenticatedContent() {
        List<Station> stations = getStations();
        // Returns true as soon as any station has authenticated live content, and false for an
        // empty station list.
        for (Station station : stations) {
            if (station.hasAuthenticatedLiveContent())
                return true;
        }
        return false;
    }

    @Override
    public List<Segment.ShortInfo> loadSegments(Station station, StationLayout layout) {
        // Short descriptions are kept only for news-river layouts.
        return loadSegmentsImpl(station, layout.getFeedUrl(), layout, layout.isNewsRivers());
    }

    @Override
    public List<Segment.ShortInfo> loadSegments(String uri) {
        // A bare URL has no station or layout: no parent info, no authorization header, no
        // selection sorting and no ads, and short descriptions are always kept.
        return loadSegmentsImpl(null, uri, null, true);
    }

    @Override
    public Segment getSegment(Segment.ShortInfo segmentInfo) {
        if (segmentInfo.internalId == 0L) {
            //no cached segment: image is taken from the info and target url
            //is transferred through the getSummary field
            Segment segment = new Segment();
            segment.setImageUrl(segmentInfo.getImageUrl());
            segment.setTitle("");
            segment.setDisplayMethod(Segment.DisplayMethod.IN_BROWSER_LINK);
            segment.setUrl(segmentInfo.getSummary());
            return segment;
        }

        // Otherwise the segment comes from the SegmentManager cache that loadSegmentsImpl fills.
        return mSegmentManager.getSegmentByInternalId(segmentInfo.internalId);
    }

    @Override
    public ChildSecurity getChildSecurity() {
        return mChildSecurity;
    }

    @Override
    public FavoriteManger getFavoriteManger(Station station) {
        // Returns a new manager on each call; all its state lives in preferences keyed by station
        // id, so instances for the same station use the same keys.
        return new FavoriteManagerImpl(station);
    }

    @Override
    public Optional<Triton> getTriton() {
        return triton;
    }

    @Override
    public Underwriting getUnderwriting(Station station, StationLayout layout) {
        // An id of 0 selects the station's next banner underwriting; any other id asks for that
        // specific active underwriting.
        int configUnderwritingId = LangUtils.intValue(layout.getUnderwritingId());
        if (configUnderwritingId == 0) {
            return UnderwritingManager.getNextBannerUnderwriting(station);
        }
        return UnderwritingManager.getActiveUnderwritingById(station, configUnderwritingId);
    }

    @Override
    public Registration.Model registration() {
        return mRegistration;
    }

    @Override
    public Migration.Model migration() {
        // Returns a fresh MigrationModel on every call.
        return new MigrationModel();
    }

    @Override
    public boolean isRbmUserAuthorized() {
        // RBM authorization requires both a stored login and a stored password to be non-empty.
        return LangUtils.isNotEmpty(App.getSettings().getUserLogin()) &&
                LangUtils.isNotEmpty(App.getSettings().getUserPassword());
    }

    @Override
    public boolean isUserAuthorized() {
        // Any one of the three sign-in sources is enough.
        return isRbmUserAuthorized() ||
                AllegswLoginIntegration.isAuthorized() ||
                pbsPassportManager.isUserAuthorized();
    }

    private List<Segment.ShortInfo> loadSegmentsImpl(Station station, String segmentListUrl, StationLayout layout, boolean loadShortDescription) {
        final boolean isDisplayAuthenticatedEnabled = Ctx.resBool(R.bool.displayAuthenticatedContent);
        final String configAccount = Ctx.str(R.string.displayAuthenticatedContentAccount);
        final String configPassword = Ctx.str(R.string.displayAuthenticatedContentPassword);
        final boolean isAuthenticationDataDefined = isDisplayAuthenticatedEnabled &&
                LangUtils.isNotEmpty(configPassword) && LangUtils.isNotEmpty(configAccount);

        // Without a layout, as for a bare URL, the feed is treated as not display-authenticated.
        final boolean isStationAuthenticated = layout != null && layout.getAuthenticateMode() == StationLayout.AuthenticateMode.displayAuthenticated;
        final boolean isUserAuthorized = isUserAuthorized();

        // The basic credentials from resources are sent only when four things hold: the layout is
        // display-authenticated, the user is signed in through no source, the
        // displayAuthenticatedContent flag is on, and both the account and password resources are
        // non-empty. Otherwise the header stays null.
        final String authorization = isStationAuthenticated && !isUserAuthorized
                && isAuthenticationDataDefined
                ? Credentials.basic(configAccount, configPassword) : null;

        try {
            final Function<Segment, Segment.ShortInfo> f = new Segment2Info(layout, loadShortDescription);
            // A null layout gives no sort key and a selection limit of 0.
            final String sortKey = layout == null ? null : layout.getSelection();
            final int sortLimit = layout == null ? 0 : layout.getSelectionQuantity();

            // The cache is cleared before the fetch and refilled per segment in the callback
            // below.
            mSegmentManager.clearCache();

            // The callback fills this list in feed order. When a sort key is set, a stable sort
            // then moves selected items ahead while keeping feed order inside each group; for
            // example, [a, B*, c, D*] becomes [B*, D*, a, c].
            final List<Segment.ShortInfo> result = new ArrayList<>(20);
            final URL url = new URL(segmentListUrl);
            // For each parsed segment, the callback links it to its station when one is given,
            // caches it under the list URL and appends its ShortInfo.
            LiveFeeds.fetchNews(url, sortKey, sortLimit, null, authorization, segment -> {
                if (station != null) ExtrasService.setupParentInfo(station, segment);
                // cache url per segment and return cache on detail screen
                mSegmentManager.addToCache(segmentListUrl, segment);

                result.add(f.apply(segment));
            });
          
            //sort by selection
            if (LangUtils.isNotEmpty(sortKey))
                Collections.sort(result, (lhs, rhs) -> rhs.selected == lhs.selected ? 0 : (rhs.selected ? 1 : -1));

            // Ads are mixed in after the selection sort, so ad positions apply to the final order.
            if (layout != null)
                handleAdsIntermixing(station, result, layout);

            return result;

        } catch (MalformedURLException e) {
            // A malformed feed URL yields an empty list after printing the stack trace.
            e.printStackTrace();
            return Collections.emptyList();
        }
    }

    private List<StationLayout> insertFavorites(Station station, List<StationLayout> layouts) {
        // The capacity leaves room for the one placeholder that may be added.
        final ArrayList<StationLayout> results = new ArrayList<>(layouts.size() + 1);
        results.addAll(layouts);
        FavoriteManger fMger = getFavoriteManger(station);
        if (fMger.isEnabled()) {
            // The stored position is clamped to 0..size; for example, position 9 with 5 layouts
            // appends at index 5, and -2 inserts at index 0.
            int insertIdx = MathUtils.clamp(fMger.getLayoutPosition(), 0, results.size());
            String title = mApp.getString(R.string.favorites_holder_title);
            results.add(insertIdx, createStationLayoutFavorites(title));
        }

        return results;
    }


    private List<StationLayout> filterAuthorized(List<StationLayout> layouts) {
        final boolean userUnauthorized = !isUserAuthorized();
        // When this flag is on, display-authenticated layouts stay visible to signed-out users.
        final boolean alwaysDisplayAuthenticated = Ctx.resBool(R.bool.displayAuthenticatedContent);

        // Works on a copy, so iterator.remove does not touch the station's own list.
        layouts = new ArrayList<>(layouts);
        for (Iterator<StationLayout> iterator = layouts.iterator(); iterator.hasNext(); ) {
            final StationLayout layout = iterator.next();
            final boolean showAuthenticatedOnly = layout.getAuthenticateMode() == StationLayout.AuthenticateMode.displayAuthenticated;
            final boolean showUnAuthenticatedOnly = layout.getAuthenticateMode() == StationLayout.AuthenticateMode.displayUnAuthenticated;

            // A display-authenticated layout is removed for a signed-out user unless the flag is
            // on, and a display-unauthenticated layout is removed for a signed-in user.
            if ((showAuthenticatedOnly &&
                    (userUnauthorized && (!alwaysDisplayAuthenticated))) ||
                    (showUnAuthenticatedOnly && !userUnauthorized)) {
                iterator.remove();
                continue;
            }

            // Layouts that survive the sign-in checks are still removed if their layout type is
            // not valid.
            if (!StationLayout.isValidLayoutType(layout.getLayoutType())) {
                iterator.remove();
            }
        }
        return layouts;
    }

    private List<StationLayout> removeEmptyUnderwritings(Station station, List<StationLayout> layout) {
        layout = new ArrayList<>(layout);
        for (Iterator<StationLayout> i = layout.iterator(); i.hasNext(); ) {
            StationLayout sl = i.next();
            // Only Underwriting layouts are checked; one is removed when getUnderwriting returns
            // null or an inactive underwriting.
            if ("Underwriting".equals(sl.getLayoutType())) {
                Underwriting underwriting = getUnderwriting(station, sl);
                boolean remove = !(underwriting != null && underwriting.isActive());
                if (remove) {
                    i.remove();
                }
            }
        }
        return layout;
    }

    private static StationLayout createStationLayoutFavorites(String title) {
        final StationLayout layout = new StationLayout();
        // The placeholder has type Favorite, a med4x3 display style and the localized favorites
        // title.
        layout.setLayoutType("Favorite");
        layout.setDisplayStyle(new SlDisplayStyle("med4x3"));
        layout.setHeaderTitle(title);

        return layout;
    }

    private static void handleAdsIntermixing(final Station station, List<Segment.ShortInfo> segments, final StationLayout layout) {
        final int adFrequency = LangUtils.intValue(layout.getUnderwritingAdFrequency());
        final int adInitial = LangUtils.intValue(layout.getUnderwritingAdInitial());

        // An adInitial of 0 turns off ad mixing for the layout, whatever the frequency.
        if (adInitial == 0) {
            return;
        }

        List<VisualAd> thumbnails = getVisualAds(station, layout);

        LinkedList<Segment.ShortInfo> ads = transformToSegments(thumbnails);
        // Shuffling makes the ad order vary between loads.
        Collections.shuffle(ads); //randomly
        // mixToList returns nothing, so the ads are placed into the caller's segments list itself,
        // using adInitial and adFrequency.
        CollectionUtils.mixToList(segments, ads, adInitial, adFrequency);
    }

    private Optional<Triton> resolveTritonConfiguration(Context app) {
        Resources resources = app.getResources();

        Triton.Configuration configuration = new Triton.Configuration();
        configuration.addLiveStreamUniqueId = resources.getBoolean(R.bool.triton_addLiveStreamUniqueId);
        configuration.displayFullScreenCompanion = resources.getBoolean(R.bool.triton_displayFullScreenCompanion);
        configuration.bannerFormats = resources.getString(R.string.triton_bannerFormats);
        // The ad HTML template is read from assets each time this supplier is called, not at
        // construction.
        configuration.adHtmlPage = () -> Assets.read(App.ctx(), "triton/adTemplate.html");

        // Triton is created only when addLiveStreamUniqueId is true; the other flags only shape
        // the configuration handed to it.
        return configuration.addLiveStreamUniqueId ? Optional.of(new TritonImpl(app, configuration)) : Optional.empty();
    }

    private static LinkedList<Segment.ShortInfo> transformToSegments(List<VisualAd> thumbnails) {
        // Collections2.transform returns a view; copying it into a LinkedList makes a real list
        // that can be shuffled.
        return new LinkedList<>(Collections2.transform(thumbnails, VisualAd::toSegmentShortInfo));
    }

    private static List<VisualAd> getVisualAds(Station station, StationLayout layout) {
        List<VisualAd> result = new ArrayList<>();

        int configUnderwritingId = LangUtils.intValue(layout.getUnderwritingId());
        // A positive underwriting id limits ads to that underwriting, or to none if it is not
        // found. Otherwise thumbnails from every underwriting of the station are gathered.
        final boolean isUnderwritingIdDefined = configUnderwritingId > 0;
        if (isUnderwritingIdDefined) {
            Underwriting underwriting = station.findUnderwritingById(configUnderwritingId);
            if (underwriting != null) {
                result.addAll(getVisualAds(layout, underwriting));
            }
          
        } else {
            for (Underwriting underwriting : station.getUnderwritings()) {
                result.addAll(getVisualAds(layout, underwriting));
            }
        }

        return result;
    }

    private static Collection<VisualAd> getVisualAds(StationLayout layout, Underwriting underwriting) {
        // Among RSSThumbnail ads, this keeps those whose ratio is closest to the layout's aspect
        // ratio, then those nearest a target width for that ratio.
        final DisplayStyle ds = DisplayStyle.parse(layout.getDisplayStyle().getValue());
        final AspectRatio aspectRatio = ds.aspectRatio;

        final List<VisualAd> visualAds = underwriting.findVisualAdsByStyle("RSSThumbnail");
        Collection<VisualAd> closest = aspectRatio.closestTo(visualAds, new VisualAd2RatioFunction());
        final int oWidth;
        // The target widths are 600 for RECT, 533 for 16x9, 400 for 4x3 and 300 otherwise. For
        // 4x3, ads 390 and 420 wide score 10 and 20, so 390 is nearer.
        switch (aspectRatio) {
            case RECT:
                oWidth = 600;
                break;
            case RATIO_16x9:
                oWidth = 533;
                break;
            case RATIO_4x3:
                oWidth = 400;
                break;
            default:
                oWidth = 300;
        }
        return CollectionUtils.findClosest(oWidth, closest, new VisualAdWidthDiff(), Ordering.natural());
    }

    /**
     * Scores an ad by the absolute difference between a target width and the ad's width.
     */
    static class VisualAdWidthDiff implements Function2<Integer, VisualAd, Integer> {
        @Override
        public Integer apply(Integer obj, VisualAd arg) {
            return Math.abs(obj - arg.getWidth());
        }
    }

    /**
     * Maps an ad to its width-to-height ratio for comparison with the layout's aspect ratio.
     */
    static class VisualAd2RatioFunction implements com.google.common.base.Function<VisualAd, Float> {
        @Override
        public Float apply(VisualAd arg) {
            return AspectRatio.ratio(arg.getWidth(), arg.getHeight());
        }
    }

    /**
     * Converts a full Segment to the ShortInfo list item, resolving the thumbnail URL through the
     * layout when one is present.
     */
    private static class Segment2Info implements com.google.common.base.Function<Segment, Segment.ShortInfo> {
        private final StationLayout mStationLayout;
        private final boolean mUseShortDescription;

        Segment2Info(StationLayout layout, boolean useShortDescription) {
            mStationLayout = layout;
            mUseShortDescription = useShortDescription;
        }

        @Override
        public Segment.ShortInfo apply(Segment seg) {
            String imageUrl = seg.getImageUrl();
            // Without a layout, the feed's image URL is used unchanged.
            imageUrl = mStationLayout != null ? StationLayouts.resolveThumbnailUrl(mStationLayout, imageUrl) : imageUrl;

            // The short description is included only when requested; otherwise it is null.
            return new Segment.ShortInfo(
                    seg.getInternalId(),
                    seg.getTitle(),
                    imageUrl,
                    seg.hasAudio(),
                    seg.hasVideo(),
                    seg.getCategory(),
                    seg.isSelected(),
                    mUseShortDescription ? seg.getShortDescription() : null,
                    seg.getStartDate(),
                    seg.getEndDate());
        }
    }
}
