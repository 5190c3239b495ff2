/*
 * Maps resumed activities and fragments to analytics screen names and reports them through the
 * app's metrics object. setupDefaultMetricScreenNameDispatcher hooks application and fragment
 * lifecycle callbacks, so that each resumed activity, and each resumed fragment of a
 * FragmentActivity, is looked up in one of two class-keyed tables held by ScreenNameExtension. A
 * table entry is either a fixed name or a function that reads the screen's intent, arguments or
 * launch data; an unregistered class or a null name reports nothing. The class also holds the
 * screen name constants and small helpers that build names or related values.
 */
package com.calravel.pra.metrics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.annimon.stream.function.Function;
import com.calravel.App;
import com.calravel.activity.AboutActivity;
import com.calravel.activity.HelpActivity;
import com.calravel.activity.ProgramDetailsActivity;
import com.calravel.activity.SegmentDetailsActivity;
import com.calravel.activity.VideoPlayerActivity;
import com.calravel.activity.WebActivity;
import com.calravel.commons.android.app.DefaultActivityLifecycleCallbacks;
import com.calravel.fragments.BookmarksFragment;
import com.calravel.fragments.FavoriteSettingFragment;
import com.calravel.fragments.LiveFragment;
import com.calravel.fragments.LoginFragment;
import com.calravel.fragments.OnDemandFragment;
import com.calravel.fragments.WebFragment;
import com.calravel.messaging.GoogleServices;
import com.calravel.pma.StationService;
import com.calravel.pma.alarm.AlarmFragment;
import com.calravel.pma.feature.helpandsupport.view.HelpAndSupportFragment;
import com.calravel.pma.feature.pbs.mm.ui.ShowActivity;
import com.calravel.pma.feature.pbs.passport.LoginActivity;
import com.calravel.pma.feature.pbs.tvss.ui.ScheduleActivity;
import com.calravel.pma.feature.pbs.tvss.ui.TvProgramActivity;
import com.calravel.pra.allegsw.membership.AllegswMembershipLoginActivity;
import com.calravel.pra.registration.app.RegistrationActivity;
import com.calravel.pra.voicerecording.view.VoiceRecordingFragment;
import com.calravel.rbm.data.Segment;
import com.calravel.rbm.data.Station;

import java.util.HashMap;

public class MetricsHelper {
    public static final String HOME = "Home";
    public static final String BOOKMARKS = "Bookmarks";
    public static final String REGISTRATION = "Registration";
    public static final String MEMBER_ACCESS_CODE = "MemberAccessCode";
    public static final String MEMBER_LOGIN = "MemberLogin";
    public static final String ALARM_SLEEP = "AlarmSleep";
    public static final String FAVORITE_SETTINGS = "FavoriteSettings";
    public static final String VOICE_RECORDING = "VoiceRecording";

    public static final String MEMBERCARD_INFO = "MemberCard Info";
    public static final String MEMBERCARD_NEARBY = "MemberCard Nearby";
    public static final String MEMBER_CARD_NEARBY_VIEW = "MemberCard Nearby View";
    public static final String MEMBERCARD_SUGGEST = "MemberCard Suggest";
    public static final String MEMBERCARD_BROWSE = "MemberCard Browse";
    public static final String MEMBERCARD_BUSINESS = "MemberCard Browse Business";
    public static final String MEMBERCARD_BUSINESS_VIEW = "MemberCard Browse Business View";

    public static final String PASSPORT_ACCOUNT = "Passport Account";
    public static final String SCHEDULE = "Schedule";
    public static final String SCHEDULE_VIEW = "Schedule View";
    public static final String ON_DEMAND = "OnDemand";
    public static final String ON_DEMAND_SHOW = "OnDemand Show";
    public static final String ON_DEMAND_SHOW_VIEW = "OnDemand Show View";
    public static final String HOME_VIEW = "Home View";
    private static final String NAVIGATION_VIEW = "Navigation View";
    public static final String HELP = "Help";
    public static final String HELP_FEATURES = "Help Features";
    public static final String HELP_ABOUT = "Help About";
    public static final String HELP_TERMS_OF_USE = "Help TermsOfUse";


    /**
     * Key of the intent extra or fragment argument whose string overrides the screen name for
     * WebActivity and WebFragment; byExtra and byArgs read it.
     */
    public static final String EXTRA_OVERRIDE_SCREEN_NAME = App.keys.extra("OVERRIDE_SCREEN_NAME");

    /**
     * Returns an id for the segment shown by a SegmentDetailsActivity: the GUID for news-feed
     * segments, otherwise the numeric id as text. Any other context, a null context, or a non-news
     * segment without an id yields null.
     */
    public static String determineAudioDetail(Context context) {
        if (context == null) return null;

        if (context instanceof SegmentDetailsActivity) {
            Segment segment = ((SegmentDetailsActivity) context).getSegment();

            if (segment.isNewsFeed()) {
                return segment.getGuid();
            } else {
                if (segment.getId() != null) return segment.getId().toString();
            }
        }
        return null;
    }

    /**
     * When Google services are unavailable, nothing is registered and no screen names are ever
     * sent. This must run before activities are created, because fragment callbacks are attached
     * in onActivityCreated.
     */
    public static void setupDefaultMetricScreenNameDispatcher(Application app) {
        if(!GoogleServices.isAvailable()) return;

        // One shared callback instance serves the fragment manager of every activity.
        final FragmentManager.FragmentLifecycleCallbacks fragmentCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {
            @Override public void onFragmentResumed(FragmentManager fm, Fragment fragment) {
                dispatchScreenName(fragment);
            }
        };

        app.registerActivityLifecycleCallbacks(new DefaultActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Registered recursively, so fragments nested inside other fragments are reported
                // too.
                if (activity instanceof FragmentActivity)
                    ((FragmentActivity) activity)
                            .getSupportFragmentManager()
                            .registerFragmentLifecycleCallbacks(fragmentCallbacks, true);
            }
            // Runs on every resume, so returning to a screen reports its name again.
            @Override public void onActivityResumed(Activity activity) {
                dispatchScreenName(activity);
            }
        });
    }

    public static void dispatchScreenName(Activity activity) {
        String screenName = ScreenNameExtension.ACTIVITIES.dispatch(activity);
        if(screenName != null) {
            App.ctx().metrics().setScreenName(activity, screenName);
        }
    }

    /**
     * A fragment with no activity has nothing to report against, so it is skipped.
     */
    public static void dispatchScreenName(Fragment fragment) {
        FragmentActivity lifecycleActivity = fragment.getActivity();
        if(lifecycleActivity == null) return;

        String screenName = ScreenNameExtension.FRAGMENTS.dispatch(fragment);
        if(screenName != null) {
            App.ctx().metrics().setScreenName(lifecycleActivity, screenName);
        }
    }

    /**
     * Example: the menu title "My Station" gives "Navigation View MyStation"; only spaces are
     * removed.
     */
    public static String navigationViewScreenName(String menuTitle) {
        return NAVIGATION_VIEW + " " + menuTitle.replace(" ", "");
    }

    /**
     * Example: "Getting Started" gives "Help Features GettingStarted".
     */
    public static String helpFeaturesScreenName(String title) {
        return HELP_FEATURES + " " + title.replace(" ", "");
    }


    /**
     * Builds a placeholder Station named "Search" whose id is the station group id.
     */
    public static Station createFakeSearchStation() {
        final Station station = new Station();
        station.setId(StationService.getStationGroupId().getAsInt());
        station.setName("Search");
        return station;
    }

    /**
     * Maps an exact runtime class to a name function. Subclasses are not matched: a class that was
     * not registered itself, even if it extends a registered one, gets the null function.
     */
    static class DynDispatch<T> {
        private final HashMap<Class<? extends T>, Function<T, String>> map = new HashMap<>();

        public String dispatch(T target) {
            if(target == null) return null;
            return functionFor(target.getClass()).apply(target);
        }

        public void put(Class<? extends T> clas, final Function<T, String> fun) {
            map.put(clas, fun);
        }

        /**
         * Wraps a fixed name in a function so both put forms share one map; a second put for the
         * same class replaces the first.
         */
        public void put(Class<? extends T> clas, final String s) {
            map.put(clas, __ -> s);
        }

        Function<T, String> functionFor(Class<?> clas) {
            final Function<T, String> fun = map.get(clas);
            // NULL_FUNCTION ignores its argument, so casting it to any target type works.
            return fun == null ? (Function<T, String>) NULL_FUNCTION : fun;
        }

        private static final Function<?, String> NULL_FUNCTION = __ -> null;
    }

    /**
     * Holds the two registries, filled once in the static initializer the first time
     * dispatchScreenName uses the class.
     */
    private static final class ScreenNameExtension {
        static final DynDispatch<Activity> ACTIVITIES = new DynDispatch<>();
        static final DynDispatch<Fragment> FRAGMENTS = new DynDispatch<>();
        static {
            ACTIVITIES.put(AboutActivity.class              , HELP_ABOUT);
            ACTIVITIES.put(AllegswMembershipLoginActivity.class , MEMBER_LOGIN);
            ACTIVITIES.put(HelpActivity.class               , HELP_FEATURES);
            ACTIVITIES.put(LoginActivity.class              , PASSPORT_ACCOUNT);
            // ProgramDetailsActivity and ShowActivity both report ON_DEMAND_SHOW.
            ACTIVITIES.put(ProgramDetailsActivity.class     , ON_DEMAND_SHOW);
            ACTIVITIES.put(RegistrationActivity.class       , REGISTRATION);
            ACTIVITIES.put(ScheduleActivity.class           , SCHEDULE);
            ACTIVITIES.put(ShowActivity.class               , ON_DEMAND_SHOW);
            ACTIVITIES.put(TvProgramActivity.class          , SCHEDULE_VIEW);
            ACTIVITIES.put(WebActivity.class                , byExtra());
            // Names segment details by content: a news-feed segment reports HOME_VIEW, and
            // anything else, including a missing segment, reports ON_DEMAND_SHOW_VIEW.
            ACTIVITIES.put(SegmentDetailsActivity.class     , activity -> {
                Segment segment = SegmentDetailsActivity.Launcher.from(activity).segment();
                return (segment != null && segment.isNewsFeed()) ? HOME_VIEW : ON_DEMAND_SHOW_VIEW;

            });
            // A missing intent is replaced by an empty one so the Launcher has something to read.
            // The player counts as HOME_VIEW only when its parent type equals LiveFragment's
            // simple class name.
            ACTIVITIES.put(VideoPlayerActivity.class, activity -> {
                String parentType = VideoPlayerActivity.Launcher
                        .from(activity.getIntent() == null ? new Intent() : activity.getIntent())
                        .parentType();

                if(LiveFragment.class.getSimpleName().equals(parentType)) {
                    return HOME_VIEW;
                } else {
                    return ON_DEMAND_SHOW_VIEW;
                }
            });

            FRAGMENTS.put(AlarmFragment.class               , ALARM_SLEEP);
            FRAGMENTS.put(BookmarksFragment.class           , BOOKMARKS);
            FRAGMENTS.put(LiveFragment.class                , HOME);
            FRAGMENTS.put(LoginFragment.class               , MEMBER_ACCESS_CODE);
            FRAGMENTS.put(FavoriteSettingFragment.class     , FAVORITE_SETTINGS);
            FRAGMENTS.put(HelpAndSupportFragment.class      , HELP);
            FRAGMENTS.put(OnDemandFragment.class            , ON_DEMAND);
            FRAGMENTS.put(VoiceRecordingFragment.class      , VOICE_RECORDING);
            FRAGMENTS.put(WebFragment.class                 , byArgs());
        }

        /**
         * WebActivity has no fixed name: it comes from the EXTRA_OVERRIDE_SCREEN_NAME extra, and
         * without that extra nothing is reported.
         */
        private static Function<Activity, String> byExtra() {
            return activity -> {
                final Intent intent = activity.getIntent();
                return intent == null ? null : intent.getStringExtra(EXTRA_OVERRIDE_SCREEN_NAME);
            };
        }

        /**
         * The fragment form of byExtra: the name comes from the fragment's arguments, and null
         * arguments or a missing key report nothing.
         */
        private static Function<Fragment, String> byArgs() {
            return fragment -> {
                final Bundle args = fragment.getArguments();
                return args == null ? null : args.getString(EXTRA_OVERRIDE_SCREEN_NAME);
            };
        }

    }

}
