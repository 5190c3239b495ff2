/*
 * Opens PassportCheckActivity from a button click and turns its OK result into a callback that
 * carries the email as the user argument.
 */
package com.calravel.pma.feature.pbs.passport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.calravel.R;
import com.calravel.pra.registration.app.SignInHelperCallback;

/**
 * Starts the PBS Passport login screen and reports the fetched email to the callback
 */
public class PbsPassportCheckHelper implements View.OnClickListener {
    private final Context mContext;
    private int mRcPbsSignIn;
    private SignInHelperCallback mCallback;

    public PbsPassportCheckHelper(View button, int rcPbsSignIn, SignInHelperCallback callback) {
        super();
        mContext = button.getContext();
        mRcPbsSignIn = rcPbsSignIn;
        mCallback = callback;
        button.setOnClickListener(this);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent i) {
        // Results with another request code or a non-OK code are ignored, so a login that captured
        // no email produces no callback.
        if (requestCode == mRcPbsSignIn && resultCode == Activity.RESULT_OK) {
            String email = i.getStringExtra(PassportCheckActivity.EXTRA_EMAIL);
            mCallback.onUserFound(email, null, null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_with_pbs:
                gotoPbsAccountLoginView(mContext);
                break;
        }
    }

    /**
     * The context must be an Activity, because the launch uses startActivityForResult.
     */
    public void gotoPbsAccountLoginView(Context context) {
        Intent intent = new Intent(context, PassportCheckActivity.class);
        ((Activity) context).startActivityForResult(intent, mRcPbsSignIn);
    }
}
