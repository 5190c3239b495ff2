/*
 * Shows a login page whose login button is driven by AllegswMembershipLoginHelper, with this view
 * as its callback. When the helper reports a user, onUserFound fetches that account's membership
 * info over the network behind a progress dialog, then grants access or shows an error depending
 * on Model.isEligible. The hosting screen must forward onActivityResult so the helper can complete
 * sign-in, and a granted user is passed on to the context only if it is also a
 * SignInHelperCallback.
 */
package com.calravel.pra.allegsw.membership.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.calravel.App;
import com.calravel.R;
import com.calravel.commons.android.IntentActions;
import com.calravel.commons.android.app.Ctx;
import com.calravel.pra.allegsw.membership.AllegswMembershipLoginHelper;
import com.calravel.pra.allegsw.membership.model.MembershipInfo;
import com.calravel.pra.allegsw.membership.model.Model;
import com.calravel.pra.registration.app.SignInHelperCallback;
import com.calravel.utils.DialogUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginView extends LinearLayout implements SignInHelperCallback, View.OnClickListener {

    public static final String INFO_URL = "info";

    private final AllegswMembershipLoginHelper mHelper;
    private ProgressDialog mProgress;

    public LoginView(Context context) {

        super(context);
        inflate(context, R.layout.allegsw__view_login_page, this);

        // Passing this as the callback makes the helper call onUserFound once sign-in yields an
        // account.
        mHelper = new AllegswMembershipLoginHelper(findViewById(R.id.login_button), 1, this);
        findViewById(R.id.learn_more).setOnClickListener(this);
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mHelper.onActivityResult(requestCode, resultCode, data);
    }

    public void showProgress() {
        // Dismisses any earlier dialog first, so a second call does not stack a second dialog on
        // screen.
        hideProgress();
        mProgress = DialogUtils.showProgressDialog(getContext());
    }

    public void hideProgress() {
        // mProgress is not reset after dismiss, so a later call dismisses the same dialog again.
        if (mProgress != null) {
            mProgress.dismiss();
        }
    }

    public void showError(String message) {
        DialogUtils.showErrorDialog(getContext(), message);
    }

    public void goSuccess(String email) {
        App.toast(R.string.allegsw__msg_access_granted);
        // Only a hosting context that implements SignInHelperCallback learns of the granted user;
        // otherwise just the toast appears.
        if (getContext() instanceof SignInHelperCallback) {
            ((SignInHelperCallback) getContext()).onUserFound(email, null, null);
        }
    }

    public void goLearnMore() {
        IntentActions.from(this).doView(Ctx.str(R.string.allegsw__learn_more_url));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.learn_more:
                goLearnMore();
        }
    }

    @Override
    public void onUserFound(String acc, String firstName, String lastName) {

        showProgress();

        Model.requestUserInfo(acc).enqueue(
                new Callback<MembershipInfo>() {

                    @Override
                    public void onResponse(Call<MembershipInfo> call, Response<MembershipInfo> response) {

                        final MembershipInfo info = response.body();

                        // Retrofit gives a null body for non-2xx replies, so a server error is
                        // reported as service unavailable, the same as a network failure.
                        if (info == null) {
                            showError(Ctx.str(R.string.service_unavailable));
                        } else if (Model.isEligible(info)) {
                            goSuccess(acc);
                        } else {
                            showError(Ctx.str(R.string.allegsw__msg_access_denied));
                        }

                        hideProgress();
                    }

                    @Override
                    public void onFailure(Call<MembershipInfo> call, Throwable t) {
                        showError(Ctx.str(R.string.service_unavailable));
                        hideProgress();
                    }
                }
        );
    }
}
