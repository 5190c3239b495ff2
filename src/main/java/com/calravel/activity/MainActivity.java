package com.calravel.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;

import com.calravel.App;
import com.calravel.R;
import com.calravel.app.BaseActivity;
import com.calravel.databinding.ActivityMainBinding;
import com.calravel.fragments.LiveFragment;
import com.calravel.fragments.MenuFragment;
import com.calravel.pma.app.navigation.NavigationRequest;
import com.calravel.pma.app.navigation.NavigatorHolder;
import com.calravel.pma.app.navigation.PmaMainNavigator;

import dagger.hilt.android.AndroidEntryPoint;

/**
 * The main shell: the drawer with the menu ({@link MenuFragment}), the screen the menu opens
 * ({@code nav_host_fragment}, Live at start), the player control and the Cast mini controller.
 * The app's router navigates here while the activity is in front.
 */
@AndroidEntryPoint(BaseActivity.class)
public class MainActivity extends Hilt_MainActivity {

    private ActivityMainBinding vb;
    private ActionBarDrawerToggle mDrawerToggle;
    private PmaMainNavigator mNavigator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return; // the initialization gate redirected to InitialActivity
        }

        vb = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(vb.getRoot());

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        mDrawerToggle = new ActionBarDrawerToggle(this, vb.drawerLayout,
                R.string.start__drawer_open, R.string.start__drawer_close);
        vb.drawerLayout.addDrawerListener(mDrawerToggle);

        mNavigator = new PmaMainNavigator(this);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.left_drawer, new MenuFragment())
                    .commit();
            mNavigator.navigate(NavigationRequest.fragment(LiveFragment.class));
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (mDrawerToggle != null) {
            mDrawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        navigatorHolder().setNavigator(mNavigator);
    }

    @Override
    protected void onPause() {
        navigatorHolder().removeNavigator();
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (vb != null && vb.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            closeMenu();
        } else {
            super.onBackPressed();
        }
    }

    public void closeMenu() {
        vb.drawerLayout.closeDrawer(GravityCompat.START);
    }

    private static NavigatorHolder navigatorHolder() {
        return App.ctx().getNavigation().getNavigatorHolder();
    }
}
