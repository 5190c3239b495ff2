/*
 * Shows either a login view or a logout view, chosen once from the stored Allegsw username. Both
 * views are added to the content and only their visibility is switched. A successful login arrives
 * through SignInHelperCallback.onUserFound, and a logout through the logout button's click. Both
 * update the stored username and then call App.restart after a delay instead of switching the
 * views in place. Activity results are passed to the login view so it can receive the result of
 * the web login.
 */
package com.calravel.pra.allegsw.membership;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.calravel.App;
import com.calravel.R;
import com.calravel.app.BaseActivity;
import com.calravel.pra.allegsw.membership.view.LoginView;
import com.calravel.pra.common.view.LogoutView;
import com.calravel.pra.registration.app.SignInHelperCallback;

public class AllegswMembershipLoginActivity extends BaseActivity implements View.OnClickListener, SignInHelperCallback {

    private LoginView mLoginView;
    private LogoutView mLogoutView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(mLoginView = createLoginView(this));
        addContentView(mLogoutView = createLogoutView(this, this));

        // The choice is made only at creation. Login and logout do not switch the views
        // afterwards.
        if (AllegswLoginIntegration.isAuthorized()) {
            displayLogoutView();
        } else {
            displayLoginView();
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result to the login view, which has to check the request code itself.
        mLoginView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Reacts only to clicks from the view with id logout_button.
        if (v.getId() == R.id.logout_button) {
            onLogout();
        }
    }

    @Override
    public void onUserFound(String acc, String fn, String ln) {
        onLogin(acc);
    }

    void onLogin(String acc) {
        AllegswLoginIntegration.setUsername(acc);
        // Restarts the app half a second after the username is stored. The Handler is tied to the
        // looper of the thread that calls this method.
        new Handler().postDelayed(() -> App.restart(AllegswMembershipLoginActivity.this), 500);
    }

    void onLogout() {
        AllegswLoginIntegration.logout();
        // Logout waits two seconds before the restart, compared with half a second after login.
        new Handler().postDelayed(() -> App.restart(AllegswMembershipLoginActivity.this), 2000);
    }

    private void displayLoginView() {
        mLogoutView.setVisibility(View.GONE);
        mLoginView.setVisibility(View.VISIBLE);
    }

    private void displayLogoutView() {
        mLoginView.setVisibility(View.GONE);
        mLogoutView.setVisibility(View.VISIBLE);
        mLogoutView.setUserName(AllegswLoginIntegration.getUsername());
    }

    private static LoginView createLoginView(Context context) {
        return new LoginView(context);
    }

    /**
     * The activity is passed in as the click listener, so the logout button's clicks reach
     * onClick.
     */
    private static LogoutView createLogoutView(Context context,
                                               final View.OnClickListener onClickListener) {
        final LogoutView logoutView = new LogoutView(context);
        logoutView.setTitle(R.string.allegsw__login_view_title);
        logoutView.setDescription(R.string.allegsw__logout_view_description);
        logoutView.setButtonText(R.string.authenticated_logout);
        logoutView.setButtonColors(
                R.color.authenticated_login_button_normal,
                R.color.authenticated_login_button_pressed,
                R.color.authenticated_login_button_stroke,
                R.color.authenticated_login_button_text_color);
        logoutView.setBackgroundResource(R.color.authenticated_login_screen_bg);
        logoutView.setTextColor(R.color.authenticated_text_color);
        logoutView.setOnLogoutClickListener(onClickListener);
        return logoutView;
    }

}
