package com.calravel.pma.feature.helpandsupport.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calravel.App;
import com.calravel.AppStart;
import com.calravel.R;
import com.calravel.activity.AboutActivity;
import com.calravel.activity.AccountSettingsActivity;
import com.calravel.pma.app.navigation.NavigationRequest;
import com.calravel.rbm.Credentials;
import com.calravel.rbm.RbmApi;
import com.calravel.stubs.rbm.RbmServer;

import java.util.List;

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
        RbmApi.config.baseUrl = RbmServer.shared();
        App.ctx().model().registration().storeCreds(new Credentials(EMAIL, "secret1"));
        final Activity splash = AppStart.launch();
        main = (FragmentActivity) AppStart.start(AppStart.nextStarted(splash).intent);
    }

    /** The job: Settings lists the account settings, which show the account the app registered with. */
    @Test
    public void settingsOpenTheAccountOfTheRegisteredUser() {
        final Fragment settings = open(SettingsFragment.class);
        assertTrue(AppStart.visibleTexts(main).contains(main.getString(R.string.account_settings)));

        final ListView list = settings.requireView().findViewById(R.id.settings_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        final Activity account = AppStart.start(AppStart.nextStarted(main).intent);
        assertEquals(AccountSettingsActivity.class, account.getClass());
        assertEquals(EMAIL, ((EditText) account.findViewById(R.id.email)).getText().toString());
    }

    /** The job: Help & Support lists its sections; About tells the application's version. */
    @Test
    public void helpListsItsSectionsAndAboutTellsTheVersion() {
        final Fragment help = open(HelpAndSupportFragment.class);
        final RecyclerView list = (RecyclerView) help.requireView();
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        final List<String> texts = AppStart.visibleTexts(main);
        assertTrue(texts.toString(), texts.contains(main.getString(R.string.email_support)));
        assertTrue(texts.toString(), texts.contains(main.getString(R.string.contact_station)));
        assertTrue(texts.toString(), texts.contains(main.getString(R.string.about)));
        // the settings section holds the favourites (notification topics are not configured)
        assertTrue(texts.toString(), texts.contains(main.getString(R.string.help_and_support_section_settings)));
        assertTrue(texts.toString(), texts.contains(main.getString(R.string.help_and_support_favorites_title)));

        for (int i = 0; i < list.getChildCount(); i++) {
            final android.widget.TextView title = list.getChildAt(i).findViewById(R.id.title);
            if (main.getString(R.string.about).contentEquals(title.getText())) {
                list.getChildAt(i).performClick();
            }
        }
        final Activity about = AppStart.start(AppStart.nextStarted(main).intent);
        assertEquals(AboutActivity.class, about.getClass());
        assertTrue(AppStart.visibleTexts(about).toString(),
                AppStart.visibleTexts(about).contains(App.getApplicationName() + " " + App.getApplicationVersion()));

        for (int i = 0; i < list.getChildCount(); i++) {
            final android.widget.TextView title = list.getChildAt(i).findViewById(R.id.title);
            if (title != null && main.getString(R.string.help_and_support_favorites_title).contentEquals(title.getText())) {
                list.getChildAt(i).performClick();
            }
        }
        AppStart.waitUntil(() -> shown() instanceof com.calravel.fragments.FavoriteSettingFragment, "the favourites settings");
    }

    private Fragment open(Class<? extends Fragment> screen) {
        App.ctx().getNavigation().getRouter().navigate(NavigationRequest.fragment(screen));
        AppStart.waitUntil(() -> screen.isInstance(shown()), screen.getSimpleName());
        return shown();
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }
}
