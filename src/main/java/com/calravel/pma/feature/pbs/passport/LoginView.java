/*
 * Login page with PBS, Google and Facebook buttons, each driven by its own sign-in helper that
 * calls back onUserFound. The value found goes to a PresenterImpl created here, and this view
 * serves as that presenter's Login.View. The hosting LoginActivity must forward activity results
 * in, and it is also the target of goSuccess.
 */
package com.calravel.pma.feature.pbs.passport;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.calravel.R;
import com.calravel.pra.registration.app.FacebookSignInHelper;
import com.calravel.pra.registration.app.GoogleSignInHelper;
import com.calravel.pra.registration.app.SignInHelperCallback;
import com.calravel.utils.DialogUtils;

public class LoginView extends LinearLayout implements Login.View, SignInHelperCallback, View.OnClickListener {
    private final Login.Presenter mPresenter;

    private final PbsPassportCheckHelper mPbsPassportCheckHelper;
    private final GoogleSignInHelper mGoogleSignInHelper;
    private final FacebookSignInHelper mFacebookSignInHelper;

    private ProgressDialog mProgress;

    @SuppressLint("InflateParams") // inflated directly into this view
    public LoginView(FragmentActivity context, int rcGoogle, int rcPbs) {
        super(context);
        inflate(context, R.layout.pbs__view_login_page, this);

        final View pbsButton = findViewById(R.id.login_with_pbs);
        final View googleButton = findViewById(R.id.login_with_google);
        final View facebookButton = findViewById(R.id.login_with_facebook);

        // The request codes come from LoginActivity; the PBS helper ignores results that carry any
        // other code.
        mPbsPassportCheckHelper = new PbsPassportCheckHelper(pbsButton, rcPbs, this);
        mGoogleSignInHelper = new GoogleSignInHelper(context, googleButton, rcGoogle, this, true);
        mFacebookSignInHelper = new FacebookSignInHelper(facebookButton, this);

        findViewById(R.id.learn_more).setOnClickListener(this);

        mPresenter = new PresenterImpl(this);
    }

    /**
     * Every result is offered to all three helpers; the PBS helper acts only on its own request
     * code together with RESULT_OK.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent i) {
        mPbsPassportCheckHelper.onActivityResult(requestCode, resultCode, i);
        mGoogleSignInHelper.onActivityResult(requestCode, resultCode, i);
        mFacebookSignInHelper.onActivityResult(requestCode, resultCode, i);
    }

    @Override
    public void showProgress() {
        // Dismisses any dialog already showing, so a second call does not stack dialogs.
        hideProgress();
        mProgress = DialogUtils.showProgressDialog(getContext());
    }

    @Override
    public void hideProgress() {
        if (mProgress != null) {
            mProgress.dismiss();
        }
    }

    @Override
    public void showError(String message) {
        DialogUtils.showErrorDialog(getContext(), message);
    }

    /**
     * Works only when the view's context is a LoginActivity, which createLoginView ensures.
     */
    @Override
    public void goSuccess() {
        ((LoginActivity) getContext()).onLogin();
    }

    @Override
    public void goLearnMore() {
        PbsPassportUtils.startLearnMore(getContext());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.learn_more:
                goLearnMore();
                break;
        }
    }

    @Override
    public void onUserFound(@Nullable String user, @Nullable String email, @Nullable String photo) {
        // Forwards the first argument; PbsPassportCheckHelper puts the passport email there and
        // passes null for the other two.
        mPresenter.onEmailFetched(user);
    }
}
