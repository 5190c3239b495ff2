package com.calravel.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import com.calravel.App;
import com.calravel.R;
import com.calravel.app.BaseActivity;
import com.calravel.commons.android.util.Ui;
import com.calravel.databinding.SplashScreenBinding;
import com.calravel.pra.initialization.Initialization;
import com.calravel.pra.registration.app.RegistrationActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.Subject;

/**
 * The launcher: the splash screen shown while the app initializes ({@link Initialization}). It asks for
 * the station (non-branded builds) and for the registration when the initialization requests them, offers
 * a retry when there is no connection, and opens {@link MainActivity} once the initialization is done.
 */
public class InitialActivity extends BaseActivity {
    private static final int REQUEST_REGISTRATION = 1;
    private static final int REQUEST_STATION_SELECTION = 2;

    private SplashScreenBinding vb;
    private Disposable stateSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        vb = SplashScreenBinding.inflate(getLayoutInflater());
        setContentView(vb.getRoot());
        Ui.setDisplaying(vb.selectFavoriteButton, false);
        vb.selectFavoriteButton.setOnClickListener(v -> selectStation());

        stateSubscription = getState()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onStateChanged, this::onInitializationFailed, this::onInitialized);
    }

    @Override
    protected void onDestroy() {
        if (stateSubscription != null) {
            stateSubscription.dispose();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_REGISTRATION:
                if (resultCode == RESULT_OK) {
                    getState().onComplete();
                } else {
                    finish();
                }
                break;
            case REQUEST_STATION_SELECTION:
                if (resultCode == RESULT_OK) {
                    showProgress(true);
                    getState().onNext(Initialization.State.RESTART_BRANDED);
                } else {
                    Ui.setDisplaying(vb.selectFavoriteButton, true);
                }
                break;
        }
    }

    private void onStateChanged(Initialization.State state) {
        switch (state) {
            case REQUESTING_STATION_SELECTION:
                showProgress(false);
                Ui.setDisplaying(vb.selectFavoriteButton, true);
                break;
            case REQUESTING_REGISTRATION:
                startActivityForResult(new Intent(this, RegistrationActivity.class), REQUEST_REGISTRATION);
                break;
            case CONNECTION_ERROR:
                showProgress(false);
                showConnectionError();
                break;
            default:
                showProgress(true);
                break;
        }
    }

    private void onInitialized() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private void onInitializationFailed(Throwable error) {
        showProgress(false);
        showConnectionError();
    }

    private void selectStation() {
        Ui.setDisplaying(vb.selectFavoriteButton, false);
        startActivityForResult(new Intent(this, AddStationActivity.class), REQUEST_STATION_SELECTION);
    }

    private void showConnectionError() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.no_network_title)
                .setMessage(R.string.no_network_description)
                .setCancelable(false)
                .setPositiveButton(R.string.start__retry, (dialog, which) -> {
                    showProgress(true);
                    getState().onNext(Initialization.State.RETRY);
                })
                .setNegativeButton(R.string.start__close, (dialog, which) -> finish())
                .show();
    }

    private void showProgress(boolean visible) {
        Ui.setDisplaying(vb.progressBar, visible);
    }

    private static Subject<Initialization.State> getState() {
        return App.ctx().getInitialization().getState();
    }
}
