/*
 * Drives the real app shell under Robolectric. Setup points the API at the shared local server,
 * stores credentials, launches the splash screen and starts the main activity it asks for. Screens
 * are reached through the app's router, and waitUntil polls until the nav host shows the wanted
 * fragment. Help items are found by title in the laid-out list and clicked; the intent the shadow
 * recorded is then checked as is, started to read its views, or unwrapped from a chooser for
 * email. The email stored in setup is expected both on the account screen and in the mail
 * subjects.
 */
package com.calravel.pma.feature.helpandsupport.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calravel.App;
import com.calravel.AppStart;
import com.calravel.R;
import com.calravel.activity.AccountSettingsActivity;
import com.calravel.fragments.FavoriteSettingFragment;
import com.calravel.pma.app.navigation.NavigationRequest;
import com.calravel.pma.feature.messaging.view.TopicListFragment;
import com.calravel.rbm.Credentials;
import com.calravel.rbm.RbmApi;
import com.calravel.stubs.rbm.RbmServer;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Settings and Help &amp; Support screens of the menu, in the main shell. */
@RunWith(RobolectricTestRunner.class)
public class HelpAndSupportScreensTest {
    private static final String EMAIL = "listener@example.org";

    private FragmentActivity main;

    @Before
    public void setUp() throws Exception {
        // Set before the app launches, so requests made while it starts go to the local server.
        RbmApi.config.baseUrl = RbmServer.shared();
        // Stored before launch so the app starts as a registered user; the same address is checked
        // in the account form and in the subjects.
        App.ctx().model().registration().storeCreds(new Credentials(EMAIL, "secret1"));
        final Activity splash = AppStart.launch();
        // Robolectric records started activities instead of running them, so the intent the splash
        // screen started is started here by hand.
        main = (FragmentActivity) AppStart.start(AppStart.nextStarted(splash).intent);
    }

    /** The job: Settings lists the account settings, which show the account the app registered with. */
    @Test
    public void settingsOpenTheAccountOfTheRegisteredUser() {
        final Fragment settings = open(SettingsFragment.class);
        assertTrue(AppStart.visibleTexts(main).contains(main.getString(R.string.account_settings)));

        final ListView list = settings.requireView().findViewById(R.id.settings_list);
        // Item 0 is expected to be Account Settings; the click only records the start, so the next
        // line starts it explicitly.
        list.performItemClick(list.getChildAt(0), 0, 0);
        final Activity account = AppStart.start(AppStart.nextStarted(main).intent);
        assertEquals(AccountSettingsActivity.class, account.getClass());
        assertEquals(EMAIL, ((EditText) account.findViewById(R.id.email)).getText().toString());
    }

    /** The job: each item of Help & Support opens what it offers. */
    @Test
    public void eachHelpAndSupportItemOpensWhatItOffers() {
        // A dialer with a filter for ACTION_DIAL on tel: is installed so a dial intent has an app
        // to resolve to.
        final IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
        dial.addCategory(Intent.CATEGORY_DEFAULT);
        dial.addDataScheme("tel");
        AppStart.installApp("com.example.dialer", dial);
        // Application name plus a fixed version; the same text is expected in the mail subjects
        // and on the About screen.
        final String version = App.getApplicationName() + " 4.5.3";

        // Mail items start a chooser; chooser() asserts that and hands back the wrapped email
        // intent for the checks.
        Intent mail = chooser(tap(R.string.general_help));
        assertEquals("support@station.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("General help: " + EMAIL + ", " + version, mail.getStringExtra(Intent.EXTRA_SUBJECT));
        mail = chooser(tap(R.string.feature_request));
        assertEquals("Feature request: " + EMAIL + ", " + version, mail.getStringExtra(Intent.EXTRA_SUBJECT));
        mail = chooser(tap(R.string.help_email_the_station));
        assertEquals("feedback@wbgo.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("WBGO app feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        final Intent call = tap(R.string.help_call_the_station);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:973-555-0199", call.getDataString());

        // About, the tutorial and the web pages are activities, so each recorded intent is started
        // to inspect what it shows.
        final Activity about = AppStart.start(tap(R.string.about));
        assertTrue(AppStart.visibleTexts(about).toString(), AppStart.visibleTexts(about).contains(version));
        final Activity tutorial = AppStart.start(tap(R.string.tutorial_screen));
        assertEquals(3, ((ViewPager) tutorial.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertEquals("https://www.station.example/help", loadedUrl(AppStart.start(tap(R.string.help)).getWindow().getDecorView()));
        assertEquals("https://www.station.example/privacy",
                loadedUrl(AppStart.start(tap(R.string.help_and_support_privacy_title)).getWindow().getDecorView()));
        assertEquals("https://www.station.example/terms",
                loadedUrl(AppStart.start(tap(R.string.terms_of_use)).getWindow().getDecorView()));

        // These two items navigate inside the shell instead of starting an activity, so the test
        // waits for the fragment in the nav host.
        tap(R.string.help_and_support_favorites_title);
        AppStart.waitUntil(() -> shown() instanceof FavoriteSettingFragment, "the favourites");
        tap(R.string.help_and_support_cloud_messaging_topics_title);
        AppStart.waitUntil(() -> shown() instanceof TopicListFragment, "the notification topics");
    }

    /** Opens Help & Support, taps the item with this title and returns what it started, if anything. */
    private Intent tap(int title) {
        // The fragment is opened again for each tap, so every tap starts from the Help & Support
        // list; its root view is the list.
        final RecyclerView list = (RecyclerView) open(HelpAndSupportFragment.class).requireView();
        // A RecyclerView has no child views before measure and layout; the 1080 by 5000 box gives
        // room for many rows to be bound and searched.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        for (int i = 0; i < list.getChildCount(); i++) {
            final TextView text = list.getChildAt(i).findViewById(R.id.title);
            // contentEquals compares the resource string with the CharSequence of the view,
            // whatever class that text has.
            if (text != null && main.getString(title).contentEquals(text.getText())) {
                list.getChildAt(i).performClick();
                // Idling runs posted work first; getNextStartedActivity returns null when the
                // click started nothing, as for in-shell navigation.
                AppStart.idle();
                return shadowOf(main).getNextStartedActivity();
            }
        }
        // Reached only when no bound row has the title, for example one below the laid-out height.
        throw new AssertionError("no item " + main.getString(title));
    }

    /**
     * Depth-first search of the view tree for the first WebView, returning the URL it last loaded,
     * or null when there is no WebView.
     */
    private static String loadedUrl(View view) {
        if (view instanceof WebView) {
            return shadowOf((WebView) view).getLastLoadedUrl();
        }
        // The instanceof test in the loop condition ends the loop at once for a view that is not a
        // group.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            final String url = loadedUrl(((ViewGroup) view).getChildAt(i));
            if (url != null) {
                return url;
            }
        }
        return null;
    }

    private static Intent chooser(Intent started) {
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        // The email intent the chooser wraps in EXTRA_INTENT, whose addresses and subject the test
        // reads.
        return started.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private Fragment open(Class<? extends Fragment> screen) {
        // Navigates the way a menu pick does, then polls until the nav host shows an instance of
        // the requested class.
        App.ctx().getNavigation().getRouter().navigate(NavigationRequest.fragment(screen));
        AppStart.waitUntil(() -> screen.isInstance(shown()), screen.getSimpleName());
        return shown();
    }

    private Fragment shown() {
        // The fragment now in the nav host container, or null before one is shown.
        return main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }
}
