package com.calravel.app;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.appcompat.app.AppCompatActivity;

import com.calravel.App;
import com.calravel.commons.android.app.Ctx;
import com.calravel.model.Model;

/**
 * Base of the app's activities: the app model, view look-ups, extra keys, the screen orientation
 * (phones stay in portrait unless a screen allows rotation) and the "up" button.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * On by default. Screens opt out through the setter.
     */
    private boolean mChildSecurityCheckEnabled = true;

    /** Builds an intent extra key that is unique to the given class. */
    public static String key(Class<?> cls, String name) {
        // For example, key(Foo.class, "id") gives the class's full name followed by ".id".
        return cls.getName() + "." + name;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request is made in onCreate, so every subclass gets it unless it overrides
        // isAllowedToRotate().
        if (!isAllowedToRotate()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up button acts exactly like back.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Phones are held in portrait; large screens may rotate. */
    protected boolean isAllowedToRotate() {
        final int size = Ctx.screenSize();
        return size == Configuration.SCREENLAYOUT_SIZE_LARGE || size == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /** Whether this screen takes part in the child-security (kids lock) check. */
    protected void setChildSecurityCheckEnabled(boolean enabled) {
        mChildSecurityCheckEnabled = enabled;
    }

    protected boolean isChildSecurityCheckEnabled() {
        return mChildSecurityCheckEnabled;
    }

    public Model getModel() {
        return App.ctx().model();
    }

    /** Adds a view over the content, filling the window. */
    public void addContentView(View view) {
        addContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(@IdRes int id) {
        // The cast is unchecked. A wrong type fails only where the caller uses the result.
        return (T) findViewById(id);
    }

    public <T extends View> T find(Class<T> type, @IdRes int id) {
        // A wrong type fails here with ClassCastException. A missing view passes as null.
        return type.cast(findViewById(id));
    }

    public void findAndSetText(@IdRes int id, String text) {
        // Throws NullPointerException when no view has this id.
        find(TextView.class, id).setText(text);
    }
}
