/*
 * Connects a login button to the web login activity. A click launches that activity for a result
 * using the given request code. When the caller forwards a matching RESULT_OK result, the account
 * name extra is passed to the callback, with null first and last names. The button's context must
 * be an Activity, because openWebLoginActivity casts it to one.
 */
package com.calravel.pra.allegsw.membership;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.calravel.R;
import com.calravel.pra.registration.app.SignInHelperCallback;

public class AllegswMembershipLoginHelper implements View.OnClickListener {

    private final Context mContext;
    private int mRequestCode;
    private SignInHelperCallback mCallback;

    public AllegswMembershipLoginHelper(final View loginButton, int requestCode, SignInHelperCallback callback) {
        mContext = loginButton.getContext();
        mRequestCode = requestCode;
        mCallback = callback;
        loginButton.setOnClickListener(this);
    }

    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // Results with another request code, or with any result code other than RESULT_OK, are
        // ignored.
        if (requestCode == mRequestCode && resultCode == Activity.RESULT_OK) {
            String account = intent.getStringExtra(AllegswMembershipWebLoginActivity.EXTRA_ACCOUNT_NAME);
            mCallback.onUserFound(account, null, null);
        }
    }

    @Override
    public void onClick(View v) {
        // Only a view with id login_button starts the web login.
        if (v.getId() == R.id.login_button) {
            openWebLoginActivity(mContext);
        }
    }

    public void openWebLoginActivity(Context context) {
        ((Activity) context).startActivityForResult(new Intent(context, AllegswMembershipWebLoginActivity.class), mRequestCode);
    }
}
