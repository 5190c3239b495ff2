package com.calravel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.test.core.app.ApplicationProvider;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Does the Android host's part of starting the app under Robolectric: the launcher activity that the manifest
 * names, the activities the app starts after it, the results they return, and what each screen shows.
 */
public final class AppStart {
    private static final long TIMEOUT_MS = 30_000;

    private AppStart() {
    }

    /** Starts the launcher activity of the app's manifest, as the home screen does. */
    public static Activity launch() {
        final Context context = ApplicationProvider.getApplicationContext();
        installProviders(context);
        final Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return start(intent);
    }

    /** Creates the content providers the manifest names, as Android does when the app's process starts. */
    private static void installProviders(Context context) {
        try {
            final PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
            for (ProviderInfo provider : info.providers) {
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class))
                        .create(provider);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Creates, starts and resumes the activity the intent names. */
    public static Activity start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            final Class<? extends Activity> type =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            final Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            showWindow(activity);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError("No activity " + intent.getComponent(), e);
        }
    }

    /**
     * Makes the activity's window visible, as the window manager does once the activity is resumed: Robolectric
     * leaves the app-visible flag of its ViewRootImpl false, so every view would see its window as GONE.
     */
    public static void showWindow(Activity activity) {
        final ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
        if (root != null) {
            root.dispatchAppVisibility(true);
        }
        idle();
    }

    /** Waits until the activity starts another one and returns what it started. */
    public static ShadowActivity.IntentForResult nextStarted(Activity from) {
        final ShadowActivity shadow = shadowOf(from);
        waitUntil(() -> shadow.peekNextStartedActivityForResult() != null, "an activity started by " + name(from));
        return shadow.getNextStartedActivityForResult();
    }

    /** Hands the result of a finished activity to the one that started it for that result. */
    public static void returnResult(Activity finished, Activity to, ShadowActivity.IntentForResult started) {
        waitUntil(finished::isFinishing, name(finished) + " to finish");
        final ShadowActivity shadow = shadowOf(finished);
        shadowOf(to).receiveResult(started.intent, shadow.getResultCode(), shadow.getResultIntent());
        idle();
    }

    /** Runs the main looper (and its clock) until the condition holds, while the app's threads work. */
    public static void waitUntil(BooleanSupplier condition, String what) {
        final long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
        idle();
    }

    public static void idle() {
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
        if (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == activity) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            final CharSequence text = ((TextView) view).getText();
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
        waitUntil(() -> withText(activity.getWindow().getDecorView(), text) != null, "\"" + text + "\" on " + name(activity));
        View view = withText(activity.getWindow().getDecorView(), text);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }
}
