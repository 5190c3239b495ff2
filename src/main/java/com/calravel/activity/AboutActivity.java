package com.calravel.activity;

import android.os.Bundle;

import com.calravel.App;
import com.calravel.R;
import com.calravel.app.BaseActivity;
import com.calravel.databinding.LayoutAboutBinding;

/**
 * The application's name and version, with the privacy policy and terms of use links.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutAboutBinding vb = LayoutAboutBinding.inflate(getLayoutInflater());
        setContentView(vb.getRoot());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.about);
        }

        vb.versionText.setText(App.getApplicationName() + " " + App.getApplicationVersion());
        vb.link1.setText(getString(R.string.help_and_support_privacy_url));
        vb.link2.setText(getString(R.string.terms_of_use_url));
    }
}
