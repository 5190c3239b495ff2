/*
 * Routes a tap on a segment to one destination: a login prompt, a screen change through the app
 * router, a PbsMediaManager show or asset, the video player, on-demand screens, segment details,
 * the system browser or an in-app web view. handleSegmentClick tries handlers in a fixed priority
 * order, and each returns true once it has started something, which ends the chain. Segment data
 * comes from the App model cache, and screen changes go through the Router held by
 * App.ctx().getNavigation(). Analytics are sent only for browser and in-app web view launches.
 */
package com.calravel.pma.app.navigation;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;

import androidx.annotation.Nullable;

import com.annimon.stream.Objects;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.calravel.App;
import com.calravel.R;
import com.calravel.activity.ProgramDetailsActivity;
import com.calravel.activity.SegmentDetailsActivity;
import com.calravel.activity.VideoPlayerActivity;
import com.calravel.activity.WebActivity;
import com.calravel.commons.lang.LangUtils;
import com.calravel.fragments.BookmarksFragment;
import com.calravel.fragments.EditStationsFragment;
import com.calravel.fragments.LiveFragment;
import com.calravel.fragments.LoginFragment;
import com.calravel.fragments.OnDemandFragment;
import com.calravel.messaging.GoogleServices;
import com.calravel.model.StationLayouts;
import com.calravel.news.NewsFragment;
import com.calravel.pma._refactoring.Dependencies;
import com.calravel.pma.alarm.AlarmFragment;
import com.calravel.pma.feature.helpandsupport.view.HelpAndSupportFragment;
import com.calravel.pma.feature.main.ui.StreamPickerAdapter;
import com.calravel.pma.feature.pbs.mm.data.net.PbsMediaManager;
import com.calravel.pma.feature.pbs.mm.ui.PbsMmAssetLaunchHelper;
import com.calravel.pma.feature.pbs.mm.ui.ShowActivity;
import com.calravel.pra.allegsw.membership.AllegswMembershipLoginActivity;
import com.calravel.pra.metrics.MetricsHelper;
import com.calravel.pra.metrics.google.OpenSectionItemParams;
import com.calravel.pra.search.SearchFragment;
import com.calravel.pra.voicerecording.view.VoiceRecordingFragment;
import com.calravel.rbm.data.ElementOverlay;
import com.calravel.rbm.data.Program;
import com.calravel.rbm.data.Segment;
import com.calravel.rbm.data.Station;
import com.calravel.rbm.data.StationLayout;
import com.calravel.rbm.impl.Converters;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;

public class OnSegmentClickHelper {

    private static final String TAG = "OnSegmentClickHelper";

    /**
     * Entry point for list items that carry only short info. The authentication gate runs before
     * the cache lookup, so a blocked user sees the dialog even when the segment is no longer
     * cached.
     */
    public static void handleSegmentClick(Context context, StationLayout stLayout, Segment.ShortInfo shortInfo) {

        if (checkAuthentication(context, stLayout)) return;

        // A null result means the cached segment is gone; the tap is logged and ignored rather
        // than opening anything.
        Segment cachedSegment = App.ctx().model().getSegment(shortInfo);
        if (cachedSegment == null) {
            Log.e(TAG, "Segment cache is invalidated");
            return;
        }

        handleSegmentClick(context, stLayout, cachedSegment, null);
    }

    /**
     * @param context         context
     * @param stLayout        layout of a screen, which directed to the segment
     * @param segment         segment, which was selected
     * @param stationForAnalytics station reported in analytics events; when {@code null},
     *                        the audio service's current station is used.
     */
    public static void handleSegmentClick(Context context, StationLayout stLayout, Segment segment, @Nullable  Station stationForAnalytics) {

        // Both arguments are evaluated before the call, so the audio service's station is always
        // fetched even when stationForAnalytics is given.
        Station station = Objects.requireNonNullElse(stationForAnalytics, App.getAudioService().getStation());

        // Order matters: a select-navigation overlay on the layout wins over PbsMediaManager,
        // video and every later handler.
        if (performOverwrittenNavigation(context, stLayout, segment)) return;

        if (showPbsMM(context, stLayout, segment)) {
            return;
        }

        if(showVideo(context, stLayout, segment)) return;

        // The header title serves both as the fallback program name and as the program title in
        // analytics.
        final String programTitle = stLayout.getHeaderTitle();

        // fall back to a program named after the layout header
        if (segment.getProgram() == null && (segment.getOnDemandSource() == null || segment.getId() != null)) {
            // A segment with an on-demand source and no id keeps a null program, so
            // handleOnDemandSource sends it to OnDemandFragment; with an id, or with no on-demand
            // source, it gets the header-named program.
            segment.setProgram(new Program(programTitle));
        }

        // Any segment with an on-demand source ends here, so it never reaches regular navigation
        // or the display-method switch.
        if (handleOnDemandSource(context, stLayout, segment)) return;

        if (performRegularNavigation(context, stLayout, segment)) return;

        // A select-display-method overlay on the layout can replace the segment's own display
        // method.
        final Segment.DisplayMethod displayMethod = resolveDisplayMethod(stLayout, segment);
        final String url = segment.getUrl();

        switch (displayMethod) {
            case IN_NEWS_RIVER_LINK:
            case IN_APP_DESCRIPTION:
            case UNSPECIFIED:
                // These three methods all open the segment details screen.
                SegmentDetailsActivity.start(context, segment, stLayout);
                break;
            case IN_BROWSER_LINK:
                // An empty url makes a browser link a no-op: nothing opens and no analytics are
                // sent.
                if (LangUtils.isNotEmpty(url)) {
                    // ACTION_VIEW lets the system choose the app that handles the url.
                    context.startActivity(new Intent().setAction(Intent.ACTION_VIEW).setData(Uri.parse(url)));
                    sendAnalytics(station, programTitle, segment);
                }
                break;
            case IN_APP_LINK:
                String videoUrl = segment.getVideoUrl();
                if (videoUrl != null && videoUrl.equals(url)) {
                    SegmentDetailsActivity.segmentVideoLauncher(segment)
                            .childSecurity(true)
                            .parentType("LiveFragment")
                            .parentName(StationLayouts.getNameForAnalytic(stLayout))
                            .start(context);
                } else if (LangUtils.isNotEmpty(url)) {
                    Intent intent = new Intent(context, WebActivity.class);
                    intent.putExtra("urlKey", Uri.parse(url));
                    intent.putExtra("title", segment.getTitle());
                    // With the player hidden, no audio url is passed, so the web view has nothing
                    // to play.
                    if (segment.isHidePlayer()) {
                        intent.putExtra("showPlayer", false);
                    } else {
                        intent.putExtra("audioUrl", segment.getAudioUrl());
                        intent.putExtra("showPlayer", true);
                    }
                    // Metrics for the web view report it under this fixed screen name.
                    intent.putExtra(MetricsHelper.EXTRA_OVERRIDE_SCREEN_NAME, "Home View");
                    context.startActivity(intent);
                    sendAnalytics(station, programTitle, segment);
                }
                break;
        }
    }

    /**
     * Returns true when the layout requires authentication and the user is not authorized, after
     * showing an information dialog; the caller must then stop.
     */
    private static boolean checkAuthentication(Context context, StationLayout stLayout) {
        boolean isContentsAuthenticated = stLayout.getAuthenticateMode() == StationLayout.AuthenticateMode.displayAuthenticated;
        boolean isUserAuthorized = App.ctx().model().isUserAuthorized();
        if (isContentsAuthenticated && !isUserAuthorized) {
            new AlertDialog.Builder(context)
                    .setMessage(R.string.displayAuthenticatedContentMessage)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            return true;
        }
        return false;
    }

    /**
     * Only the first select-navigation overlay counts, and if one exists this always navigates and
     * returns true. The target comes from the overlay value when forceOverride is set or the
     * segment's navigation is UNKNOWN; otherwise it is the segment's own. Example: forceOverride
     * false and segment navigation NEWS_SCREEN gives NEWS_SCREEN, whatever the overlay says.
     */
    private static boolean performOverwrittenNavigation(Context context, StationLayout stLayout, Segment segment) {
        return Stream.ofNullable(stLayout.getElementOverlays())
                .filter(ElementOverlay::isTypeSelectNavigation)
                .findFirst()
                .executeIfPresent((ol) -> {
                    Segment.Navigation defaultNavigation = segment.getSelectNavigation();
                    navigate(
                            context,
                            ol.forceOverride || defaultNavigation == Segment.Navigation.UNKNOWN ?
                                    new Converters.SegmentNavigationConverter().deserialize(ol.value) : defaultNavigation,
                            stLayout, segment);
                })
                .isPresent();
    }

    /**
     * Navigates with the segment's own destination. UNKNOWN means none is set, so the caller goes
     * on to the display method.
     */
    private static boolean performRegularNavigation(Context context, StationLayout stLayout, Segment segment) {

        Segment.Navigation defaultNavigation = segment.getSelectNavigation();
        if(defaultNavigation == Segment.Navigation.UNKNOWN) {
            return false;
        } else {
            navigate(context, defaultNavigation, stLayout, segment);
            return true;
        }
    }

    /**
     * Nothing is handled unless PbsMediaManager is configured. A show id takes precedence over an
     * asset id when both are present.
     */
    private static boolean showPbsMM(Context context, StationLayout stLayout, Segment segment) {
        if(!PbsMediaManager.isConfigured()) return false;

        String showId = segment.getPbsMmShowId();
        if(LangUtils.isNotEmpty(showId)) {
            ShowActivity.starter(showId).start(context);
            return true;
        }
        String assetId = segment.getPbsMmAssetId();
        if(LangUtils.isNotEmpty(assetId)) {
            PbsMmAssetLaunchHelper.open(context, assetId, new PbsMmAssetLaunchHelper.AnalyticData(StationLayouts.getNameForAnalytic(stLayout), "LiveFragment"));
            return true;
        }

        return false;
    }

    /**
     * Any non-empty video url opens the player, regardless of display method. HTML in the title
     * and description is flattened to text. The description gets a link block appended when
     * linkBlock yields one for the segment url.
     */
    private static boolean showVideo(Context context, StationLayout stLayout, Segment segment) {
        String videoUrl = segment.getVideoUrl();

        if(LangUtils.isEmpty(videoUrl)) return false;

        VideoPlayerActivity.Launcher launcher =
                new VideoPlayerActivity.Launcher()
                    .segment(segment)
                    .imageUrl(segment.getImageUrl())
                    .videoPath(segment.getVideoUrl())
                    .videoTitle(Html.fromHtml(segment.getTitle()).toString())
                    .description(Html.fromHtml(segment.getSegmentDescription() + SegmentDetailsActivity.linkBlock(segment.getUrl()).orElse("")))
                    .videoSubtitle(segment.formatAuthors())
                    .parentType("LiveFragment")
                    .parentName(StationLayouts.getNameForAnalytic(stLayout))
                    .accept(SegmentDetailsActivity.shareInfoBuilder(segment));


        launcher.start(context);
        return true;
    }

    /**
     * Chooses by whether program and id are present. No program and no id opens the on-demand
     * screen. Program without id opens that program. Both present opens the segment. Because the
     * fallback in handleSegmentClick assigns a program whenever the id is set, a null program with
     * an id does not arrive here from that caller.
     */
    private static boolean handleOnDemandSource(Context context, StationLayout stLayout, Segment segment) {
        if (segment.getOnDemandSource() == null)
            return false;

        if (segment.getProgram() == null && segment.getId() == null) {

            App.ctx().getNavigation().getRouter().navigate(OnDemandFragment.class);
        } else if (segment.getProgram() != null && segment.getId() == null) {

            // For a last-episode segment, details open by the program id; otherwise the full
            // program is loaded first.
            if (segment.isRBMOnDemandLastEpisode()) {
                SegmentDetailsActivity.start(context, segment.getProgram().getId().intValue(), stLayout);
            } else {
                startProgramWithPreload(context, segment);
            }
        } else if (segment.getProgram() != null && segment.getId() != null) {

            SegmentDetailsActivity.start(context, segment, stLayout);
        }

        return true;
    }

    /**
     * Maps a navigation destination to a router request.
     */
    private static void navigate(Context context, Segment.Navigation dst, StationLayout stLayout, Segment segment) {
        Router router = App.ctx().getNavigation().getRouter();

        switch (dst) {
            case LIVE_SCREEN:
                router.navigate(LiveFragment.class);
                break;
            case NEWS_SCREEN:
                router.navigate(NewsFragment.class);
                break;
            case ONDEMAND_SCREEN:
                // When the live-selected station is in the on-demand stream picker (index not -1),
                // this goes straight to OnDemandFragment. Otherwise it uses the first on-demand
                // app menu item, falling back to OnDemandFragment when no such item exists.
                final Station station = App.ctx().model().getLiveSelectedStation();
                boolean onDemandSelected =
                        StreamPickerAdapter.getOnDemandInstance().getStationIndexById(station.getId()) != -1;

                NavigationRequest onDemandScreenRequest =
                        NavigationRequest.fragment(OnDemandFragment.class);
                router.navigate(onDemandSelected ? onDemandScreenRequest :
                        searchForFirstOnDemandNavMenuItem(context).map((mi) -> mi.navigationRequest).orElse(onDemandScreenRequest));
                break;
            case BOOKMARKS_SCREEN:
                router.navigate(BookmarksFragment.class);
                break;
            case STATIONS_SCREEN:
                router.navigate(EditStationsFragment.class);
                break;
            case SEARCH_SCREEN:
                router.navigate(SearchFragment.class);
                break;
            case ALARM_SCREEN:
                router.navigate(AlarmFragment.class);
                break;
            // The sleep timer shares the alarm screen.
            case SLEEP_TIMER_SCREEN:
                router.navigate(AlarmFragment.class);
                break;
            case HELP_AND_SUPPORT_SCREEN:
                router.navigate(HelpAndSupportFragment.class);
                break;
            case AUTHORIZED_LOGIN:
                router.navigate(LoginFragment.class);
                break;
            case ALLEGIANCE_AUTHORIZED_LOGIN:
                router.navigate(NavigationRequest.intent(new Intent(context, AllegswMembershipLoginActivity.class)));
                break;
            case VOICE_RECORDING:
                // The voice recording screen gets the layout header as title and the segment title
                // as subtitle. A receiver is added only when the use case yields one for the
                // segment.
                Bundle bundle = new Bundle();
                bundle.putString("title", stLayout.getHeaderTitle());
                bundle.putString("subtitle", segment.getTitle());
                Dependencies.get().useCaseSetReceiverFromSegmentAuthor().execute(segment)
                        .ifPresent(s -> bundle.putString("receiver", s));
                router.navigate(VoiceRecordingFragment.class, bundle);
                break;
            case DONATION:
                router.navigate(NavigationDatasource.createDonationNavigation());
                break;
            case UNKNOWN:
                // UNKNOWN only reports a crash and leaves the screen unchanged.
                GoogleServices.reportCrash(LangUtils.error("Navigation destination is unknown"));
                break;
        }
    }

    /**
     * Returns the first app menu item that NavigationDatasource counts as on-demand, or an empty
     * Optional when there is none.
     */
    private static Optional<MenuItem> searchForFirstOnDemandNavMenuItem(Context context) {
        NavigationDatasource navDbSource = NavigationDatasource.forAppMenu(context);
        return Stream.of(navDbSource.getMenuItems())
                .filter(NavigationDatasource::isItemOnDemand)
                .findFirst();
    }

    /**
     * Takes the first select-display-method overlay, or NO_OVERLAY when the layout has none.
     * ElementOverlay.resolve then receives the segment's own method, a test that flags
     * UNSPECIFIED, and a converter for the overlay's string value.
     */
    private static Segment.DisplayMethod resolveDisplayMethod(StationLayout sl, Segment segment) {
        return Stream.ofNullable(sl.getElementOverlays())
                .filter(ElementOverlay::isTypeSelectDisplayMathod)
                .findFirst()
                .orElse(ElementOverlay.NO_OVERLAY)
                .resolve(segment.getDisplayMethod(), Segment.DisplayMethod.UNSPECIFIED::equals, (s) -> new Converters.DisplayMethodConverter().deserialize(s));
    }

    private static void startProgramWithPreload(final Context context, final Segment segment) {
        // The dialog is created on the calling thread and dismissed by doOnTerminate, which runs
        // on both success and error.
        ProgressDialog progress = ProgressDialog.show(context, null, "Loading program...");

        Single
                .fromCallable(() -> {
                    int programId = segment.getProgram().getId();
                    Program actualProgram = null;

                    Station station = App.ctx().model().getLiveSelectedStation();
                    // It first looks for the program among the live-selected station's individual
                    // on-demand programs, matching by id.
                    actualProgram = Stream.of(App.getStationsService().getIndividualOnDemandPrograms(station.getId(), false))
                            .filter(p -> p.getId() == programId)
                            .findFirst()
                            .orElse(null);

                    if (actualProgram == null) {
                        // If no match is found, the program's segments are fetched from the
                        // stations service, with the current time for both dates.
                        actualProgram = App.getStationsService().getOnDemandProgramSegments(programId, new Date(), new Date());
                    }

                    return actualProgram;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(progress::dismiss)
                .onErrorReturn(e -> {
                    // Any load failure falls back to the segment's own Program object, mutated in
                    // place with the segment title and MONTH grouping, so the details screen still
                    // opens.
                    Program emulatedProgram = segment.getProgram();
                    emulatedProgram.setTitle(segment.getTitle());
                    emulatedProgram.setGroupingStyle(Program.ProgramGroupingStyle.MONTH);
                    return emulatedProgram;
                })
                .subscribe(
                        program -> ProgramDetailsActivity.start(context, program),
                        e -> {
                            // Only reached if the fallback itself throws, since onErrorReturn
                            // turns load errors into a program.
                            Log.wtf(TAG, "loading program");
                        });
    }

    /**
     * Reports the item with the station id as text, the station name, the program title and the
     * segment title; the two trailing fields are always null.
     */
    private static void sendAnalytics(Station station, String programTitle, Segment segment) {
        App.ctx().metrics().analytics().openSectionItem(new OpenSectionItemParams(
                String.valueOf(station.getId()),
                station.getName(),
                programTitle,
                segment.getTitle(),
                null,
                null
        ));
    }

}
