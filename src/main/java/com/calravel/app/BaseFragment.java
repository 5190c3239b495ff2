package com.calravel.app;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.MenuRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calravel.App;
import com.calravel.model.Model;

/**
 * Base of the app's fragments: the app model, the host's action bar, view look-ups and the options
 * menu of the screen ({@link #getMenuRes()}).
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu() is never called for the fragment.
        setHasOptionsMenu(true);
    }

    /** A screen shows its title in the action bar, where the Live screen showed its logo. */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The host's menu items are cleared only when this screen has a menu of its own.
        final int menuRes = getMenuRes();
        if (menuRes != 0) {
            menu.clear();
            inflater.inflate(menuRes, menu);
        }
    }

    /** The options menu of this screen, or 0 to keep the host's. */
    @MenuRes
    protected int getMenuRes() {
        return 0;
    }

    @Nullable
    public ActionBar getActionBar() {
        final FragmentActivity activity = getActivity();
        // Null when the host is not an AppCompatActivity or has no action bar.
        return activity instanceof AppCompatActivity ? ((AppCompatActivity) activity).getSupportActionBar() : null;
    }

    public Model getModel() {
        return App.ctx().model();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(@IdRes int id) {
        final View view = getView();
        // Null before the view is created or after it is destroyed.
        return view == null ? null : (T) view.findViewById(id);
    }
}
