/*
 * Drives the app from launch, through the splash, to the registration screen, then taps the
 * Facebook button and checks that FacebookActivity was asked for. Robolectric only records started
 * activities, so the test builds that activity itself from the captured intent and runs it to
 * setup. It then checks that the latest dialog is a showing WebDialog whose WebView loaded the
 * OAuth page for the app id held in the app's resources. loadedUrl finds that WebView by walking
 * the dialog's view tree.
 */
package com.calravel.pra.registration.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.calravel.AppStart;
import com.calravel.R;
import com.calravel.rbm.RbmApi;
import com.calravel.stubs.rbm.RbmServer;
import com.facebook.FacebookActivity;
import com.facebook.internal.WebDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Facebook sign-in on the registration screen: the button opens Facebook's login. */
@RunWith(RobolectricTestRunner.class)
public class FacebookSignInTest {

    /**
     * The RBM client's base URL must point at the shared server before any screen is launched and
     * starts talking to it.
     */
    @Before
    public void setUp() throws Exception {
        RbmApi.config.baseUrl = RbmServer.shared();
        // A normal permission the manifest asks for: Android grants it at the install.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
    }

    /** The job: a new user taps "Log in with Facebook"; Facebook's login activity opens on its login page. */
    @Test
    public void theFacebookButtonOpensFacebooksLogin() {
        final Activity splash = AppStart.launch();
        // nextStarted gives the intent the splash started, and start turns it into the next
        // activity, which must be the registration screen for a user with no stored sign-in.
        final Activity registration = AppStart.start(AppStart.nextStarted(splash).intent);
        assertEquals(RegistrationActivity.class, registration.getClass());
        final View button = registration.findViewById(R.id.login_with_facebook);
        // The button can exist before it is visible, so the wait ends only once the form is
        // actually shown.
        AppStart.waitUntil(button::isShown, "the registration form");

        button.performClick();
        final ShadowActivity.IntentForResult login = AppStart.nextStarted(registration);
        assertEquals(FacebookActivity.class.getName(), login.intent.getComponent().getClassName());
        // Started for a result, the activity knows who called it.
        final ActivityController<FacebookActivity> controller = Robolectric.buildActivity(FacebookActivity.class, login.intent);
        // This is set on the instance before setup() runs its lifecycle, so the activity has a
        // caller from its first step. assertFalse(isFinishing) below checks that, with a caller,
        // it stays open.
        shadowOf(controller.get()).setCallingActivity(registration.getComponentName());
        final FacebookActivity facebook = controller.setup().get();
        // Lets the queued work of the new activity run so that its login dialog has been shown
        // before it is looked up.
        AppStart.idle();

        assertFalse(facebook.isFinishing());
        // getLatestDialog returns the last dialog shown anywhere during the test, which here
        // should be Facebook's page.
        final Dialog page = ShadowDialog.getLatestDialog();
        assertTrue(page instanceof WebDialog && page.isShowing());
        final String url = loadedUrl(page.getWindow().getDecorView());
        // The URL is the failure message, so a mismatch shows what was loaded. The client id must
        // equal the app id string from resources.
        assertTrue(url, url.startsWith("https://m.facebook.com/") && url.contains("/dialog/oauth?client_id="
                + registration.getString(R.string.start__facebook_app_id)));
    }

    /**
     * Depth-first search of the view tree. A WebView answers at once with its last loaded URL and
     * its own children are not searched. Null means no WebView with a loaded URL was found.
     */
    private static String loadedUrl(View view) {
        if (view instanceof WebView) {
            return shadowOf((WebView) view).getLastLoadedUrl();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final String url = loadedUrl(((ViewGroup) view).getChildAt(i));
                // A null from one child, meaning no WebView or nothing loaded, moves the search on
                // to the next sibling.
                if (url != null) {
                    return url;
                }
            }
        }
        return null;
    }
}
