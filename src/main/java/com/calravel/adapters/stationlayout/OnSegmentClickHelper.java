/*
 * Routes a tap on a segment in a station layout to a screen, player, browser or menu tab. The
 * checks run in a fixed order and the first match ends handling: the subscriber gate, a navigation
 * overlay on the layout, the PBS Media Manager show or asset, and then the segment's content kind.
 * That kind is COVE video, YouTube, on-demand, its own navigation, its display method, an
 * automatic video, or the details screen as the fallback. Before routing, the segment's program is
 * retitled from the layout header. Menu navigation works only when the context is a MainActivity.
 */
package com.calravel.adapters.stationlayout;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;

import com.solvevia.android.app.RequestException;
import com.solvevia.android.app.RequestListener;
import com.solvevia.android.app.RequestTask;
import com.solvevia.lang.LangUtils;
import com.annimon.stream.Stream;
import com.calravel.App;
import com.calravel.R;
import com.calravel.activity.MainActivity;
import com.calravel.activity.ProgramDetailsActivity;
import com.calravel.activity.SegmentDetailsActivity;
import com.calravel.activity.WebActivity;
import com.calravel.activity.YoutubeVideoActivity;
import com.calravel.app.BaseIntentBuilder;
import com.calravel.configuration.SettingsProvider;
import com.calravel.dao.DAOException;
import com.calravel.fragments.AlarmFragment;
import com.calravel.fragments.BookmarksFragment;
import com.calravel.fragments.EditStationsFragment;
import com.calravel.fragments.HelpAndSupportFragment;
import com.calravel.fragments.LiveFragment;
import com.calravel.fragments.LoginFragment;
import com.calravel.fragments.OnDemandFragment;
import com.calravel.fragments.SearchFragment;
import com.calravel.memberBenefits.MemberBenefitsFragment;
import com.calravel.messaging.GoogleServices;
import com.calravel.model.rbm.data.ElementOverlay;
import com.calravel.model.rbm.data.Program;
import com.calravel.model.rbm.data.Segment;
import com.calravel.model.rbm.data.Station;
import com.calravel.model.rbm.data.StationLayout;
import com.calravel.model.rbm.data.StationLayouts;
import com.calravel.news.NewsFragment;
import com.calravel.pra.allegsw.membership.AllegswMembershipLoginActivity;
import com.calravel.pra.metrics.MetricsHelper;
import com.calravel.pra.metrics.google.OpenSectionItemParams;
import com.calravel.pra.pbs.mm.domain.service.PbsMediaManager;
import com.calravel.pra.pbs.mm.ui.asset.PbsMmAssetLaunchHelper;
import com.calravel.pra.pbs.mm.ui.show.ShowActivity;
import com.calravel.pra.voicerecording.view.VoiceRecordingFragment;
import com.calravel.service.StationsCacheService;

import java.util.Date;
import java.util.List;

public class OnSegmentClickHelper {

    private static final String TAG = "OnSegmentClickHelper";

    public static void handleSegmentClick(final Context context,
                                          final StationLayout layout,
                                          final Segment.ShortInfo shortSegmentInfo) {

        // A layout in displayAuthenticated mode is for subscribers only. Unauthorized users get an
        // alert, and the method returns before the segment is looked up.
        boolean isSegmentForSubscribers = (layout.getAuthenticateMode() ==
                StationLayout.AuthenticateMode.displayAuthenticated)
                ? true : false;

        boolean isAuthorized = App.ctx().model().isUserAuthorized();
        boolean isUserNotSubscribed = !isAuthorized;

        if (isSegmentForSubscribers && isUserNotSubscribed) {
            new AlertDialog.Builder(context)
                        .setMessage(R.string.displayAuthenticatedContentMessage)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            return;
        }

        Segment segment = App.ctx().model().getSegment(shortSegmentInfo);
        // The current station is read only for the analytics parameters built further down.
        Station station = App.getAudioService().getStation();

        // A navigation overlay on the layout takes precedence over every later branch, including
        // the PBS handling.
        if (performOverwrittenNavigation(context, layout, segment)) {
            return;
        }

        String layoutTitle = layout.getHeaderTitle();

        // A segment with no program gets a new Program titled with the layout header, unless it is
        // on-demand without an id. An existing program is renamed instead. Because of this step,
        // an on-demand segment that has an id always has a program later on.
        if (segment.getProgram() == null && (segment.getOnDemandSource() == null || segment.getId() != null)) {
            segment.setProgram(new Program(layoutTitle));
        } else if (segment.getProgram() != null) {
            segment.getProgram().setTitle(layoutTitle);
        }

        // A show id wins over an asset id, and either one ends handling. Neither is checked unless
        // the PBS Media Manager is configured.
        if (PbsMediaManager.isConfigured()) {
            String showId = segment.getPbsMmShowId();
            if (LangUtils.isNotEmpty(showId)) {
                ShowActivity.starter(showId)
                        .start(context);
                return;
            }

            String assetId = segment.getPbsMmAssetId();
            if (LangUtils.isNotEmpty(assetId)) {
                PbsMmAssetLaunchHelper.open(context, assetId, new PbsMmAssetLaunchHelper.AnalyticData(
                        StationLayouts.getNameForAnalytic(layout),
                        LiveFragment.class.getSimpleName()));
                return;
            }
        }

        // The resolved method is used only in the last branch below, which handles segments with
        // no COVE, YouTube or on-demand source.
        Segment.DisplayMethod displayMethod = resolveDisplayMethod(layout, segment);

        String pbsCoveContentId = segment.getVideoId();
        if (layout.isPBSCoveContent() && pbsCoveContentId != null) {
            // PBS COVE CONTENT
            if (context.getResources().getBoolean(R.bool.showVideoOverlayForCOVE)) {
                SegmentDetailsActivity.start(context, segment, layout);
            }
        } else if (segment.isYoutube() && segment.getVideoUrl() != null) {
            // The native player or the details screen needs a non-empty developer key and
            // available Google APIs. Otherwise the video URL goes to any app that handles
            // ACTION_VIEW. The analytics event is sent on all three paths, tagged "video".
            if (LangUtils.isNotEmpty(context.getString(R.string.youtubeDeveloperKey)) && GoogleServices.isApiAvailable()) {
                if (context.getResources().getBoolean(R.bool.startVideosAutomatically)) {
                    YoutubeVideoActivity.start(context, segment.getYoutubeId(), segment.getTitle());
                } else {
                    SegmentDetailsActivity.start(context, segment, layout);
                }
            } else {
                // Google API isn't available, or API Key is empty
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(segment.getVideoUrl()));
                context.startActivity(intent);
            }

            App.ctx().metrics().analytics().openSectionItem(
                    new OpenSectionItemParams(String.valueOf(station.getId()),
                            station.getName(), StationLayouts.getNameForAnalytic(layout),
                            segment.getTitle(), null, "video"));
        } else if (segment.getOnDemandSource() != null) {
            // Three on-demand cases. No program and no id switches to the OnDemand tab, which
            // requires a MainActivity context. A program without an id opens the last episode by
            // program id or preloads the program. A program with an id opens details. The step
            // above rules out an id without a program.
            if (segment.getProgram() == null && segment.getId() == null) {
                ((MainActivity)context).switchMenuFragment(OnDemandFragment.class.getName());
            } else if (segment.getProgram() != null && segment.getId() == null) {
                if (segment.isRBMOnDemandLastEpisode()) {
                    SegmentDetailsActivity.start(context, segment.getProgram().getId().intValue(), layout);
                } else {
                    startProgramWithPreload(context, segment);
                }
            } else if (segment.getProgram() != null && segment.getId() != null) {
                SegmentDetailsActivity.start(context, segment, layout);
            }
        } else {
            // The segment's own navigation target comes first. An explicit display method is next.
            // After that, a non-YouTube video starts automatically if the resource flag allows it.
            // Every other case opens details.
            String selectNavigation = segment.getSelectNavigation();
            if (selectNavigation != null) {
                navigate(context, selectNavigation, segment);
            } else if (displayMethod != Segment.DisplayMethod.UNSPECIFIED) {
                String url = segment.getUrl();

                switch (displayMethod) {
                    case IN_BROWSER_LINK:
                        // An empty or null URL makes the tap do nothing.
                        if (LangUtils.isNotEmpty(url)) {
                            Intent intent = new Intent()
                                    .setAction(Intent.ACTION_VIEW)
                                    .setData(Uri.parse(url));
                            context.startActivity(intent);
                        }
                        break;
                    case IN_APP_LINK:
                        // When the link is the segment's own video URL, it plays in the video
                        // launcher with child security on. A null URL that doesn't match the video
                        // opens nothing.
                        if (segment.getVideoUrl() != null && segment.getVideoUrl().equals(url)) {
                            SegmentDetailsActivity.segmentVideoLauncher(segment)
                                    .childSecurity(true)
                                    .parentType(LiveFragment.class.getSimpleName())
                                    .parentName(StationLayouts.getNameForAnalytic(layout))
                                    .start(context);
                        } else if (url != null) {
                            Intent intent = new Intent(context, WebActivity.class);
                            intent.putExtra("urlKey", Uri.parse(url));
                            intent.putExtra("title", segment.getTitle());

                            if (segment.isHidePlayer()) {
                                intent.putExtra("audioUrl", segment.getAudioUrl());
                                intent.putExtra("showPlayer", true);
                            } else {
                                intent.putExtra("showPlayer", false);
                            }

                            // Overrides the screen name that metrics record for the web screen.
                            intent.putExtra(MetricsHelper.EXTRA_OVERRIDE_SCREEN_NAME, "Home View");

                            context.startActivity(intent);

                            // This event uses the raw layout header title, while the other events
                            // use StationLayouts.getNameForAnalytic.
                            App.ctx()
                                    .metrics()
                                    .analytics()
                                    .openSectionItem(new OpenSectionItemParams(String.valueOf(station.getId()),
                                            station.getName(), layoutTitle, segment.getTitle(), null, null));
                        }
                        break;

                    case IN_NEWS_RIVER_LINK:
                        SegmentDetailsActivity.start(context, segment, layout);
                        break;

                    default:
                    SegmentDetailsActivity.start(context, segment, layout);
                    break;
                }
            } else if (context.getResources().getBoolean(R.bool.startVideosAutomatically) &&
                    segment.getVideoUrl() != null && !segment.isYoutube()) {
                SegmentDetailsActivity.segmentVideoLauncher(segment)
                        .parentType(LiveFragment.class.getSimpleName())
                        .parentName(StationLayouts.getNameForAnalytic(layout))
                        .start(context);
            } else {
                SegmentDetailsActivity.start(context, segment, layout);
            }
        }
    }

    /**
     * Takes the first overlay of the select-navigation type. Its value is used if forceOverride is
     * set or the segment has no navigation of its own; otherwise the segment's value is used. For
     * example, overlay "News" without forceOverride and segment "Search" navigates to Search. It
     * returns true whenever such an overlay exists, even if navigate ends up doing nothing. A null
     * overlay list gives an empty stream and returns false.
     */
    private static boolean performOverwrittenNavigation(Context context, StationLayout layout, Segment segment) {
        return Stream.ofNullable(layout.getElementOverlays())
                .filter(ElementOverlay::isTypeSelectNavigation)
                .findFirst()
                .executeIfPresent(eo ->
                        navigate(context, eo.forceOverride || segment.getSelectNavigation() == null
                                ? eo.value : segment.getSelectNavigation(), segment))
                .isPresent();
    }

    private static void navigate(Context context, String navigateTo, Segment segment) {
        // Every target, including the Allegiance login activity, needs a MainActivity. Any other
        // context only logs a warning.
        if (!(context instanceof MainActivity)) {
            Log.w(TAG, "Can navigate only from MainActivity");
            return;
        }

        MainActivity mainActivity = ((MainActivity) context);

        // Targets match case-insensitively, and an unknown string is ignored silently. "Alarm" and
        // "SleepTimer" open the same fragment, and "Stations" opens station editing.
        if ("Live".equalsIgnoreCase(navigateTo)) {
            mainActivity.switchMenuFragment(LiveFragment.class.getName());
        } else if ("News".equalsIgnoreCase(navigateTo)) {
                mainActivity.switchMenuFragment(NewsFragment.class.getName());
        } else if ("OnDemand".equalsIgnoreCase(navigateTo)) {
                mainActivity.switchMenuFragment(OnDemandFragment.class.getName());
        } else if ("MemberBenefits".equalsIgnoreCase(navigateTo)) {
                mainActivity.switchMenuFragment(MemberBenefitsFragment.class.getName());
        } else if ("Bookmark".equalsIgnoreCase(navigateTo)) {
                mainActivity.switchMenuFragment(BookmarksFragment.class.getName());
        } else if ("Search".equalsIgnoreCase(navigateTo)) {
                mainActivity.switchMenuFragment(SearchFragment.class.getName());
        } else if ("Stations".equalsIgnoreCase(navigateTo)) {
            mainActivity.switchMenuFragment(EditStationsFragment.class.getName());
        } else if ("Alarm".equalsIgnoreCase(navigateTo)) {
            mainActivity.switchMenuFragment(AlarmFragment.class.getName());
        } else if ("SleepTimer".equalsIgnoreCase(navigateTo)) {
            mainActivity.switchMenuFragment(AlarmFragment.class.getName());
        } else if ("HelpAndSupport".equalsIgnoreCase(navigateTo)) {
                mainActivity.switchMenuFragment(HelpAndSupportFragment.class.getName());
        } else if ("AuthorizedLogin".equalsIgnoreCase(navigateTo)) {
                mainActivity.switchMenuFragment(LoginFragment.class.getName());
        } else if ("AllegianceAuthorizedLogin".equalsIgnoreCase(navigateTo)) {
            BaseIntentBuilder.on(AllegswMembershipLoginActivity.class)
                    .start(context);
        } else if ("VoiceRecording".equalsIgnoreCase(navigateTo)) {
                    // The voice recording screen receives the segment title under the "title" key.
                    Bundle params = new Bundle();
                    params.putString("title", segment.getTitle());
                    mainActivity.switchMenuFragment(VoiceRecordingFragment.class.getName(), params);
        }
    }

    private static Segment.DisplayMethod resolveDisplayMethod(StationLayout layout, Segment segment) {
        // The first display-method overlay is used, or NO_OVERLAY when there is none, so resolve
        // can always be called without a null check. The segment's own method and a
        // case-insensitive parser for the overlay text go to resolve.
        ElementOverlay displayMethodOverlay = Stream.ofNullable(layout.getElementOverlays())
                .filter(ElementOverlay::isTypeSelectDisplayMathod)
                .findFirst()
                .orElse(ElementOverlay.NO_OVERLAY);

        return displayMethodOverlay.resolve(
                segment.getDisplayMethod(),
                Segment.DisplayMethod::fromStringIgnoreCase);
    }

    private static void startProgramWithPreload(final Context context, final Segment segment) {
        // The progress dialog is shown before the task starts and is dismissed in both listener
        // callbacks.
        final Dialog dialog = ProgressDialog.show(context, null, "Loading program...");
        new RequestTask<Program>() {
            @Nullable
            @Override
            protected Program loadDataFromNetwork() throws Exception {
                // First searches the station's individual on-demand programs, matching by int id.
                // If nothing matches, it fetches the program's segments from the cache service,
                // with both date bounds set to the current time.
                int programId = segment.getProgram().getId();
                List<Program> programs = preloadPrograms();
                Program preloadedProgram = findProgramById(programs, programId);
                return preloadedProgram != null ? preloadedProgram : loadProgram(programId);
            }

            private Program loadProgram(int programId) throws DAOException {
                return StationsCacheService.getInstance(SettingsProvider.getInstance().getCredentialsProvider())
                        .getOnDemandProgramSegments(programId, new Date(), new Date());
            }

            private List<Program> preloadPrograms() throws DAOException {
                return App.getStationsService().getIndividualOnDemandPrograms(App.ctx().model().getLiveSelectedStation().getId(), false);
            }

            @Nullable
            private Program findProgramById(List<Program> programs, int id) {
                for (Program program : programs) {
                    if (program.getId().intValue() == id) return program;
                }
                return null;
            }
        }.execute(new RequestListener<Program>() {
            @Override
            public void onRequestFailure(RequestException ex) {
                dialog.dismiss();

                // On failure, the segment's own program is opened, retitled with the segment title
                // and grouped by month.
                Program program = segment.getProgram();
                program.setTitle(segment.getTitle());
                program.setGroupingStyle(Program.ProgramGroupingStyle.MONTH);
                ProgramDetailsActivity.start(context, program);
            }

            @Override
            public void onRequestSuccess(Program program) {
                dialog.dismiss();

                ProgramDetailsActivity.start(context, program);
            }
        });
    }

    /**
     * Returns true only if at least one activity matches the intent. A null result from the
     * package manager or an empty list gives false.
     */
    static boolean canResolveIntent(Context context, Intent intent) {
        List<ResolveInfo> availableActivities = context.getPackageManager()
                .queryIntentActivities(intent, 0);

        return availableActivities != null && !availableActivities.isEmpty();
    }
}
