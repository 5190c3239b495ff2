package com.calravel.pra.player;

import android.app.Activity;
import android.content.Intent;
import android.media.session.MediaSession;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.View;

import com.calravel.App;
import com.calravel.AppStart;
import com.calravel.R;
import com.calravel.activity.MainActivity;
import com.calravel.pra.registration.app.RegistrationActivity;
import com.calravel.stubs.media.MediaServer;
import com.calravel.stubs.rbm.RbmServer;

import java.io.IOException;
import java.lang.reflect.Field;

import org.robolectric.shadows.ShadowActivity;

/** The start and the taps the player's jobs share, done as StartApp does them. */
final class PlayerJobs {

    private PlayerJobs() {
    }

    static void standIns() throws IOException {
        RbmServer.shared();
        MediaServer.shared();
    }

    /** Launches the app as the home screen does, skips the registration as a new user may, and returns the main screen. */
    static Activity mainScreen() {
        Activity screen = AppStart.launch();
        while (!(screen instanceof MainActivity)) {
            final Activity starter = screen;
            final ShadowActivity.IntentForResult started = AppStart.nextStarted(starter);
            screen = AppStart.start(started.intent);
            if (screen instanceof RegistrationActivity) {
                final Activity registration = screen;
                AppStart.waitUntil(() -> registration.findViewById(R.id.skip) != null
                        && registration.findViewById(R.id.skip).isShown(), "the registration form");
                registration.findViewById(R.id.skip).performClick();
                AppStart.returnResult(registration, starter, started);
                screen = starter;
            }
        }
        AppStart.waitUntil(() -> player().getStation() != null, "the live page's station");
        return screen;
    }

    /**
     * Ends the app's playback as the end of its process does: Robolectric keeps the threads of a test's app, and a
     * stream reader left running holds a thread of RxJava's computation pool (as many as cores) for good.
     */
    static void endProcess() {
        player().stop();
        AppStart.idle();
    }

    /** The collapsed panel's play/pause button. */
    static View playPause(Activity screen) {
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

    /**
     * The system server's part: it hands a controller's transport controls and the media buttons to the
     * framework callback of the app's media session, which the support library's session forwards on.
     */
    static MediaSession.Callback sessionCallback() {
        final MediaSessionCompat session = field(App.ctx().getMediaSessionHelper(), "session");
        final MediaSession framework = (MediaSession) session.getMediaSession();
        final Object handler = field(framework, "mCallback");
        return field(handler, "mCallback");
    }

    static Intent mediaButton(int keyCode) {
        return new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, keyCode));
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) {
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
