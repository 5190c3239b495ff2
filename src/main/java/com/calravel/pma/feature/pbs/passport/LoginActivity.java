/*
 * Hosts the passport account screen, which stacks a login view and a logout view and shows one of
 * them according to whether the manager reports an authorized user. Login success comes from the
 * login view through onLogin, and logout comes from the logout button through onClick. Each of
 * these either closes the screen or switches to the other view, depending on the close-on-success
 * flag from the launching intent. Results of sign-in activities started from the login view are
 * passed on to that view.
 */
package com.calravel.pma.feature.pbs.passport;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.calravel.commons.android.app.LocalIntentStarter;
import com.calravel.App;
import com.calravel.R;
import com.calravel.pma._refactoring.Dependencies;
import com.calravel.app.BaseActivity;
import com.calravel.pra.common.view.LogoutView;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes handed to the login view, so that it can tell the Google and PBS sign-in
     * results apart in onActivityResult.
     */
    private static final int RC_GOOGLE_SIGN_IN = 1;
    private static final int RC_PBS_SIGN_IN = 2;
    public static final String EXTRA_CLOSE_ON_SUCCESS = App.keys.extra("CLOSE_ON_SUCCESS");

    private LogoutView mLogoutView;
    private LoginView mLoginView;

    private boolean mCloseOnSuccess;
    private PbsPassportManager mPbsPassportManager;

    public static LocalIntentStarter intent(boolean closeOnSuccess) {
        return new LocalIntentStarter(LoginActivity.class, new Intent().putExtra(EXTRA_CLOSE_ON_SUCCESS, closeOnSuccess));
    }

    /**
     * Opens the screen only when passport is enabled; otherwise it shows a toast and starts
     * nothing.
     */
    public static void start(@NonNull Context context, boolean closeOnSuccess) {
        PbsPassportManager manager = Dependencies.get().pbsPassportManager();
        if (manager.isPassportEnabled()) {
            intent(closeOnSuccess).start(context);
        } else {
            App.toast(context.getString(R.string.authenticated_feature_disabled));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults to true, so an intent built without this extra closes the screen after login or
        // logout.
        mCloseOnSuccess = getIntent().getBooleanExtra(EXTRA_CLOSE_ON_SUCCESS, true);

        mLoginView = createLoginView(this);
        setContentView(mLoginView);

        // Added on top of the login view, so visibility alone decides which of the two the user
        // sees.
        mLogoutView = createLogoutView(this, this);
        addContentView(mLogoutView);

        mPbsPassportManager = Dependencies.get().pbsPassportManager();

        if (mPbsPassportManager.isUserAuthorized()) {
            displayLogoutView();
        } else {
            displayLoginView();
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the login view, which offers it to its sign-in helpers.
        mLoginView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.logout_button:
                onLogout();
                break;
        }
    }

    private void displayLoginView() {
        mLogoutView.setVisibility(View.GONE);
        mLoginView.setVisibility(View.VISIBLE);
    }

    private void displayLogoutView() {
        mLoginView.setVisibility(View.GONE);
        mLogoutView.setVisibility(View.VISIBLE);
        mLogoutView.setUserName(mPbsPassportManager.getUserEmail());
    }

    /**
     * Called by LoginView.goSuccess.
     */
    void onLogin() {
        if (mCloseOnSuccess) {
            finish();
        } else {
            displayLogoutView();
        }
    }

    void onLogout() {
        App.toast(getString(R.string.authenticated_logged_out));
        // The toast appears before the manager logs off and before the screen closes or switches
        // back to the login view.
        mPbsPassportManager.logoff();

        if (mCloseOnSuccess) {
            finish();
        } else {
            displayLoginView();
        }
    }

    @NonNull
    private static LoginView createLoginView(LoginActivity context) {
        return new LoginView(context, RC_GOOGLE_SIGN_IN, RC_PBS_SIGN_IN);
    }

    @NonNull
    private static LogoutView createLogoutView(Context context, View.OnClickListener handler) {
        LogoutView result = new LogoutView(context);
        result.setTitle(R.string.pbs_passport_logout_title);
        result.setDescription(R.string.pbs_passport_logout_description);
        result.setButtonText(R.string.pbs_passport_logout_button);
        result.setButtonColors(R.color.pbs_passport_logout_button_normal,
                R.color.pbs_passport_logout_button_pressed,
                R.color.pbs_passport_logout_button_stroke,
                R.color.pbs_passport_logout_button_text_color);
        result.setBackgroundResource(R.color.pbs_passport_logout_screen_bg);
        result.setTextColor(R.color.pbs_passport_logout_text_color);
        // The activity is passed in as the handler, so the logout button reaches onClick and then
        // onLogout.
        result.setOnLogoutClickListener(handler);
        return result;
    }
}
