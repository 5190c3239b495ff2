/*
 * Tests the main shell's drawer menu and what its items open, under Robolectric. Before each test,
 * setUp points the RBM API at the shared RbmServer, stores credentials, launches the splash and
 * starts the activity it asked for, leaving it in `main`. The tests open the drawer and tap items
 * through tapMenuItem, then poll with AppStart.waitUntil: either on the fragment in the navigation
 * host (shown) or on the records the RBM server keeps (metric).
 */
package com.calravel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calravel.App;
import com.calravel.AppStart;
import com.calravel.R;
import com.calravel.fragments.WebFragment;
import com.calravel.pma.app.navigation.MenuItem;
import com.calravel.pma.app.navigation.NavigationRequest;
import com.calravel.rbm.Credentials;
import com.calravel.rbm.RbmApi;
import com.calravel.stubs.rbm.RbmServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main shell: its drawer menu and the screens the menu opens. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Set anew by setUp before every test; each helper reads it.
     */
    private FragmentActivity main;

    @Before
    public void setUp() throws Exception {
        RbmApi.config.baseUrl = RbmServer.shared();
        // With credentials stored, the splash's next started activity is the main screen, so no
        // registration form comes between.
        App.ctx().model().registration().storeCreds(new Credentials("listener@example.org", "secret1"));
        final Activity splash = AppStart.launch();
        // The splash's first started intent becomes a live activity; the cast holds only if that
        // activity is a FragmentActivity.
        main = (FragmentActivity) AppStart.start(AppStart.nextStarted(splash).intent);
    }

    /** The job: the drawer lists the station's menu items, and an item opens its screen in the shell. */
    @Test
    public void theDrawerListsTheMenuAndAnItemOpensItsScreen() {
        final DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false); // Robolectric draws no frames to animate it
        AppStart.waitUntil(() -> drawer.isDrawerOpen(GravityCompat.START), "the drawer");
        final List<String> texts = AppStart.visibleTexts(main);
        // The failure message lists every visible text, so a missing title shows what was there
        // instead.
        assertTrue(texts.toString(), texts.contains(main.getString(R.string.menu_live_title)));
        assertTrue(texts.toString(), texts.contains(main.getString(R.string.start__menu_more)));

        final MenuItem item = tapMenuItem(R.string.menu_settings_title);
        // The Settings item must navigate by fragment class; the wait compares exact classes, so a
        // subclass would not match.
        final Class<?> target = ((NavigationRequest.ByFragmentClass) item.navigationRequest).getFragmentClass();
        AppStart.waitUntil(() -> shown() != null && shown().getClass() == target, "the Settings screen");
    }

    /** The job: the web page item opens the station's site under its title; the partner app item, its store page. */
    @Test
    public void theWebPageAndPartnerAppItemsOpenTheirPages() {
        // Registers an app that takes VIEW intents with a market: scheme, so such an intent
        // resolves on the host.
        final IntentFilter store = new IntentFilter(Intent.ACTION_VIEW);
        store.addCategory(Intent.CATEGORY_DEFAULT);
        store.addDataScheme("market");
        AppStart.installApp("com.example.store", store);

        tapMenuItem(R.string.menuItem1_name);
        AppStart.waitUntil(() -> shown() instanceof WebFragment, "the web page");
        assertEquals("Full Website", ((AppCompatActivity) main).getSupportActionBar().getTitle());
        // The web view is taken as the first child of the fragment's root, which must be a
        // ViewGroup.
        final WebView page = (WebView) ((ViewGroup) shown().requireView()).getChildAt(0);
        assertEquals("https://www.station.example/", shadowOf(page).getLastLoadedUrl());

        tapMenuItem(R.string.menu_partner_app_title);
        // The intent the tap started, taken off the shadow's queue of started activities.
        final Intent partner = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, partner.getAction());
        assertEquals("market://details?id=com.example.partnerapp", partner.getDataString());
    }

    /** The job: opening the Alarm Clock records the user's actions with RBM: their type, the app's name and version. */
    @Test
    public void openingTheAlarmClockPostsItsRecordsToRbm() {
        tapMenuItem(R.string.menu_alarm_clock_title);
        final String[] record = new String[1];
        // The lambda stores the match in an array slot, since it can only capture effectively
        // final locals; the wait ends only once both the SelectAlarm and SelectSleep records
        // exist.
        AppStart.waitUntil(() -> (record[0] = metric("SelectAlarm")) != null && metric("SelectSleep") != null, "the records");
        assertTrue(record[0], record[0].contains("<action-type>UserAction</action-type>"));
        assertTrue(record[0], record[0].contains("<app-name>" + App.getApplicationName() + "</app-name>"));
        assertTrue(record[0], record[0].contains("<app-version>" + App.getApplicationVersion() + "</app-version>"));
    }

    /** The record of the action that the RBM stand-in has kept, or null. */
    private static String metric(String action) {
        // Fetched anew on every poll, so records the server receives later are seen.
        try (InputStream in = new URL(RbmApi.config.baseUrl + "/user/metrics.xml").openStream()) {
            // The tempered part keeps a match inside one metric: for
            // "<metric>A</metric><metric><action-detail>SelectAlarm…", matching cannot start at
            // the first <metric> and cross its </metric>, so it starts at the second; DOTALL lets
            // it span lines.
            final Matcher m = Pattern.compile("<metric>(?:(?!</metric>).)*<action-detail>" + action + "</action-detail>.*?</metric>", Pattern.DOTALL)
                    .matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            // Null while no such record exists yet, which keeps waitUntil polling.
            return m.find() ? m.group() : null;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the drawer and taps the item with this title. */
    private MenuItem tapMenuItem(int title) {
        final DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false); // Robolectric draws no frames to animate it
        AppStart.waitUntil(() -> drawer.isDrawerOpen(GravityCompat.START), "the drawer");
        final ExpandableListView list = main.findViewById(R.id.listView);
        final ExpandableListAdapter menu = list.getExpandableListAdapter();
        // Walks every child of every group; the first item whose title resource matches is tapped.
        for (int group = 0; group < menu.getGroupCount(); group++) {
            for (int child = 0; child < menu.getChildrenCount(group); child++) {
                final MenuItem item = (MenuItem) menu.getChild(group, child);
                if (item.titleResId != title) {
                    continue;
                }
                final int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
                list.setSelection(position); // scrolls down to it, as a user does
                AppStart.idle();
                // The list keeps views only for rows on screen, so the row's view is its child at
                // position minus the first visible position; setSelection has brought that row
                // into view.
                list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
                // Runs what the click posted, so the caller sees the new screen or started intent.
                AppStart.idle();
                return item;
            }
        }
        throw new AssertionError("no item " + main.getString(title) + " in the menu");
    }

    /**
     * Null until the navigation host holds a fragment, hence the null checks in the waits.
     */
    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }
}
