package com.calravel;

import android.view.View;
import android.view.WindowManagerGlobal;

import androidx.core.content.FileProvider;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.calravel.commons.android.app.BaseApp;
import com.calravel.pma.alarm.app.AlarmManagerContext;
import com.calravel.pma.feature.nowplaying.data.PlaylistDatasource;
import com.calravel.pma.triton.Triton;

import java.lang.reflect.Field;
import java.util.Map;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part between two tests: Android ends an app's process, and what it holds with it. Robolectric keeps
 * the JVM, where an earlier test's app would go on: its windows, its now-playing timer, its player's stream and its
 * Triton session posting to the next test's main looper, the file provider's paths in that test's folders, the
 * alarms' context with its app, the songs its playlists read, and the process's lifecycle counting its started
 * activities.
 */
public final class EndOfProcess implements TestEnvironmentLifecyclePlugin {
    /** The window manager of the test set up last (Robolectric makes a new one for each test, keeping the old). */
    private static WindowManagerGlobal windows;

    @Override
    public void onSetupApplicationState() {
        AppStart.androidVm(); // before the first app's process: the libraries find the VM when they first start
        if (windows != null) {
            // its windows go: a view of theirs that a late load lays out again would otherwise block the next
            // test's main looper with a traversal that the earlier test's choreographer never runs
            for (String name : windows.getViewRootNames()) {
                final View root = windows.getRootView(name);
                // a traversal it had scheduled went with the earlier test's looper queue, and its barrier with it
                ReflectionHelpers.setField(root.getViewRootImpl(), "mTraversalScheduled", false);
                windows.removeView(root, true);
            }
        }
        // Kept so the next setup removes this test's windows. The first setup has none to remove.
        windows = WindowManagerGlobal.getInstance();
        final BaseApp previous = BaseApp.getInstance();
        // instanceof also passes over a null app on the first setup. The null check passes over an
        // app with no player.
        if (previous instanceof App && ((App) previous).player() != null) {
            ((App) previous).player().stop(); // its live stream's reader would post to the next test's main looper
            // and its Triton session's event stream, open until the stream ends, an ad cue (a pre-roll screen)
            ((App) previous).model().getTriton().flatMap(Triton::sessionManager)
                    .ifPresent(Triton.SessionManager::stopSession);
        }
        if (previous instanceof App && ((App) previous).nowPlaying() != null) {
            ((App) previous).nowPlaying().stopTimer(); // after the player: its stop may start the timer again
        }
        // The private fields are reached by name. A renamed one throws here and fails the setup
        // rather than leaving its state to the next test.
        try {
            ((Map<?, ?>) field(FileProvider.class, "sCache").get(null)).clear();
            field(AlarmManagerContext.class, "instance").set(null, null); // it holds the app and its alarm manager
            ((Map<?, ?>) field(PlaylistDatasource.class, "sPlaylists").get(null)).clear();
            ((Map<?, ?>) field(PlaylistDatasource.class, "sPlaylistLastUpdate").get(null)).clear();

            final ProcessLifecycleOwner process = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
            final LifecycleRegistry lifecycle = (LifecycleRegistry) process.getLifecycle();
            // Pause comes before stop, as when a process goes to the background. Each is sent only
            // from a state that has it, so a process already stopped gets neither.
            if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
            }
            if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
            }
            // With nothing counted and both events marked sent, the next test's first started
            // activity sends ON_START, and its first resumed one sends ON_RESUME, from zero.
            field(ProcessLifecycleOwner.class, "mStartedCounter").setInt(process, 0);
            field(ProcessLifecycleOwner.class, "mResumedCounter").setInt(process, 0);
            field(ProcessLifecycleOwner.class, "mPauseSent").setBoolean(process, true);
            field(ProcessLifecycleOwner.class, "mStopSent").setBoolean(process, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Only fields declared by that class are found, not inherited ones. Each is made accessible so
     * private ones can be read and set.
     */
    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        final Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
