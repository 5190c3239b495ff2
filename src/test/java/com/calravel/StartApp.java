package com.calravel;

import static com.calravel.AppStart.name;
import static com.calravel.AppStart.visibleTexts;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.calravel.activity.MainActivity;
import com.calravel.pra.registration.app.RegistrationActivity;
import com.calravel.rbm.RbmApi;
import com.calravel.stubs.allegiance.AllegianceServer;
import com.calravel.stubs.bitly.BitlyServer;
import com.calravel.stubs.media.MediaServer;
import com.calravel.stubs.pbs.PbsServer;
import com.calravel.stubs.rbm.RbmServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts the app as Android does, under Robolectric: the Application, then the launcher activity the manifest
 * names, against the stand-in RBM server (stubs/rbm-server). It follows the start through the initialization
 * gate (on a first start the registration is skipped, as a user may do) to the main screen, opens its drawer
 * menu, and prints what each screen shows.
 *
 * <p>Run it with {@code mvn -q test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @BeforeClass
    public static void standIns() throws Exception {
        // Started once for the class, before the app starts in the test.
        RbmServer.shared();
        MediaServer.shared();
        PbsServer.shared();
        AllegianceServer.shared();
        BitlyServer.shared();
    }

    @Test
    public void start() {
        System.out.println("RBM stand-in: " + RbmApi.config.baseUrl);
        Activity screen = AppStart.launch();
        print(screen);

        // Each screen starts the next until the main screen. The registration is answered in
        // place, and the screen that asked for it goes on.
        while (!(screen instanceof MainActivity)) {
            final Activity starter = screen;
            final ShadowActivity.IntentForResult started = AppStart.nextStarted(starter);
            screen = AppStart.start(started.intent);
            if (screen instanceof RegistrationActivity) {
                final Activity registration = screen;
                final View skip = registration.findViewById(R.id.skip);
                // Waits for the form to show the skip button before tapping it.
                AppStart.waitUntil(() -> skip.isShown(), "the registration form");
                print(registration);
                // Prints the button's own text, or "skip" when it has none.
                System.out.println("   -> taps \"" + (skip instanceof TextView ? ((TextView) skip).getText() : "skip") + "\"");
                skip.performClick();
                // Its result goes back to the screen that asked, which then starts the next one,
                // so the loop asks that screen again.
                AppStart.returnResult(registration, starter, started);
                screen = starter;
            } else {
                print(screen);
            }
        }

        // The drawer is the content view's first child.
        final DrawerLayout drawer = (DrawerLayout) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("   -> opens the menu");
        drawer.openDrawer(GravityCompat.START, false); // Robolectric draws no frames to animate it
        AppStart.waitUntil(() -> drawer.isDrawerOpen(GravityCompat.START), "the drawer menu");
        print(screen);
    }

    private static void print(Activity activity) {
        System.out.println("== " + name(activity));
        for (String text : visibleTexts(activity)) {
            System.out.println("   " + text);
        }
    }
}
