/*
 * Tests the Live screen from app start on a tall screen. Each test starts the app to the main
 * screen, waits for the first station's feed, and drives the screen through tabs, taps, pulls and
 * dialogs. A station's content is the first child of the station group view: either a RecyclerView
 * of layout holders or a news river. The helpers read that content back as holder class names,
 * visible texts and card counts. Asynchronous work is awaited with AppStart.waitUntil and
 * AppStart.idle, and AppStart.close ends the screens after every test. The song checks compare the
 * model's most recent song with what the feed serves at the current time.
 */
package com.calravel.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calravel.App;
import com.calravel.AppStart;
import com.calravel.R;
import com.calravel.activity.FavoriteSelectActivity;
import com.calravel.activity.ProgramDetailsActivity;
import com.calravel.activity.SegmentDetailsActivity;
import com.calravel.activity.VideoPlayerActivity;
import com.calravel.activity.WebActivity;
import com.calravel.pma.core.view.CurrentBadStationGroupAdapter;
import com.calravel.pma.core.view.StationGroupView;
import com.calravel.pma.feature.rivers.view.NewsRiversView;
import com.calravel.stubs.media.MediaServer;
import com.calravel.stubs.rbm.RbmServer;

import com.calravel.commons.lang.LangUtils;
import com.calravel.pma.feature.nowplaying.data.PlaylistDatasource;
import com.calravel.pma.feature.nowplaying.service.SongInfo;
import com.calravel.pra.app.cache.CacheRecord;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The Live screen, from the app's start, with the stations, layouts and feeds of the stand-ins (stubs/rbm-server,
 * stubs/media-server). A tall screen lays out each station's layouts at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1800dp")
public class LiveFragmentTest {

    /**
     * The current test's main screen, set again in start before each test.
     */
    private FragmentActivity main;

    @BeforeClass
    public static void standIns() throws Exception {
        // Called once for the class, so both servers exist before any test starts the app.
        RbmServer.shared();
        MediaServer.shared();
    }

    @Before
    public void start() {
        main = (FragmentActivity) AppStart.toMainScreen();
        // Cleared so that getNextStartedActivity later returns only what a test's own tap started.
        shadowOf(main).clearNextStartedActivities(); // those of the start
        // A station counts as ready once its RSS grid or news river has at least one card.
        AppStart.waitUntil(() -> cards(layouts()) > 0, "the first station's feed");
    }

    @After
    public void close() {
        AppStart.close(); // the screens' timers end with them
    }

    /** The job: each station shows its layouts: title rows, playlist, RSS grid, favourites, banner, schedule, HTML, rivers. */
    @Test
    public void eachStationShowsItsLayouts() {
        RecyclerView wbgo = layouts();
        // Holder class names in adapter order give the station's sequence of layouts, so an extra
        // or missing row fails here.
        assertEquals(Arrays.asList("TitleHolder", "PlaylistMediumHolder", "TitleHolder", "RssHolder", "FavoritesHolder",
                "UnderwritingHolder", "ScheduleHolder", "TitleHolder", "HtmlHolder"), holders(wbgo));
        List<String> texts = texts(wbgo);
        // texts.toString() is the failure message, so it shows everything that was visible.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Now playing", "Jazz news",
                "Blue Note at 85: the sessions that made the label", "Favorites", "Edit", "Add favorite", "About WBGO")));
        // the schedule row goes through the stations, each with its program on air now (none without a schedule)
        final View schedule = holder(wbgo, "ScheduleHolder");
        // The prefix is read from resources, so the expected text follows whichever translation is
        // in use.
        final String nowOn = main.getString(R.string.stationLayoutScheduleTitlePrefix);
        // The schedule row moves through the stations in turn; on the news station it shows the
        // prefix and an empty program after the colon.
        AppStart.waitUntil(() -> texts(schedule).contains(nowOn + "WBGO News"), "the schedule row on WBGO News");
        assertEquals(": ", ((TextView) schedule.findViewById(R.id.programTextView)).getText().toString());
        AppStart.waitUntil(() -> texts(schedule).contains(nowOn + "WBGO"), "the schedule row on WBGO");
        // On the first station, the program part is the one wbgoOnAir gives for the current hour.
        assertEquals(": " + wbgoOnAir(), ((TextView) schedule.findViewById(R.id.programTextView)).getText().toString());
        final WebView about = (WebView) holder(wbgo, "HtmlHolder");
        assertTrue(shadowOf(about).getLastLoadedUrl(), shadowOf(about).getLastLoadedUrl().endsWith("/pages/wbgo/about.html"));
        // the banner's campaign, shown once the underwriting refreshes (refresh-underwriting-delay)
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // Sixty-one seconds of main looper time have passed without waiting in real time, so the
        // delayed refresh has run before the banner is checked.
        final WebView banner = (WebView) holder(wbgo, "UnderwritingHolder");
        assertTrue(shadowOf(banner).getLastLoadedUrl(), shadowOf(banner).getLastLoadedUrl().endsWith("/images/ads/arts-320x50.png"));

        tapText(wbgo, "Edit");
        // Only the started intent is checked; Robolectric does not launch FavoriteSelectActivity.
        assertEquals(FavoriteSelectActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        tapTab("WBGO News");
        // The news station's content is a NewsRiversView rather than the layouts list, so its
        // cards are counted in the river.
        AppStart.waitUntil(() -> station() instanceof NewsRiversView && cards(station()) == 3, "the news river");
        assertTrue(texts(station()).toString(), texts(station()).contains("Newark city council votes on the budget"));

        tapTab("WBGO Kids");
        AppStart.waitUntil(() -> holders(layouts()).contains("HtmlHolder"), "the Kids layouts");
        // This station has fewer layouts, so its holder list is shorter.
        assertEquals(Arrays.asList("TitleHolder", "PlaylistMediumHolder", "TitleHolder", "HtmlHolder"), holders(layouts()));
        assertTrue(texts(layouts()).contains("Jazz for kids"));
    }

    /** The job: programs picked with "Add favorite" show on Live as tiles with their logos. */
    @Test
    public void favouritesPickedShowAsTilesWithTheirLogos() {
        View add = AppStart.withText(layouts(), "Add favorite");
        while (!add.isClickable()) add = (View) add.getParent(); // the tile
        // The text view itself is not clickable; the loop above climbed to its first clickable
        // ancestor, which takes the click.
        add.performClick();
        // The picker is built from the intent the tile started.
        final ActivityController<FavoriteSelectActivity> select =
                Robolectric.buildActivity(FavoriteSelectActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        AppStart.showWindow(select.get());
        // The program list is the first child of the picker's content frame.
        final ListView list = (ListView) ((ViewGroup) select.get().findViewById(android.R.id.content)).getChildAt(0);
        AppStart.waitUntil(() -> list.getAdapter() != null, "the station's programs");
        for (String program : Arrays.asList("Weekend Brunch", "Jazz After Hours")) {
            for (int i = 0; i < list.getCount(); i++) {
                // The items are program names as strings, and each match is marked checked in the
                // list.
                if (program.equals(list.getItemAtPosition(i))) list.setItemChecked(i, true);
            }
        }
        // back on Live, as the screen covered (and stopped) comes to the front again
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);
        select.pause().stop().destroy();
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(main);
        AppStart.idle();

        final RecyclerView tiles = holder(layouts(), "FavoritesHolder").findViewById(R.id.grid);
        // Three tiles are expected, and only the first two must have logos.
        AppStart.waitUntil(() -> tiles.getChildCount() == 3 && logo(tiles, 0) != null && logo(tiles, 1) != null, "the tiles' logos");
    }

    /**
     * The drawable of the tile's background image, or null when the tile has no such image.
     */
    private static Object logo(RecyclerView tiles, int index) {
        final ImageView image = tiles.getChildAt(index).findViewById(android.R.id.background);
        return image == null ? null : image.getDrawable();
    }

    /** The job: a tab of the picker selects its station; the WBGO tab offers its streams, and one is picked. */
    @Test
    public void thePickerSelectsStationsAndTheWbgoTabItsStreams() {
        tapTab("WBGO Latin Jazz");
        AppStart.waitUntil(() -> texts(layouts()).contains("Latin jazz events"), "the Latin Jazz layouts");
        // Choosing a tab sets the model's selected station, here the one with id 11.
        assertEquals(11, App.ctx().model().getLiveSelectedStation().getId());

        tapTab("WBGO");
        // The first station's tab opens a stream picker dialog instead of switching stations at
        // once.
        final Dialog picker = ShadowDialog.getLatestDialog();
        final List<String> streams = texts(picker.getWindow().getDecorView());
        assertTrue(streams.toString(), streams.containsAll(Arrays.asList(main.getString(R.string.select_a_stream), "WBGO Jazz Bee")));
        final View jazzBee = find(picker.getWindow().getDecorView(), "WBGO Jazz Bee");
        final ListView list = (ListView) jazzBee.getParent();
        // Clicked through the ListView, so its item click listener runs with that row's position.
        list.performItemClick(jazzBee, list.indexOfChild(jazzBee), 0);
        AppStart.waitUntil(() -> texts(layouts()).contains("On Jazz Bee"), "the Jazz Bee layouts");
        // The picked stream becomes the selected station, id 2, and the picker has closed.
        assertEquals(2, App.ctx().model().getLiveSelectedStation().getId());
        assertTrue(!picker.isShowing());
    }

    /** The job: pulling the station down reloads the stations and shows their layouts again. */
    @Test
    public void pullingDownReloadsTheStations() {
        final SwipeRefreshLayout swipe = main.findViewById(R.id.stationGroupSwipeLayout);
        final CurrentBadStationGroupAdapter before = stationGroupView().getAdapter();
        // The swipe layout's position on screen, so the pull starts 10 px below its top.
        final int[] at = new int[2];
        swipe.getLocationOnScreen(at);
        final long down = SystemClock.uptimeMillis();
        float y = at[1] + 10;
        swipe.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, y, 0));
        // Thirty moves of 20 px, 10 ms apart, pull the finger 600 px down before the release at
        // 400 ms.
        for (int i = 1; i <= 30; i++) {
            y += 20;
            swipe.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(down, down + 400, MotionEvent.ACTION_UP, 100, y, 0));
        // The layout must be refreshing right after the release.
        assertTrue(swipe.isRefreshing());
        // the spinner's animation ends; Android's drawing then calls View.onAnimationEnd, which Robolectric leaves out
        final View spinner = swipe.getChildAt(1);
        AppStart.waitUntil(() -> spinner.getAnimation() == null, "the spinner to settle");
        // Calling onAnimationEnd by reflection lets the refresh go on as it would after drawing.
        ReflectionHelpers.callInstanceMethod(spinner, "onAnimationEnd");

        // A new adapter instance shows that the stations were reloaded and not just redrawn.
        AppStart.waitUntil(() -> stationGroupView().getAdapter() != before, "the stations to reload");
        AppStart.waitUntil(() -> !swipe.isRefreshing() && cards(layouts()) > 0, "the layouts again");
    }

    /** The job: each kind of card of the RSS grid opens its target (OnSegmentClickHelper). */
    @Test
    public void eachKindOfCardOpensItsTarget() {
        // Each pair is a card title and what the card must start: a component class name, or the
        // action for an intent that has no component.
        final String[][] expected = {
                {"Blue Note at 85: the sessions that made the label", SegmentDetailsActivity.class.getName()},
                {"Tickets: Newark Jazz Festival", Intent.ACTION_VIEW},
                {"Live from the Village Vanguard", WebActivity.class.getName()},
                {"Video: Christian McBride in the studio", VideoPlayerActivity.class.getName()},
                {"Morning Jazz: Coltrane at 100", SegmentDetailsActivity.class.getName()},
                {"Jazz Night in America: every episode", ProgramDetailsActivity.class.getName()},
                {"Morning Jazz: the latest show", SegmentDetailsActivity.class.getName()},
        };
        final RecyclerView grid = main.findViewById(R.id.newsGridView);
        // Each card is scrolled into view and clicked, and the intent it started is taken, so the
        // next card's check starts clean.
        for (int i = 0; i < expected.length; i++) {
            final View card = card(grid, i);
            assertEquals(expected[i][0], ((TextView) card.findViewById(R.id.title)).getText().toString());
            card.performClick();
            final String target = expected[i][1];
            AppStart.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null, "the target of " + target);
            final Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(expected[i][0], target, started.getComponent() != null ? started.getComponent().getClassName() : started.getAction());
        }
        // a card that names a screen of the app opens it in the shell
        final View onDemand = card(grid, 9);
        // Position 9 is a card whose target is a fragment in the main activity's navigation host
        // rather than a new activity.
        assertEquals("Shows on demand", ((TextView) onDemand.findViewById(R.id.title)).getText().toString());
        onDemand.performClick();
        AppStart.waitUntil(() -> shown() instanceof OnDemandFragment, "the On Demand screen");
    }

    private StationGroupView stationGroupView() {
        return main.findViewById(R.id.stationGroupView);
    }

    /**
     * The job: each station's playlist shows the song its now-playing feed has on now, in each format the app reads,
     * with the album art the iTunes search finds; a daily feed is read from the cache the second time.
     */
    @Test
    public void eachFeedFormatShowsTheSongOnNow() throws Exception {
        // Pairs of station name and id; the id looks up the station's feed and its most recent
        // song.
        final String[][] stations = {{"WBGO News", "3"}, {"WBGO Latin Jazz", "11"}, {"WBGO Classics", "12"}, {"WBGO Kids", "13"}};
        for (String[] station : stations) {
            tapTab(station[0]);
            showsTheSongOnNow(Integer.parseInt(station[1]));
        }
        tapTab("WBGO");
        // The first station's tab opens the stream picker again, and the same stream as in the
        // picker test is chosen.
        final View jazzBee = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "WBGO Jazz Bee");
        ((ListView) jazzBee.getParent()).performItemClick(jazzBee, ((ListView) jazzBee.getParent()).indexOfChild(jazzBee), 0);
        showsTheSongOnNow(2); // NPR Composer

        // the Classics' daily playlist is in the cache now: what the cache holds is shown when it is selected again
        final String daily = App.ctx().model().getStation(12).getDisplayLiveStreamUrl();
        // Midnight today at UTC-5, written as the date followed by T00:00:00, so the cached song
        // covers the whole day.
        final String today = LocalDate.now(ZoneOffset.ofHours(-5)) + "T00:00:00";
        // The record expires 600 seconds from now, so it is still valid when the station is
        // selected again.
        App.ctx().cacheDb().keyValueDao().insert(CacheRecord.create(daily, "<playlist><song><artist>WBGO Archive</artist>"
                + "<title>From the cache</title><date>" + today + "</date><start>00:00:00</start><end>23:59:59</end></song></playlist>",
                org.threeten.bp.Instant.now().plusSeconds(600)));
        // Switching away and back selects the station again, and the song must then come from the
        // cached record.
        tapTab("WBGO Kids");
        tapTab("WBGO Classics");
        AppStart.waitUntil(() -> song(12) != null && song(12).trackName.equals("From the cache"), "the cached playlist");
    }

    private static SongInfo song(int station) {
        return PlaylistDatasource.getMostRecentSong(station);
    }

    /** The station's playlist shows the song of its feed (read before and after, as the song may change) and its art. */
    private void showsTheSongOnNow(int station) throws Exception {
        // The feed's titles are read before the wait and again after it, because the song may
        // change in between; the model's song must be in one of the two sets.
        final String feed = App.ctx().model().getStation(station).getDisplayLiveStreamUrl();
        final List<String> onNow = onNow(feed);
        // Waits for both the song and its thumbnail, since the art can arrive after the song.
        AppStart.waitUntil(() -> song(station) != null && LangUtils.isNotEmpty(song(station).thumbnailUrl), "the song of " + feed);
        onNow.addAll(onNow(feed));
        assertTrue(song(station) + " " + onNow, onNow.contains(song(station).trackName));
        final String title = song(station).trackName;
        AppStart.waitUntil(() -> String.join(" ", texts(station())).contains(title), "the playlist to show " + title);
        // the album art the iTunes search found (artworkUrl100, taken at 500x500)
        assertTrue(song(station).thumbnailUrl, song(station).thumbnailUrl.matches(".*/images/art/.*-500x500\\.png"));
    }

    /** The program on air at WBGO now, by the stand-in's schedule (stubs/rbm-server stations.xml). */
    public static String wbgoOnAir() {
        // Works in New York time: before 6 it is the night program; before 12 it is a weekday or a
        // weekend morning program, by day of week (Monday is 1 and Friday is 5); otherwise it is
        // the evening program. For example, Saturday at 9:00 gives Weekend Brunch.
        final LocalDateTime now = LocalDateTime.now(ZoneId.of("America/New_York"));
        if (now.getHour() < 6) return "Jazz After Hours";
        if (now.getHour() < 12) return now.getDayOfWeek().getValue() < 6 ? "Morning Jazz" : "Weekend Brunch";
        return "Jazz Night in America";
    }

    /** The titles of the feed's songs that play now (all when the feed gives no times). */
    private static List<String> onNow(String feed) throws Exception {
        // Reads the whole feed from its URL and decodes it as UTF-8.
        final String body = new String(new URL(feed).openStream().readAllBytes(), StandardCharsets.UTF_8);
        // One pattern covers JSON title fields, XML title tags and JSON trackName fields,
        // capturing up to the closing quote or tag.
        final List<String> titles = values(body, "(?:\"title\": \"|<title>|\"trackName\": \")([^\"<]+)");
        final List<String> starts = values(body, "(?:\"start\": \"|<start>)([0-9:]+)");
        final List<String> ends = values(body, "(?:\"end\": \"|<end>)([0-9:]+)");
        final List<String> result = new ArrayList<>();
        // Feeds whose URL contains offset=-5 give their times at UTC-5; all other feeds give them
        // at UTC.
        final LocalTime now = LocalTime.now(ZoneOffset.ofHours(feed.contains("offset=-5") ? -5 : 0));
        for (int i = 0; i < titles.size(); i++) {
            // Starts and ends are matched to titles by index, and a title plays now when start <=
            // now < end; for example, start 10:00, end 10:30 and now 10:15 keeps the title. When
            // there are no start times, every title counts.
            if (starts.isEmpty() || !now.isBefore(LocalTime.parse(starts.get(i))) && now.isBefore(LocalTime.parse(ends.get(i)))) {
                result.add(titles.get(i));
            }
        }
        return result;
    }

    private static List<String> values(String text, String regex) {
        final List<String> values = new ArrayList<>();
        // Collects capture group 1 of each match, in order of appearance.
        final Matcher m = Pattern.compile(regex).matcher(text);
        while (m.find()) values.add(m.group(1));
        return values;
    }

    private View card(RecyclerView grid, int position) {
        // Scrolls first and then waits for the holder, because the position is only bound after
        // layout.
        grid.scrollToPosition(position);
        AppStart.waitUntil(() -> grid.findViewHolderForAdapterPosition(position) != null, "card " + position);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }

    private View station() {
        // The station's content is the first child of the station group view.
        return ((ViewGroup) main.findViewById(R.id.stationGroupView)).getChildAt(0);
    }

    private RecyclerView layouts() {
        // Null while a news river is shown; cards, holders and texts all accept null.
        return station() instanceof RecyclerView ? (RecyclerView) station() : null;
    }

    /** The cards of the station's first RSS grid or news river. */
    private static int cards(View station) {
        if (station == null) return 0;
        // A river keeps its cards under R.id.content and a layouts list under R.id.newsGridView;
        // findViewById returns the first match, so only the first grid is counted.
        final RecyclerView grid = station.findViewById(station instanceof NewsRiversView ? R.id.content : R.id.newsGridView);
        // A missing grid or adapter counts as zero cards, so a wait keeps polling.
        return grid != null && grid.getAdapter() != null ? grid.getAdapter().getItemCount() : 0;
    }

    private static List<String> holders(RecyclerView list) {
        final List<String> holders = new ArrayList<>();
        // A null list gives an empty list of names.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            holders.add(list.getChildViewHolder(list.getChildAt(i)).getClass().getSimpleName());
        }
        return holders;
    }

    private static View holder(RecyclerView list, String type) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildViewHolder(list.getChildAt(i)).getClass().getSimpleName().equals(type)) return list.getChildAt(i);
        }
        // The failure message lists the holders that are present.
        throw new AssertionError("no " + type + " in " + holders(list));
    }

    private static List<String> texts(View view) {
        final List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Views that are not shown are skipped along with their children, so only on-screen text
        // is collected; empty texts are left out too.
        if (view == null || !view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private void tapTab(String station) {
        // Tabs are found by a content description equal to the station's name.
        final View tab = find(main.findViewById(R.id.tabs), station);
        tab.performClick();
        // Idles so the tab's selection, and any dialog it opens, are done before the test goes on.
        AppStart.idle();
    }

    private static void tapText(View root, String text) {
        final ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first view whose text contains the given text, ignoring case; if nothing
        // matches, get(0) throws IndexOutOfBoundsException.
        found.get(0).performClick();
    }

    /** The view whose content description is the station's name. */
    private static View find(View root, String name) {
        final ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches content descriptions that contain the name, ignoring case, so
        // a name that begins another tab's name would also match; the loop keeps only an exact
        // match.
        root.findViewsWithText(found, name, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        for (View view : found) {
            if (name.contentEquals(view.getContentDescription())) return view;
        }
        throw new AssertionError("no " + name);
    }
}
