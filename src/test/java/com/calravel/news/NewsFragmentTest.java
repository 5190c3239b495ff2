/*
 * Drives the News screen through the real main screen under Robolectric. The drawer menu opens
 * News, and the test waits for the expandable list to fill from the served feeds. It then clicks a
 * story and a category, and checks which activity each click starts and what that activity shows.
 * The shared servers start once per class before any test, and AppStart.close runs after each
 * test. Every click goes through performItemClick on a view found by its exact text, so renaming a
 * menu title, feed or story breaks the lookups.
 */
package com.calravel.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import com.calravel.AppStart;
import com.calravel.R;
import com.calravel.activity.SegmentDetailsActivity;
import com.calravel.stubs.media.MediaServer;
import com.calravel.stubs.rbm.RbmServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The News screen of the menu, with the station's news feeds served by the media stand-in (stubs/media-server). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class NewsFragmentTest {

    /**
     * Assigned by the test from the screen AppStart opens; the polling lambdas below read it while
     * they wait.
     */
    private FragmentActivity main;

    /**
     * Starts the shared RBM and media servers once, before any test of the class; their return
     * values are not needed here.
     */
    @BeforeClass
    public static void standIns() throws Exception {
        RbmServer.shared();
        MediaServer.shared();
    }

    @After
    public void close() {
        AppStart.close(); // the screens' timers end with them
    }

    /** The job: News lists the station's feeds (its categories) with their stories; a story and a category open. */
    @Test
    public void newsListsTheCategoriesAndOpensAStoryAndACategory() {
        main = (FragmentActivity) AppStart.toMainScreen();
        // Clears activities started on the way to the main screen, so the later
        // getNextStartedActivity calls return the ones the clicks start.
        shadowOf(main).clearNextStartedActivities();
        final DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opens without animation (false); the wait still confirms the drawer is open before the
        // menu is searched.
        drawer.openDrawer(GravityCompat.START, false);
        AppStart.waitUntil(() -> drawer.isDrawerOpen(GravityCompat.START), "the drawer");
        final ExpandableListView menu = main.findViewById(R.id.listView);
        // withText returns the title's TextView, and its parent is the list row that
        // performItemClick and getPositionForView need.
        final View item = (View) withText(menu, main.getString(R.string.menu_news_title)).getParent();
        menu.performItemClick(item, menu.getPositionForView(item), 0);

        AppStart.waitUntil(() -> main.findViewById(R.id.newsList) != null, "the News screen");
        final ExpandableListView news = main.findViewById(R.id.newsList);
        // Waits until there are exactly two groups and group 1 has children, meaning both feeds
        // have loaded; an earlier check would fail on an empty list.
        AppStart.waitUntil(() -> news.getExpandableListAdapter().getGroupCount() == 2
                && news.getExpandableListAdapter().getChildrenCount(1) > 0, "the station's news feeds");
        // The gathered texts are also the assertion message, so a failure shows what was on
        // screen.
        final List<String> texts = AppStart.visibleTexts(main);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Jazz news", "Concerts",
                "Blue Note at 85: the sessions that made the label")));

        final View story = (View) withText(news, "Blue Note at 85: the sessions that made the label").getParent();
        news.performItemClick(story, news.getPositionForView(story), 0);
        // The click only asks for a start; AppStart.start builds the asked-for activity from its
        // intent so its class and content can be checked.
        final Activity details = AppStart.start(shadowOf(main).getNextStartedActivity());
        assertEquals(SegmentDetailsActivity.class, details.getClass());
        AppStart.waitUntil(() -> AppStart.visibleTexts(details).contains("Blue Note at 85: the sessions that made the label"), "the story");
        // Hides the story screen before the next click on the News list.
        AppStart.hideWindow(details);

        // The category header is clicked through its text view itself, not through its parent as
        // the story row is above.
        final View concerts = withText(news, "Concerts");
        news.performItemClick(concerts, news.getPositionForView(concerts), 0);
        final Activity category = AppStart.start(shadowOf(main).getNextStartedActivity());
        assertEquals(NewsCategoryActivity.class, category.getClass());
        // The story list is the first child of the category activity's content view.
        final ListView stories = (ListView) ((android.view.ViewGroup) category.findViewById(android.R.id.content)).getChildAt(0);
        // Waits until the adapter exists and holds exactly the two stories served for Concerts.
        AppStart.waitUntil(() -> stories.getAdapter() != null && stories.getAdapter().getCount() == 2, "the category's stories");
        assertTrue(AppStart.visibleTexts(category).toString(), AppStart.visibleTexts(category).containsAll(
                Arrays.asList("Concerts", "Sarah Vaughan tribute at NJPAC", "Jazz in the park: summer series")));
        AppStart.hideWindow(category);
    }

    /**
     * Android's findViewsWithText matches loosely (case-insensitive, contained text), so the loop
     * keeps only a view whose text equals the given text exactly. Each match is cast to TextView.
     * If no view matches, an AssertionError naming the text is thrown.
     */
    private static View withText(View root, String text) {
        final ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (text.contentEquals(((android.widget.TextView) view).getText())) return view;
        }
        throw new AssertionError("no " + text);
    }
}
