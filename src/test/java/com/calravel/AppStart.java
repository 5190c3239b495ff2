package com.calravel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.media.MediaFormat;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewRootImpl;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Does the Android host's part of starting the app under Robolectric: the launcher activity that the manifest
 * names, the activities the app starts after it, the results they return, and what each screen shows.
 */
public final class AppStart {
    /**
     * The limit for each waitUntil, measured in wall time and not on the looper's clock.
     */
    private static final long TIMEOUT_MS = 30_000;
    /**
     * Roots made visible by showWindow. launch hides them, so only the new run's windows draw.
     */
    private static final List<ViewRootImpl> shown = new ArrayList<>();
    /**
     * Controllers in start order; close destroys them newest first.
     */
    private static final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    private AppStart() {
    }

    /** Starts the launcher activity of the app's manifest, as the home screen does. */
    public static Activity launch() {
        // the windows of an earlier run are gone: what their views still do (timers, loads) is not drawn
        for (ViewRootImpl root : shown) {
            ReflectionHelpers.setField(root, "mAppVisible", false);
        }
        shown.clear();
        started.clear();
        final Context context = ApplicationProvider.getApplicationContext();
        // Providers are created before the launch intent, as on a device, where they exist before
        // the first activity.
        installProviders(context);
        installDecoders();
        // a device has its id (64 bits in hex), which the app sends with its metrics; Robolectric's has none
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c2a9e7b1d4086");
        // frames come at the display's vsync, as on a device: unpaused, Robolectric draws the next frame at once
        // and moves its clock on, so a running animation (a marquee, a progress spinner) never lets the looper idle
        ShadowChoreographer.setPaused(true);
        // Null when the manifest names no launcher activity; start then throws.
        final Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return start(intent);
    }

    /**
     * Starts the app as a new user does and returns the main screen: the launcher activity, then each activity it
     * starts, where the registration is skipped ("Skip") as a user may do.
     */
    public static Activity toMainScreen() {
        Activity screen = launch();
        // Every screen before MainActivity must start another one within the timeout, or
        // nextStarted fails and lists what the screen shows.
        while (!(screen instanceof com.calravel.activity.MainActivity)) {
            final Activity starter = screen;
            final ShadowActivity.IntentForResult started = nextStarted(starter);
            screen = start(started.intent);
            // A finishing starter's window is hidden so its views stop drawing beneath the next
            // screen.
            if (starter.isFinishing()) {
                hideWindow(starter);
            }
            if (screen instanceof com.calravel.pra.registration.app.RegistrationActivity) {
                final Activity registration = screen;
                // Skip appears only once the form has loaded, and clicking earlier would find no
                // view.
                waitUntil(() -> registration.findViewById(R.id.skip) != null
                        && registration.findViewById(R.id.skip).isShown(), "the registration form");
                registration.findViewById(R.id.skip).performClick();
                // Registration was started for a result. It goes back to the starter, which then
                // starts the next screen, so the loop goes on from the starter.
                returnResult(screen, starter, started);
                screen = starter;
            }
        }
        return screen;
    }

    /**
     * Android's VM for the libraries that ask which VM they run on when they first start (before the app's process
     * starts): Retrofit then answers a call's callback on the main thread, as on a device, not on OkHttp's thread.
     */
    static void androidVm() {
        // Restored in finally, so nothing after Retrofit's class initialization sees "Dalvik".
        final String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            // true initializes the class and not just loads it, so its static platform choice runs
            // while the property says Dalvik.
            Class.forName("retrofit2.Platform", true, AppStart.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /**
     * The app may end its process (App.restart, System.exit); the host's JVM goes on, and the exit comes out of the
     * main looper as {@link ProcessEnded}. {@link #processesEnd()} undoes it.
     */
    public static void processesGoOn() {
        // checkExit throws instead of letting the JVM exit. The permission checks are empty, so
        // nothing else is denied.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkExit(int status) {
                throw new ProcessEnded();
            }

            @Override public void checkPermission(Permission permission) {
            }

            @Override public void checkPermission(Permission permission, Object context) {
            }
        });
    }

    public static void processesEnd() {
        System.setSecurityManager(null);
    }

    /** Runs the main looper until the app ends its process (see {@link #processesGoOn()}). */
    public static void untilTheProcessEnds() {
        try {
            // The condition never holds. This returns only through ProcessEnded, or fails after
            // the 30 s timeout.
            waitUntil(() -> false, "the app to end its process");
        } catch (ProcessEnded ended) {
            // the launcher activity is started again, then the process ends
        }
    }

    /**
     * A SecurityException, so it passes up out of System.exit and the looper to
     * untilTheProcessEnds.
     */
    private static final class ProcessEnded extends SecurityException {
    }

    /** Creates the content providers the manifest names, as Android does when the app's process starts. */
    private static void installProviders(Context context) {
        try {
            final PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
            for (ProviderInfo provider : info.providers) {
                // Each provider is created with the manifest's ProviderInfo, so it gets the
                // authority the manifest gives it.
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class))
                        .create(provider);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Installs an app with an activity answering the filter, as a phone has a browser, a dialer or a store. */
    public static void installApp(String packageName, IntentFilter filter) {
        // The activity name is derived from the package, and only the filter decides which intents
        // resolve to it.
        final ComponentName activity = new ComponentName(packageName, packageName + ".Main");
        final ShadowPackageManager packages =
                shadowOf(ApplicationProvider.getApplicationContext().getPackageManager());
        // Installing the same package twice adds a second filter, not a second activity.
        packages.addActivityIfNotPresent(activity);
        packages.addIntentFilterForActivity(activity, filter);
    }

    /**
     * Registers the device's audio decoders for MP3 and AAC, which Robolectric lacks: each frame comes out as
     * silence of the frame's length (48 kHz stereo, 16 bit).
     */
    private static void installDecoders() {
        final String[] mimes = {MediaFormat.MIMETYPE_AUDIO_MPEG, MediaFormat.MIMETYPE_AUDIO_AAC};
        // Bytes per decoded frame at 16-bit stereo: MP3 is 1152 samples × 4 = 4608, AAC is 1024 ×
        // 4 = 4096.
        final int[] pcmBytes = {1152 * 4, 1024 * 4};
        for (int i = 0; i < mimes.length; i++) {
            final String name = "device.decoder." + mimes[i];
            final byte[] silence = new byte[pcmBytes[i]];
            ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(false)
                    .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                            .setMediaFormat(MediaFormat.createAudioFormat(mimes[i], 48000, 2)).build())
                    .build());
            // 8192 is the input buffer size, and the output buffer holds exactly one frame of
            // silence.
            ShadowMediaCodec.addDecoder(name, new ShadowMediaCodec.CodecConfig(8192, silence.length, (in, out) -> {
                // All input is consumed at once, whatever its length, and each call yields one
                // frame.
                in.position(in.limit());
                out.put(silence);
            }));
        }
        MediaCodecUtil.clearDecoderInfoCache(); // the decoders found in an earlier test's process
    }

    /** Creates, starts and resumes the activity the intent names. */
    public static Activity start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            final Class<? extends Activity> type =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() creates, starts, resumes and makes the activity visible.
            final ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            // Recorded so close() can tear it down.
            started.add(controller);
            // The visibility flag is set and the looper idled before the activity is handed back.
            showWindow(controller.get());
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError("No activity " + intent.getComponent(), e);
        }
    }

    /**
     * Makes the activity's window visible, as the window manager does once the activity is resumed: Robolectric
     * leaves the app-visible flag of its ViewRootImpl false, so every view would see its window as GONE.
     */
    public static void showWindow(Activity activity) {
        // the window's root is the decor view's parent from when the window is added (before its first frame)
        final ViewParent parent = activity.getWindow().getDecorView().getParent();
        // Before the window is added there is no root. The activity is then left as Robolectric
        // made it and not recorded in shown.
        final ViewRootImpl root = parent instanceof ViewRootImpl ? (ViewRootImpl) parent : null;
        if (root != null) {
            root.dispatchAppVisibility(true);
            shown.add(root);
        }
        idle();
    }

    /**
     * Closes the app at the end of a run, as its user does: the activities started are paused, stopped and destroyed,
     * so that what their screens had running (timers, loads) ends with them.
     */
    public static void close() {
        // Newest first; activities already destroyed are skipped.
        for (int i = started.size() - 1; i >= 0; i--) {
            if (!started.get(i).get().isDestroyed()) {
                started.get(i).pause().stop().destroy();
            }
        }
        started.clear();
        idle();
    }

    /** Hides the window of a finished activity, as the window manager does (else its views would go on drawing). */
    public static void hideWindow(Activity activity) {
        // Null when the decor view is not attached, and then only the looper is idled.
        final ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
        if (root != null) {
            root.dispatchAppVisibility(false);
        }
        idle();
    }

    /** Waits until the activity starts another one and returns what it started. */
    public static ShadowActivity.IntentForResult nextStarted(Activity from) {
        final ShadowActivity shadow = shadowOf(from);
        try {
            // On timeout the error lists the screen's visible texts, to show where the flow
            // stopped.
            waitUntil(() -> shadow.peekNextStartedActivityForResult() != null, "an activity started by " + name(from));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "; it shows " + visibleTexts(from), e);
        }
        // get, not peek, so the intent is consumed and the next call waits for a new one.
        return shadow.getNextStartedActivityForResult();
    }

    /** Hands the result of a finished activity to the one that started it for that result. */
    public static void returnResult(Activity finished, Activity to, ShadowActivity.IntentForResult started) {
        // The result is read only after the activity finishes, so a result set late is still
        // delivered.
        waitUntil(finished::isFinishing, name(finished) + " to finish");
        hideWindow(finished);
        final ShadowActivity shadow = shadowOf(finished);
        // Delivered with the original request intent, so the starter sees its own request code.
        shadowOf(to).receiveResult(started.intent, shadow.getResultCode(), shadow.getResultIntent());
        idle();
    }

    /** Runs the main looper (and its clock) until the condition holds, while the app's threads work. */
    public static void waitUntil(BooleanSupplier condition, String what) {
        // A wall-clock deadline, because each idle moves the looper's clock on by 50 ms whatever
        // the real time.
        final long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            idle();
            try {
                // Lets the app's background threads make progress between looper runs.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
        // One more idle after the condition holds, so work posted with it runs before the caller
        // goes on.
        idle();
    }

    public static void idle() {
        // Moves the looper's clock 50 ms on and runs what falls due, including timers and the
        // paused choreographer's frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The texts a user sees: the action bar title, the shown text views and buttons, and an open dialog. */
    public static List<String> visibleTexts(Activity activity) {
        final List<String> texts = new ArrayList<>();
        if (activity instanceof AppCompatActivity) {
            final ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null && actionBar.isShowing() && actionBar.getTitle() != null) {
                texts.add(actionBar.getTitle().toString());
            }
        }
        collect(activity.getWindow().getDecorView(), texts);
        final Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog owned by this activity is read here; dialogTexts covers dialogs with no
        // owner.
        if (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == activity) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view hides its whole subtree, so the children are not visited.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            final CharSequence text = ((TextView) view).getText();
            // Texts are trimmed, blank ones are skipped, and each text is kept once in view-tree
            // order.
            if (text != null && text.toString().trim().length() > 0 && !texts.contains(text.toString().trim())) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    public static String name(Activity activity) {
        return activity.getClass().getSimpleName();
    }

    /** The shown texts within a view, as a user reads them. */
    public static List<String> visibleTexts(View root) {
        final List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    /** The texts of the dialog shown last (a dialog made with a themed context names no activity), or none. */
    public static List<String> dialogTexts() {
        final Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? visibleTexts(dialog.getWindow().getDecorView()) : new ArrayList<>();
    }

    /** The first shown view within the root whose text is the given one (what a user taps), or null. */
    public static View withText(View root, String text) {
        if (!root.isShown()) {
            return null;
        }
        // An exact match against the trimmed text. A null text compares as "null".
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()).trim())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                final View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits until a view with that text is shown in the activity's window, and taps it (or its clickable parent). */
    public static void tap(Activity activity, String text) {
        // The view is looked up again after the wait, since the condition doesn't keep the one it
        // found.
        waitUntil(() -> withText(activity.getWindow().getDecorView(), text) != null, "\"" + text + "\" on " + name(activity));
        View view = withText(activity.getWindow().getDecorView(), text);
        // Climbs to the nearest clickable ancestor. With none, the topmost view is clicked and may
        // do nothing.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }
}
