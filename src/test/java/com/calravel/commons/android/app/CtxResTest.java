/*
 * Checks the Ctx and Res helpers against a running BaseApp: string lookup by id and by name,
 * screen size from resource qualifiers, finding the Activity behind a wrapped context, turning
 * startActivityForResult into an RxJava stream, and handing out request codes. Lookups by name
 * return optional values, which are empty when no resource of that name and type exists. The
 * result test relies on Ctx routing the activity's result back to the stream that made the
 * request.
 */
package com.calravel.commons.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Configuration;

import androidx.fragment.app.FragmentActivity;

import com.calravel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import io.reactivex.observers.TestObserver;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class CtxResTest {

    @Test
    public void resourcesOfTheApplication() {
        // Ctx.get() must be the very BaseApp instance that Robolectric created from the Config
        // annotation, not a wrapper around it.
        assertSame(BaseApp.getInstance(), Ctx.get());
        assertEquals("Permission denied", Ctx.str(R.string.permissions_denied));
        // Res.str and Ctx.str read the same string resource, so they must give the same text.
        assertEquals(Ctx.str(R.string.permissions_denied), Res.str(R.string.permissions_denied));
    }

    @Test
    public void resourcesByName() {
        Res res = Res.get(Ctx.get());
        assertEquals("Permission denied", res.getString("permissions_denied").orElse(""));
        // getIdentifier turns a name and a type into the generated R constant; orElse(0) makes a
        // missing name fail the comparison, because 0 is never a valid resource id.
        assertEquals(R.string.permissions_denied, res.getIdentifier("permissions_denied", "string").orElse(0));
        // Names that do not exist give empty results for strings, booleans and integers alike, and
        // nothing is thrown.
        assertFalse(res.getString("menuItem_no_such_url").isPresent());
        assertFalse(res.getBoolean("menuItem_no_such_browser").isPresent());
        assertFalse(res.getInt("no_such_integer").isPresent());
    }

    @Test
    @Config(qualifiers = "large")
    public void screenSize() {
        // The large qualifier sets the configuration's screen layout, which screenSize reports as
        // SCREENLAYOUT_SIZE_LARGE.
        assertEquals(Configuration.SCREENLAYOUT_SIZE_LARGE, Ctx.screenSize());
    }

    @Test
    public void activityBehindAContext() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The ContextWrapper hides the activity, so both lookups have to unwrap the base context
        // to reach it.
        assertSame(activity, Ctx.activity(new ContextWrapper(activity)));
        assertSame(activity, Ctx.fragmentActivity(new ContextWrapper(activity)));
        // The application context has no activity behind it, and a plain Activity is not a
        // FragmentActivity, so both lookups give null.
        assertNull(Ctx.activity(Ctx.get()));
        assertNull(Ctx.fragmentActivity(Robolectric.buildActivity(Activity.class).setup().get()));
    }

    @Test
    public void startActivityForResultDeliversTheResult() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Intent request = new Intent("com.calravel.test.PICK");
        // test() subscribes at once, so the request is started now and the stream stays open until
        // a result arrives.
        TestObserver<ActivityResult> result = Ctx.startActivityForResult(activity, request).test();
        result.assertNotComplete();

        Intent data = new Intent().putExtra("picked", 7);
        // The result is delivered for the intent the helper actually started, with its request
        // code, as the system would deliver it.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, data);

        // Exactly one value arrives, carrying the result code and the extras of the returned data
        // intent.
        result.assertValueCount(1);
        ActivityResult value = result.values().get(0);
        assertEquals(Activity.RESULT_OK, value.code);
        assertEquals(7, value.data.getIntExtra("picked", 0));
    }

    @Test
    public void requestCodesFitInSixteenBitsAndDiffer() {
        // Two calls in a row must differ, and the range check keeps the first code positive and
        // within sixteen bits, the limit FragmentActivity puts on request codes.
        int first = Ctx.nextRequestCode();
        int second = Ctx.nextRequestCode();
        assertNotEquals(first, second);
        assertTrue(first > 0 && first <= 0xffff);
    }
}
