package com.calravel.activity;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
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
import com.calravel.pma.feature.pbs.passport.interactor.CheckPassportEveryDayUseCase;

import dagger.hilt.android.AndroidEntryPoint;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;

import javax.inject.Inject;

/**
 * The main shell: the drawer with the menu ({@link MenuFragment}), the screen the menu opens
 * ({@code nav_host_fragment}, Live at start), the player control and the Cast mini controller.
 * The app's router navigates here while the activity is in front. While it runs, the PBS Passport membership
 * is checked once a day and the user is told when it is about to expire.
 */
@AndroidEntryPoint(BaseActivity.class)
public class MainActivity extends Hilt_MainActivity {
    private static final String TAG = "MainActivity";

    @Inject
    CheckPassportEveryDayUseCase checkPassportEveryDayUseCase;

    private ActivityMainBinding vb;
    private ActionBarDrawerToggle mDrawerToggle;
    private PmaMainNavigator mNavigator;
    private Disposable mPassportCheck;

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

        mPassportCheck = checkPassportEveryDayUseCase.execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::warnPassportExpiration, e -> Log.w(TAG, "PBS Passport check failed", e));
    }

    @Override
    protected void onDestroy() {
        if (mPassportCheck != null) {
            mPassportCheck.dispose();
        }
        super.onDestroy();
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

    private void warnPassportExpiration(ZonedDateTime expiration) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.menu_pbs_login_title)
                .setMessage(getString(R.string.start__passport_expires,
                        expiration.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM))))
                .setPositiveButton(R.string.dialog_utils_ok, null)
                .show();
    }

    public void closeMenu() {
        vb.drawerLayout.closeDrawer(GravityCompat.START);
    }

    private static NavigatorHolder navigatorHolder() {
        return App.ctx().getNavigation().getNavigatorHolder();
    }
}
