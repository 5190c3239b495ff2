/*
 * Robolectric tests of the PBS show browser, driven the way a user reaches it: each test starts
 * the app on the PBS station's Live screen, and openShow walks from a schedule listing through its
 * details and watch-on-demand button to the show screen. Videos are found by title in the
 * episodes, specials and clips galleries and tapped. A started player is checked through the
 * Intent the shadow activity records, which play asserts names VideoPlayerActivity; some tests
 * then start that intent themselves. Helpers keep no state of their own; the show activity is
 * handed from openShow to each helper.
 */
package com.calravel.pma.feature.pbs.mm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.calravel.App;
import com.calravel.AppStart;
import com.calravel.R;
import com.calravel.ShadowGraphicsInterpolator;
import com.calravel.activity.VideoPlayerActivity;
import com.calravel.pma._refactoring.Dependencies;
import com.calravel.pma.feature.pbs.passport.LoginActivity;
import com.calravel.pma.feature.pbs.tvss.PbsScheduleTest;
import com.calravel.pma.feature.pbs.tvss.data.net.dto.Listing;
import com.calravel.stubs.media.MediaServer;
import com.calravel.stubs.pbs.PbsServer;
import com.calravel.stubs.rbm.RbmServer;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The PBS show browser (ShowActivity) on the Media Manager of stubs/pbs-server, and playing its videos. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGraphicsInterpolator.class)
public class ShowActivityTest {
    /**
     * The keys are the player's class name plus a suffix, and the tests read the started intent's
     * extras under these names to see the path and title handed to the player.
     */
    private static final String VIDEO_PATH = VideoPlayerActivity.class.getName() + ".VIDEO_PATH";
    private static final String VIDEO_TITLE = VideoPlayerActivity.class.getName() + ".VIDEO_TITLE";

    @BeforeClass
    public static void standIns() throws Exception {
        RbmServer.shared();
        MediaServer.shared();
        PbsServer.shared();
    }

    /** The job: a show's recent episodes, specials and extras, a season picked from all of them, an episode played. */
    @Test
    public void aShowsSeasonsEpisodesSpecialsAndExtrasAndAnEpisodePlayed() throws InterruptedException {
        final Activity show = openShow(PbsScheduleTest.startOnPbsStation(), "Nature");
        // Waits for a title from the extras before reading all texts at once, so the single
        // containsAll check below runs against filled galleries.
        AppStart.waitUntil(() -> AppStart.visibleTexts(show).contains("Nature Trailer"), "the show's extras");
        final List<String> texts = AppStart.visibleTexts(show);
        assertTrue(texts.toString(), texts.containsAll(List.of("Nature", "Recent", "Episodes", "Owls of the Night",
                "The Wild Pacific", "Arctic Summer", "Specials", "Nature's Great Migrations", "Extras",
                "Season 3 Preview", "Climbing a Redwood")));

        show.findViewById(R.id.season_select).performClick();
        final AlertDialog seasons = (AlertDialog) ShadowDialog.getLatestDialog();
        final ListView list = seasons.getListView();
        AppStart.idle();
        // The dialog's first text is skipped; texts 1 to 4 must be the recent entry followed by
        // the seasons in order.
        assertEquals(List.of("Recent", "Season 1", "Season 2", "Season 3"), AppStart.dialogTexts().subList(1, 5));
        // Position 1 is Season 1 because Recent sits at position 0 of the list.
        list.performItemClick(list.getChildAt(1), 1, 1); // Season 1
        final View episodes = show.findViewById(R.id.episodes);
        // Both conditions are needed: the season's episodes present and a recent-only episode
        // gone, so the wait ends only once the gallery is replaced, not merely added to.
        AppStart.waitUntil(() -> AppStart.visibleTexts(episodes).containsAll(List.of("Arctic Summer", "Desert Rain"))
                && !AppStart.visibleTexts(episodes).contains("Owls of the Night"), "the episodes of season 1");

        final Intent played = play(show, "Arctic Summer");
        assertEquals(System.getProperty("media.host") + "/media/asset-nature-s1e1.mp4", played.getStringExtra(VIDEO_PATH));
        final Activity player = AppStart.start(played);
        assertTrue(AppStart.visibleTexts(player).containsAll(List.of("Nature", "Arctic Summer")));

        // an episode tapped and the app closed before it is found: no player opens
        shadowOf(show).clearNextStartedActivities();
        // Clicked without idling, so the episode lookup is still pending when the app closes.
        thumbnail(show, "Arctic Summer").performClick();
        AppStart.close();
        Thread.sleep(2000); // the stand-in's answer
        AppStart.idle();
        assertNull(shadowOf(show).peekNextStartedActivity());
    }

    /** The job: a members-only episode plays only for a member whose Passport membership MVault finds active. */
    @Test
    public void aMembersOnlyEpisodePlaysOnlyForAnActivePassportMember() {
        final Activity show = openShow(PbsScheduleTest.startOnPbsStation(), "Nature");
        AppStart.waitUntil(() -> AppStart.visibleTexts(show).contains("Owls of the Night"), "the recent episodes");

        // Without a Passport sign-in, tapping a members-only episode starts the sign-in screen
        // instead of the player.
        tapThumbnail(show, "Owls of the Night"); // not signed in: the Passport sign-in
        assertEquals(LoginActivity.class.getName(), AppStart.nextStarted(show).intent.getComponent().getClassName());

        // This member's sign-in succeeds but the membership check fails, so a toast appears and no
        // activity is started for a result.
        Dependencies.get().pbsPassportManager().login("expired.member@example.org"); // signed in before it ended
        tapThumbnail(show, "Owls of the Night");
        AppStart.waitUntil(() -> ShadowToast.showedToast(show.getString(R.string.pbs_mvault_check_failed)),
                "the refusal");
        assertNull(shadowOf(show).peekNextStartedActivityForResult()); // no player

        // With an active membership, play's own assertion that the player was started must now
        // hold.
        Dependencies.get().pbsPassportManager().login("active.member@example.org");
        assertEquals("Owls of the Night", play(show, "Owls of the Night").getStringExtra(VIDEO_TITLE));
    }

    /** The job: after PBS KIDS the child lock asks for the code before other video: a wrong code closes it. */
    @Test
    public void afterPbsKidsTheChildLockAsksForTheCode() {
        final Activity main = PbsScheduleTest.startOnPbsStation();
        final Activity kids = openShow(main, "Curious George");
        // Opening a PBS KIDS show turns the child lock on; the test waits for that before leaving
        // it.
        AppStart.waitUntil(() -> App.ctx().model().getChildSecurity().isActivated(), "the child lock");
        kids.finish();

        final Activity show = openShow(main, "Nature");
        AppStart.waitUntil(() -> AppStart.visibleTexts(show).contains("The Wild Pacific"), "the recent episodes");
        final Intent video = play(show, "The Wild Pacific");

        // Starting the player while the lock is on brings up the code dialog; a wrong code must
        // finish the activity and show the wrong-code toast.
        final Activity locked = AppStart.start(video);
        enterCode("0000");
        assertTrue(locked.isFinishing());
        AppStart.waitUntil(() -> ShadowToast.showedToast(locked.getString(R.string.child_security_wrong_code)),
                "the refusal");

        final Activity unlocked = AppStart.start(video);
        // The accepted code is today's month followed by the two-digit year; entering it keeps the
        // player open and turns the lock off.
        enterCode(LocalDate.now().format(DateTimeFormatter.ofPattern("MMyy")));
        assertFalse(unlocked.isFinishing());
        assertFalse(App.ctx().model().getChildSecurity().isActivated());
    }

    /**
     * Checks that the latest dialog carries the child-lock title, types the code into its first
     * EditText found depth-first, confirms with the positive button and idles so the result is
     * applied before the caller asserts.
     */
    private static void enterCode(String code) {
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppStart.dialogTexts().contains(dialog.getContext().getString(R.string.child_security_title)));
        ((EditText) find(dialog.getWindow().getDecorView(), EditText.class)).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle();
    }

    /** Opens a show from the "watch on demand" of its TV listing on Live. */
    static Activity openShow(Activity main, String title) {
        // Keeps the first visible listing whose tag's title matches; later matches are ignored.
        View listing = null;
        for (View view : PbsScheduleTest.listings(main)) {
            if (listing == null && title.equals(((Listing) view.getTag()).title)) listing = view;
        }
        listing.performClick();
        final Activity details = AppStart.start(AppStart.nextStarted(main).intent);
        final View onDemand = details.findViewById(R.id.schedule);
        // The on-demand button may appear only after the details load, so the test waits until it
        // is shown before clicking.
        AppStart.waitUntil(onDemand::isShown, "watch on demand");
        onDemand.performClick();
        return AppStart.start(AppStart.nextStarted(details).intent);
    }

    /** Taps the video of that title and returns the player the app starts for it. */
    private static Intent play(Activity show, String title) {
        tapThumbnail(show, title);
        final Intent started = AppStart.nextStarted(show).intent;
        assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    private static void tapThumbnail(Activity show, String title) {
        thumbnail(show, title).performClick();
        AppStart.idle();
    }

    private static View thumbnail(Activity show, String title) {
        View item = null;
        // The galleries are searched in order and the first one holding the title wins, so a title
        // in episodes is never looked up in specials or clips.
        for (int gallery : new int[]{R.id.episodes, R.id.specials, R.id.clips}) {
            if (item == null) item = AppStart.withText(show.findViewById(gallery), title);
        }
        while (!(item.getParent() instanceof RecyclerView)) item = (View) item.getParent();
        return item.findViewById(R.id.image);
    }

    /**
     * Depth-first, parent before children: returns the view itself if it is of the type, else the
     * first match among its descendants, else null.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
