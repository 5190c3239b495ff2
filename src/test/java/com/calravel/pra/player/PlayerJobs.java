package com.calravel.pra.player;

import android.app.Activity;
import android.content.Intent;
import android.media.session.MediaSession;
import android.support.v4.media.session.MediaSessionCompat;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calravel.App;
import com.calravel.AppStart;
import com.calravel.R;
import com.calravel.activity.SegmentDetailsActivity;
import com.calravel.rbm.data.Segment;
import com.calravel.rbm.data.Station;
import com.calravel.stubs.media.MediaServer;
import com.calravel.stubs.rbm.RbmServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

/** What the tests of the player's jobs share: the stand-ins, the start and the taps, done as StartApp does them. */
abstract class PlayerJobs {

    /**
     * Runs before each subclass's first test, so every test class has the media and station
     * servers up.
     */
    @BeforeClass
    public static void standIns() throws IOException {
        RbmServer.shared();
        MediaServer.shared();
    }

    /** Launches the app as the home screen does, skips the registration as a new user may, and returns the main screen. */
    static Activity mainScreen() {
        final Activity screen = AppStart.toMainScreen();
        // The station arrives after the main screen is shown, and callers read
        // player().getStation() straight away.
        AppStart.waitUntil(() -> player().getStation() != null, "the live page's station");
        return screen;
    }

    /**
     * Picks a station as a listener does: taps the first-level station's tab in the live page's picker and, when
     * the station is one of its channels, the channel in the picker's list.
     */
    static void pickStation(Activity main, int tabIndex, String channelName) {
        final ViewGroup tabs = main.findViewById(R.id.tabs);
        // Tabs are found by a tag equal to the index, not by child position.
        withTag(tabs, tabIndex).performClick();
        AppStart.idle();
        // A tab's tap opens the channel picker as a dialog, and it is the latest dialog shown.
        final Dialog picker = ShadowDialog.getLatestDialog();
        final ListView channels = find(picker.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < channels.getCount(); i++) {
            if (((Station) channels.getItemAtPosition(i)).getName().equals(channelName)) {
                // getChildAt(i) is the item at position i only while the list shows from its first
                // item.
                channels.performItemClick(channels.getChildAt(i), i, channels.getItemIdAtPosition(i));
                AppStart.waitUntil(() -> player().getStation().getName().equals(channelName), channelName);
                return;
            }
        }
        // Reached when no channel has that name.
        throw new AssertionError("no channel " + channelName);
    }

    /** The next activity the app starts from its application context (not from an activity), as Android starts it. */
    static Activity nextStartedByTheApp(Class<? extends Activity> type) {
        // Starts made from the application context are recorded on the application's shadow, not
        // on an activity's shadow.
        final ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        final Intent[] started = new Intent[1];
        AppStart.waitUntil(() -> {
            Intent intent;
            // Each poll drains the whole queue and keeps the last match. Intents for other
            // activities are consumed and cannot be read later.
            while ((intent = app.getNextStartedActivity()) != null) {
                if (intent.getComponent().getClassName().equals(type.getName())) {
                    started[0] = intent;
                }
            }
            return started[0] != null;
        }, type.getSimpleName());
        return AppStart.start(started[0]);
    }

    private static View withTag(View view, Object tag) {
        if (tag.equals(view.getTag())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final View found = withTag(((ViewGroup) view).getChildAt(i), tag);
                if (found != null) {
                    return found;
                }
            }
        }
        // Fails only for an Integer tag on a view without a parent. Otherwise it returns null, so
        // the caller's loop goes on to the next child.
        return tag instanceof Integer && view.getParent() == null ? fail("no view tagged " + tag) : null;
    }

    /**
     * Depth-first search that returns the first view of the type, or null when there is none.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Declared to return a View so it can stand in the conditional above; it always throws.
     */
    private static View fail(String message) {
        throw new AssertionError(message);
    }

    /** The collapsed panel's play/pause button. */
    static View playPause(Activity screen) {
        // Looked up inside the panel, so a view with the same id elsewhere on the screen is not
        // picked.
        return screen.findViewById(R.id.player).findViewById(R.id.play_pause);
    }

    static Player player() {
        return App.getAudioService();
    }

    /** Taps play on the panel and waits until the stream plays. */
    static void playFromThePanel(Activity screen) {
        playPause(screen).performClick();
        AppStart.waitUntil(() -> player().isPlaying(), "the stream to play");
    }

    /** An episode of Morning Jazz of the last week (stubs/rbm-server stations.xml), as a search result hands it on. */
    static Segment anEpisode() {
        final Date now = new Date();
        // Program 501 over the last seven days. get(0) throws if that week has no segment.
        return App.getStationsService().getOnDemandProgramSegments(501,
                new Date(now.getTime() - TimeUnit.DAYS.toMillis(7)), now).getSegments().get(0);
    }

    /** Opens the episode's page, taps the panel's offer to play it and waits until it plays; returns the page. */
    static Activity playFromItsPage(Activity main, Segment episode) {
        SegmentDetailsActivity.start(main, episode);
        // start() only records the intent, so the page is started here by hand.
        final Activity page = AppStart.start(AppStart.nextStarted(main).intent);
        final View playOnDemand = page.findViewById(R.id.player).findViewById(R.id.play_on_demand);
        AppStart.waitUntil(playOnDemand::isShown, "the panel's offer to play the episode");
        playOnDemand.performClick();
        // Both checks are needed: a live stream still playing would satisfy isPlaying() alone.
        AppStart.waitUntil(() -> player().isPlaying() && player().isOnDemandMode(), "the episode");
        return page;
    }

    /**
     * The system server's part: it hands a controller's transport controls and the media buttons to the
     * framework callback of the app's media session, which the support library's session forwards on.
     */
    static MediaSession.Callback sessionCallback() {
        // Reads private fields down to the framework callback. The names session and the two
        // mCallback fields must match the library and the platform Robolectric runs, or field()
        // fails.
        final MediaSessionCompat session = field(App.ctx().getMediaSessionHelper(), "session");
        final MediaSession framework = (MediaSession) session.getMediaSession();
        final Object handler = field(framework, "mCallback");
        return field(handler, "mCallback");
    }

    static Intent mediaButton(int keyCode) {
        // Only one ACTION_DOWN event is sent, and no ACTION_UP follows it.
        return new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, keyCode));
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) {
        // getDeclaredField() sees only a class's own fields, so the loop walks up the
        // superclasses.
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                final Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(owner);
            } catch (NoSuchFieldException e) {
                // declared higher up
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name + " in " + owner.getClass());
    }
}
