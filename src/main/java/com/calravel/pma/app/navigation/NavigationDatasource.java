/*
 * Builds the app's navigation menus from two string-array resources, turning each key string into
 * a MenuItem that pairs a key, a title, an icon and a NavigationRequest. The constructor runs
 * createMenuList once per array, and createMenuList passes each key to menuItem. menuItem splits
 * the key at its first "@" into a type and an options suffix, and switches on the type.
 * Unrecognised types yield null and are left out of the list. Web entries and the station-aware
 * entries read more resources, using names built from the type and options, and the static helpers
 * build the fragment, browser, deferred and launch-intent requests those items carry.
 */
package com.calravel.pma.app.navigation;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.ArrayRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.annimon.stream.OptionalInt;
import com.calravel.App;
import com.calravel.R;
import com.calravel.commons.android.app.Res;
import com.calravel.commons.lang.LangUtils;
import com.calravel.fragments.BookmarksFragment;
import com.calravel.fragments.EditStationsFragment;
import com.calravel.fragments.LiveFragment;
import com.calravel.fragments.LoginFragment;
import com.calravel.fragments.OnDemandFragment;
import com.calravel.fragments.WebFragment;
import com.calravel.news.NewsFragment;
import com.calravel.pma.alarm.AlarmFragment;
import com.calravel.pma.feature.helpandsupport.view.HelpAndSupportFragment;
import com.calravel.pma.feature.helpandsupport.view.SettingsFragment;
import com.calravel.pma.feature.pbs.passport.LoginActivity;
import com.calravel.pra.allegsw.membership.AllegswMembershipLoginActivity;
import com.calravel.pra.metrics.MetricsHelper;
import com.calravel.pra.search.SearchFragment;
import com.calravel.pra.voicerecording.view.VoiceRecordingFragment;
import com.calravel.rbm.data.Station;

import java.util.Collection;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import java.util.ArrayList;
import java.util.List;

/**
 * Both lists are built once in the constructor, and the two getters return those same list objects
 * rather than copies.
 */
public class NavigationDatasource {
    /**
     * Type names accepted by menuItem. Except for VOICE_RECORDING, whose item key is the whole
     * menu key including any "@" suffix, each one is also stored as the key of the MenuItem it
     * produces.
     */
    public static final String VOICE_RECORDING = "VoiceRecording";
    public static final String PBS_PASSPORT_LOGIN = "PbsPassportLogin";
    public static final String ALLEGSW_MEMBERSHIP_LOGIN = "AllegswMembershipLogin";
    public static final String DONATION_CLASS = "DonationClass";
    public static final String PARTNER_APP = "PartnerApp";

    private static final String TAG = "NavigationDatasource";

    @NonNull private final ArrayList<MenuItem> mainMenuItems;
    @NonNull private final ArrayList<MenuItem> moreMenuItems;

    /**
     * Private, so instances come from forAppMenu. Items follow the order of
     * R.array.menuMainItemKeys and R.array.menuMoreItemKeys.
     */
    private NavigationDatasource(Context context) {
        mainMenuItems = createMenuList(context, R.array.menuMainItemKeys);
        moreMenuItems = createMenuList(context, R.array.menuMoreItemKeys);
    }

    @NonNull
    public ArrayList<MenuItem> getMainMenuItems() {
        return mainMenuItems;
    }

    @NonNull
    public ArrayList<MenuItem> getMoreMenuItems() {
        return moreMenuItems;
    }

    @NonNull
    public List<MenuItem> getMenuItems() {
        // Returns a new list on each call, with main items first and then more items. An entry
        // that appears in both arrays shows up twice.
        return Stream.of(mainMenuItems, moreMenuItems)
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    @NonNull
    public static NavigationDatasource forAppMenu(Context context) {
        return new NavigationDatasource(context);
    }

    /**
     * Compares keys only. An item built from "OnDemand" or from the full OnDemandFragment class
     * name both match, whatever station arguments they carry.
     */
    public static boolean isItemOnDemand(MenuItem item) {
        return OnDemandFragment.class.getName().equals(item.key);
    }

    /**
     * The list is sized for every key, but skipped keys make it shorter than the array. Resource
     * order is kept.
     */
    private static @NonNull ArrayList<MenuItem> createMenuList(Context ctx, @ArrayRes int menuKeysResId) {
        String[] menuKeys = ctx.getResources().getStringArray(menuKeysResId);
        var items = new ArrayList<MenuItem>(menuKeys.length);
        for (String menuKey : menuKeys) {
            MenuItem item = menuItem(ctx, menuKey);
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    private static @Nullable MenuItem menuItem(Context ctx, String menuKey) {
        // With a limit of 2 the key splits only at the first "@". "WebPage@3" gives type "WebPage"
        // and options "3", "a@b@c" keeps "b@c" as its options, and a key with no "@" ends up with
        // empty options.
        String[] frags = menuKey.split("@", 2);
        String type = frags[0];
        String options = nullToEmpty(frags.length == 2 ? frags[1] : null);
        Resources r = ctx.getResources();
        // Res lookups return optionals and are used where a missing resource falls back to a
        // default. r is the platform Resources, used for plain ids and values.
        Res res = Res.get(ctx);
        String packageName = ctx.getPackageName();
        // Per-item resource prefix for the bundle builder. "Live@2" gives "menuItem_Live_2_", and
        // plain "Live" gives "menuItem_Live__".
        String resPrefix = "menuItem_" + type + "_" + options + "_";
        var b = new BundleConstructor(ctx, resPrefix);
        // Stores the ids of prefix+"name" (string) and prefix+"icon" (drawable), or 0 when either
        // is absent. Only the OnDemand and Live cases call build, so every other case ignores
        // these values.
        b.copyResId("name", "string").copyResId("icon", "drawable");
        MenuItem menuItem;
        // Short names and class-name spellings are matched exactly and lead to the same item. In
        // fragment cases the item key is the name of the fragment class created, not the matched
        // text, so both spellings give equal keys.
        switch (type) {
            case "OnDemand":
            case "com.calravel.fragments.OnDemandFragment":
                // The bundle holds name and icon, plus stationId when the integer resource
                // prefix+"stationId" exists. The same bundle serves as fragment arguments and as
                // the item's own args.
                var args = b.copyInt("stationId").build();
                menuItem = new MenuItem(
                        OnDemandFragment.class.getName(),
                        R.string.menu_on_demand_title,
                        R.drawable.menu_on_demand_icon,
                        NavigationRequest.fragment(OnDemandFragment.class, args),
                        args
                );
                break;
            case "Alarm":
            case "com.calravel.fragments.AlarmFragment":
            case "com.calravel.pma.alarm.AlarmFragment":
                menuItem = new MenuItem(
                        AlarmFragment.class.getName(),
                        R.string.menu_alarm_clock_title,
                        R.drawable.menu_alarm_icon,
                        NavigationRequest.fragment(AlarmFragment.class)
                );
                break;
            case "Live":
            case "com.calravel.fragments.LiveFragment":
                // Reuses the args variable declared in the OnDemand case. The builder is shared
                // too, but only one case runs per call.
                args = b.copyInt("stationId").build();
                menuItem = new MenuItem(
                        LiveFragment.class.getName(),
                        R.string.menu_live_title,
                        R.drawable.menu_live_icon,
                        NavigationRequest.fragment(LiveFragment.class, args),
                        args
                );
                break;
            case "News":
            case "com.calravel.news.NewsFragment":
                menuItem = new MenuItem(
                        NewsFragment.class.getName(),
                        R.string.menu_news_title,
                        R.drawable.menu_news_icon,
                        NavigationRequest.fragment(NewsFragment.class)
                );
                break;
            case "Bookmarks":
            case "com.calravel.fragments.BookmarksFragment":
                menuItem = new MenuItem(
                        BookmarksFragment.class.getName(),
                        R.string.menu_bookmarks_title,
                        R.drawable.menu_bookmarks_icon,
                        NavigationRequest.fragment(BookmarksFragment.class)
                );
                break;
            case "EditStations":
            case "com.calravel.fragments.EditStationsFragment":
                menuItem = new MenuItem(
                        EditStationsFragment.class.getName(),
                        R.string.menu_edit_stations_title,
                        R.drawable.menu_add_icon,
                        NavigationRequest.fragment(EditStationsFragment.class)
                );
                break;
            case "Help":
            case "com.calravel.fragments.HelpAndSupportFragment":
                menuItem = new MenuItem(
                        HelpAndSupportFragment.class.getName(),
                        R.string.menu_help_and_support_title,
                        R.drawable.menu_help_icon,
                        NavigationRequest.fragment(HelpAndSupportFragment.class)
                );
                break;
            case "Login":
            case "com.calravel.fragments.LoginFragment":
                menuItem = new MenuItem(
                        LoginFragment.class.getName(),
                        R.string.menu_login_title,
                        R.drawable.menu_authorization_icon,
                        NavigationRequest.fragment(LoginFragment.class)
                );
                break;
            case "Settings":
            case "com.calravel.fragments.SettingsFragment":
                menuItem = new MenuItem(
                        SettingsFragment.class.getName(),
                        R.string.menu_settings_title,
                        R.drawable.menu_settings_icon,
                        NavigationRequest.fragment(SettingsFragment.class)
                );
                break;
            case "Search":
            case "com.calravel.pra.search.SearchFragment":
                menuItem = new MenuItem(
                        SearchFragment.class.getName(),
                        R.string.menu_search_title,
                        R.drawable.menu_search_icon,
                        NavigationRequest.fragment(SearchFragment.class)
                );
                break;
            case "Donation":
            case "DonationClass":
                // Deferred, so the station's renewal URL is looked up when the request is
                // resolved, not when the menu is built.
                menuItem = new MenuItem(
                        DONATION_CLASS,
                        R.string.menu_donation_title,
                        R.drawable.menu_support_icon,
                        createDonationNavigation()
                );
                break;
            case ALLEGSW_MEMBERSHIP_LOGIN:
                menuItem = new MenuItem(
                        ALLEGSW_MEMBERSHIP_LOGIN,
                        R.string.allegsw__navigation_menu_login_title,
                        R.drawable.allegsw__navigation_menu_login_icon,
                        NavigationRequest.intent(new Intent(ctx, AllegswMembershipLoginActivity.class))
                );
                break;
            case VOICE_RECORDING:
                var voiceRecordingArgs = new Bundle();
                // The subtitle is resolved to text now, from the current resources, and is passed
                // to the fragment as a string argument.
                voiceRecordingArgs.putString("subtitle", r.getString(R.string.voicerecording__screen_text));
                menuItem = new MenuItem(
                        menuKey,
                        R.string.voicerecording__menu_title,
                        R.drawable.voicerecording__ic_menu,
                        NavigationRequest.fragment(VoiceRecordingFragment.class, voiceRecordingArgs)
                );
                break;
            case PBS_PASSPORT_LOGIN:
                menuItem = new MenuItem(
                        PBS_PASSPORT_LOGIN,
                        R.string.menu_pbs_login_title,
                        R.drawable.menu_passport_icon,
                        NavigationRequest.intent(new Intent(ctx, LoginActivity.class))
                );
                break;
            case "WebPage":
                // Uses a different naming scheme from resPrefix. "WebPage@3" reads menuItem3_name,
                // menuItem3_icon, menuItem3_url and menuItem3_browser.
                String prefix = "menuItem" + options;
                int nameResId = r.getIdentifier(prefix + "_name", "string", packageName);
                int iconResId = r.getIdentifier(prefix + "_icon", "drawable", packageName);
                // A missing url falls back to "", and a missing browser flag falls back to false,
                // which means the in-app WebFragment.
                String url = res.getString(prefix + "_url").orElse("");
                boolean useBrowser = res.getBoolean(prefix + "_browser").orElse(false);
                // getIdentifier returns 0 for a missing name, and getString(0) throws
                // Resources.NotFoundException, so every WebPage entry needs its _name string.
                String title = r.getString(nameResId);
                NavigationRequest navigationRequest = createWebNavigation(url, title, useBrowser);
                // All web items share the WebFragment class name as their key, so several web
                // entries can have equal keys.
                menuItem = new MenuItem(WebFragment.class.getName(), nameResId, iconResId, navigationRequest);
                break;
            case PARTNER_APP:
                menuItem = new MenuItem(
                        PARTNER_APP,
                        R.string.menu_partner_app_title,
                        R.drawable.menu_partner_app_icon,
                        createPartnerAppNavigation(ctx)
                );
                break;
            default:
                // Legacy keys WebFragment1..WebFragment9
                if (type.matches("com\\.calravel\\.fragments\\.WebFragment[1-9]")) {
                    // The regex guarantees a single digit from 1 to 9 after the prefix. For
                    // example, WebFragment4 gives idx 4 and prefix "menuItem4", the same names a
                    // "WebPage@4" key would read.
                    int idx = LangUtils.parseIntQuietly(type.replace("com.calravel.fragments.WebFragment", ""), 0);
                    prefix = "menuItem" + idx;
                    nameResId = r.getIdentifier(prefix + "_name", "string", packageName);
                    iconResId = r.getIdentifier(prefix + "_icon", "drawable", packageName);
                    int urlResId = r.getIdentifier(prefix + "_url", "string", packageName);
                    int useBrowserResId = r.getIdentifier(prefix + "_browser", "bool", packageName);
                    // Unlike the WebPage case, there are no fallbacks here. A missing _url,
                    // _browser or _name resource leaves an id of 0, and the lookup throws.
                    url = r.getString(urlResId);
                    useBrowser = r.getBoolean(useBrowserResId);
                    title = r.getString(nameResId);
                    navigationRequest = createWebNavigation(url, title, useBrowser);
                    menuItem = new MenuItem(WebFragment.class.getName(), nameResId, iconResId, navigationRequest, null);
                } else {
                    menuItem = null;
                }
                break;
        }
        return menuItem;
    }

    private static String nullToEmpty(String arg) {
        return arg == null ? "" : arg;
    }

    /**
     * Each time the supplier runs, it reads Station::getRenewalUrl through
     * NavUtils.getCurrentOrMainStationProp from the app model as it is at that moment. Because
     * createBrowserNavigation can return null, the supplier can yield null.
     */
    public static NavigationRequest createDonationNavigation() {
        return NavigationRequest.defer(() -> {
            String renewalUrl = NavUtils.getCurrentOrMainStationProp(
                    App.ctx().model(), Station::getRenewalUrl);
            return createBrowserNavigation(renewalUrl);
        });
    }

    /**
     * In browser mode the title is not used. Otherwise url, title and a metrics screen name
     * derived from the title become WebFragment arguments.
     */
    private static NavigationRequest createWebNavigation(String url, String title,
            boolean useBrowser) {
        final NavigationRequest navigationRequest;
        if (useBrowser) {
            navigationRequest = createBrowserNavigation(url);
        } else {
            var args = new Bundle();
            args.putString("url", url);
            args.putString("title", title);
            args.putString(MetricsHelper.EXTRA_OVERRIDE_SCREEN_NAME, MetricsHelper.navigationViewScreenName(title));
            navigationRequest = NavigationRequest.fragment(WebFragment.class, args);
        }
        return navigationRequest;
    }

    /**
     * Returns null when NavUtils.fixUrl yields no URL, so callers must handle a null request.
     * Otherwise it returns an ACTION_VIEW intent for the URL that fixUrl returned.
     */
    public static NavigationRequest createBrowserNavigation(String url) {
        url = NavUtils.fixUrl(url).orElse(null);
        if (url == null) {
            return null;
        }
        return NavigationRequest.intent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private static NavigationRequest createPartnerAppNavigation(Context context) {
        String partnerAppPackageName = context.getResources().getString(R.string.partnerAppPackageName);
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(partnerAppPackageName);
        if(null != launchIntent)
            return NavigationRequest.intent(launchIntent);
        else{
            Uri partnerAppUri = Uri.parse("market://details?id=" + partnerAppPackageName);
            return NavigationRequest.intent(new Intent(Intent.ACTION_VIEW, partnerAppUri));
        }
    }

    /**
     * Fluent builder that copies values of resources named prefix+key into a private bundle. build
     * returns a copy, so later copy calls do not change bundles already handed out.
     */
    private static class BundleConstructor {
        private final String prefix;
        private final Res res;
        private final Bundle bundle;

        BundleConstructor(Context context, String prefix) {
            this.prefix = prefix;
            this.res = Res.get(context);
            this.bundle = new Bundle();
        }

        /**
         * Reads the integer resource prefix+resName and falls back to defVal when it is absent. If
         * both are missing, it puts nothing. The value is stored under dstName, or under resName
         * when dstName is null.
         */
        public BundleConstructor copyInt(String resName, @Nullable String dstName, @Nullable Integer defVal) {
            res.getInt(fullResName(resName))
                    .or(() -> OptionalInt.ofNullable(defVal))
                    .ifPresent(v -> bundle.putInt(dstName == null ? resName : dstName, v));
            return this;
        }

        /** Copies the integer resource named {@link #prefix} + resName into the bundle under resName. **/
        public BundleConstructor copyInt(String resName) {
            return copyInt(resName, null, null);
        }

        /**
         * Stores the resolved resource id under key, using 0 when no resource of that name and
         * type exists.
         */
        public BundleConstructor copyResId(String key, String defType) {
            bundle.putInt(key, res.getIdentifier(fullResName(key), defType).orElse(0));
            return this;
        }

        public Bundle build() {
            return new Bundle(bundle);
        }

        private String fullResName(String shortRelativeResName) {
            return prefix + shortRelativeResName;
        }
    }
}
