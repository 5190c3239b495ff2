/*
 * Checks the Permissions helper for one runtime permission on an activity. A permission that is
 * already granted completes at once. A permission the user denied before errors, unless the
 * request is told to ignore that denial. A request that goes to the system completes when its
 * pending Request receives the grant. Pending requests are looked up by request code, which is how
 * the answer Android delivers reaches the observer that asked.
 */
package com.calravel.commons.android.app;

import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import io.reactivex.observers.TestObserver;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PermissionsTest {

    /**
     * One activity, built up to resumed, for each test; its application and package manager hold
     * the grants and the rationale flag.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void grantedPermissionCompletesAtOnce() {
        shadowOf(activity.getApplication()).grantPermissions(RECORD_AUDIO);
        Permissions.askFor(RECORD_AUDIO).on(activity).test().assertComplete();
    }

    @Test
    public void permissionDeniedBeforeFailsUnlessAskedAgain() {
        // Setting the rationale flag to true makes the permission count as denied before, which
        // the helper reports as an error with the message Denied.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(RECORD_AUDIO, true);
        Permissions.askFor(RECORD_AUDIO).on(activity).test().assertErrorMessage("Denied");

        // as VoiceRecordingFragment asks: the user is asked again
        TestObserver<Void> asked = Permissions.askFor(RECORD_AUDIO).setIgnoreSelfDenied(true).on(activity).test();
        // Not terminated: the helper has asked the system and is waiting for the answer.
        asked.assertNotTerminated();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(RECORD_AUDIO, request.requestedPermissions[0]);

        // The request code Robolectric recorded finds the pending request; a null here would mean
        // the answer could never reach the observer.
        Permissions.Request pending = Permissions.requests(request.requestCode);
        assertNotNull(pending);
        // Passing the grant result through the pending request completes the observer that was
        // waiting.
        pending.onRequestPermissionsResult(activity, request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        asked.assertComplete();
    }
}
