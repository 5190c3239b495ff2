/*
 * Runs the voice-message flow from app launch: credentials are stored, the main activity is
 * reached, and the app menu's voice-recording item is followed. The test taps record, writes a
 * file at the path VoiceRecordingHelper gives, and taps record again. Tapping send must then start
 * a chooser that wraps an e-mail to the expected address, with the resource subject and a content
 * URI attachment. shown() reads whichever fragment the nav host currently holds, and that is what
 * the waits and view lookups go through.
 */
package com.calravel.pra.voicerecording.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calravel.App;
import com.calravel.AppStart;
import com.calravel.R;
import com.calravel.pma.app.navigation.NavigationDatasource;
import com.calravel.pra.voicerecording.view.VoiceRecordingFragment;
import com.calravel.rbm.Credentials;
import com.calravel.rbm.RbmApi;
import com.calravel.stubs.rbm.RbmServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Send Us Your Voice: a message recorded on the phone goes to the station by e-mail. */
@RunWith(RobolectricTestRunner.class)
public class VoiceRecordingTest {

    @Before
    public void setUp() throws Exception {
        RbmApi.config.baseUrl = RbmServer.shared();
        // The phone has a microphone, and the user allowed the app to record.
        shadowOf(App.ctx().getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        // Granting RECORD_AUDIO ahead of time keeps the record button from stopping at a
        // permission request.
        shadowOf(App.ctx()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    /** The job: a voice message is recorded and sent to the station's address. */
    @Test
    public void aVoiceMessageIsSentToTheStation() throws IOException {
        // Credentials are stored before launch, so the start the splash picks is for a signed-in
        // user. The next activity is cast to FragmentActivity and the test fails if it is not one.
        App.ctx().model().registration().storeCreds(new Credentials("listener@example.org", "secret1"));
        final Activity splash = AppStart.launch();
        final FragmentActivity main = (FragmentActivity) AppStart.start(AppStart.nextStarted(splash).intent);
        // Picks the menu item whose key is VOICE_RECORDING and navigates with its request.
        // findFirst().get() throws if the menu has no such item.
        App.ctx().getNavigation().getRouter().navigate(NavigationDatasource.forAppMenu(main).getMenuItems().stream()
                .filter(item -> item.key.equals(NavigationDatasource.VOICE_RECORDING)).findFirst().get().navigationRequest);
        // Navigation does not finish at once, so the wait polls until the nav host's fragment is a
        // VoiceRecordingFragment.
        AppStart.waitUntil(() -> shown(main) instanceof VoiceRecordingFragment, "Send Us Your Voice");
        final View screen = shown(main).requireView();

        // The first tap on rec_iv starts the recording and the second one, after the file is
        // written, stops it.
        screen.findViewById(R.id.rec_iv).performClick();
        AppStart.idle();
        // The file is written between the two taps at the path the helper builds for fileName(2),
        // so stopping finds a non-empty recording there.
        try (FileOutputStream microphone = new FileOutputStream(VoiceRecordingHelper.file(main, VoiceRecordingHelper.fileName(2)))) {
            microphone.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'}); // what the recorder writes
        }
        screen.findViewById(R.id.rec_iv).performClick();
        AppStart.idle();
        screen.findViewById(R.id.send).performClick();
        AppStart.idle();

        // getNextStartedActivity gives the intent that the send tap started from the main
        // activity.
        final Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The e-mail intent travels wrapped in the chooser as its EXTRA_INTENT.
        final Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@wbgo.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(main.getString(R.string.voicerecording__publish_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The attachment is expected as a content URI rather than a file path.
        assertEquals("content", ((android.net.Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    /**
     * Returns the fragment now in nav_host_fragment, or null before one is shown. A null makes the
     * instanceof check in the wait false.
     */
    private static Fragment shown(FragmentActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }
}
