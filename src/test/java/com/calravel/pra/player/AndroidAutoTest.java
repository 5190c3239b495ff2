package com.calravel.pra.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.media.MediaBrowserCompat;

import androidx.media.MediaBrowserServiceCompat;

import com.calravel.AppStart;
import com.calravel.pra.player.service.MediaService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Android Auto (or another media browser) connected to the app's media browser service. */
@RunWith(RobolectricTestRunner.class)
public class AndroidAutoTest extends PlayerJobs {

    /** The job: the car browses the stations and plays a live one, which it asks for by its media id. */
    @Test
    public void theCarBrowsesTheStationsAndPlaysOne() {
        PlayerJobs.mainScreen();
        // the system's part: it binds the car's browser to the service the manifest names
        final Application app = RuntimeEnvironment.getApplication();
        final ComponentName component = new ComponentName(app, MediaService.class);
        final MediaService service = Robolectric.buildService(MediaService.class).create().get();
        // Robolectric has no system server to resolve the bind. The shadow application is told to
        // answer a bind to this component with the binder the created service returns for the
        // browser interface.
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(component,
                service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));

        final MediaBrowserCompat car = new MediaBrowserCompat(app, component, new MediaBrowserCompat.ConnectionCallback(), null);
        car.connect();
        AppStart.waitUntil(car::isConnected, "the car's connection");
        final List<MediaBrowserCompat.MediaItem> root = children(car, car.getRoot());
        // The first root item is taken as the parent of the live stations, so the test relies on
        // the browse tree's order.
        final List<MediaBrowserCompat.MediaItem> live = children(car, root.get(0).getMediaId());
        final List<String> titles = new ArrayList<>();
        for (MediaBrowserCompat.MediaItem item : live) {
            titles.add(String.valueOf(item.getDescription().getTitle()));
        }
        assertTrue(titles.toString(), titles.contains("WBGO"));
        final MediaBrowserCompat.MediaItem wbgo = live.get(titles.indexOf("WBGO"));
        assertTrue(wbgo.isPlayable());

        // The play command goes straight to the session's framework callback, as a connected
        // controller's transport control would arrive.
        PlayerJobs.sessionCallback().onPlayFromMediaId(wbgo.getMediaId(), null);
        AppStart.waitUntil(() -> PlayerJobs.player().isPlaying(), "WBGO in the car");
        assertTrue(PlayerJobs.player().isLiveMode());
        assertEquals("WBGO", PlayerJobs.player().getCurrentlyPlayingStation().getName());
        car.disconnect();
    }

    private static List<MediaBrowserCompat.MediaItem> children(MediaBrowserCompat browser, String parentId) {
        // The list holds the callback's result because the anonymous class can only capture an
        // effectively final local.
        final List<List<MediaBrowserCompat.MediaItem>> loaded = new ArrayList<>();
        browser.subscribe(parentId, new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String id, List<MediaBrowserCompat.MediaItem> children) {
                loaded.add(children);
            }
        });
        AppStart.waitUntil(() -> !loaded.isEmpty(), "the items of " + parentId);
        // Unsubscribing after the first load keeps later reloads of this parent from adding to a
        // list nobody reads. Only the first delivery is returned.
        browser.unsubscribe(parentId);
        return loaded.get(0);
    }
}
