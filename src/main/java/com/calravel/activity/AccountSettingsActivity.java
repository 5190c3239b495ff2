package com.calravel.activity;

import android.os.Bundle;
import android.webkit.CookieManager;

import com.calravel.App;
import com.calravel.R;
import com.calravel.app.BaseActivity;
import com.calravel.commons.android.util.Ui;
import com.calravel.databinding.LayoutAccountSettingsBinding;
import com.calravel.rbm.Credentials;
import com.calravel.rbm.data.Station;

/**
 * The user's account: the RBM e-mail and password the app registered with, the favourite station
 * (which non-branded builds may change) and logging out of Twitter (the cookies of the share page).
 */
public class AccountSettingsActivity extends BaseActivity {
    private LayoutAccountSettingsBinding vb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        vb = LayoutAccountSettingsBinding.inflate(getLayoutInflater());
        setContentView(vb.getRoot());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.account_settings);
        }

        Credentials creds = getModel().registration().getCreds().orElse(new Credentials("", ""));
        vb.email.setText(creds.username);
        vb.email.setEnabled(false);
        vb.password.setText(creds.password);
        vb.password.setEnabled(false);

        boolean branded = getResources().getInteger(R.integer.stationId) != 0;
        Ui.setDisplaying(vb.changeFavouriteButton, !branded);
        vb.changeFavouriteButton.setOnClickListener(v -> startActivity(
                new android.content.Intent(this, AddStationActivity.class)));

        vb.buttonLogoutTwitter.setOnClickListener(v -> {
            CookieManager.getInstance().removeAllCookies(null);
            App.toast(getString(R.string.account_logout_twitter));
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Station station = getModel().getPrimaryStation();
        vb.defaultFavouriteStation.setText(station == null ? "" : station.getName());
    }
}
