/*
 * Drives Google sign-in from a button and passes the account's email, given name and family name
 * to the callback. A click opens the account picker with startActivityForResult. The host activity
 * must route its result to onActivityResult, which consumes only the matching request code. When
 * resetAccess is set, access is revoked once the client connects and again before each picker
 * launch while connected. A failed or empty result is reported as three nulls.
 */
package com.calravel.pra.registration.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInHelper implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {
    private final GoogleApiClient mGoogleApiClient;
    private final int mRequestCode;
    private final SignInHelperCallback mCallback;
    private final boolean mResetAccess;
    private FragmentActivity mActivity;

    public GoogleSignInHelper(FragmentActivity activity, View btn, int requestCode, SignInHelperCallback callback, boolean resetAccess) {
        mActivity = activity;
        mRequestCode = requestCode;
        mCallback = callback;
        mResetAccess = resetAccess;

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();

        // enableAutoManage ties the client's connect and disconnect to the activity's lifecycle
        // and sends connection failures to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(activity)
                .enableAutoManage(activity, this)
                .addConnectionCallbacks(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        btn.setOnClickListener(this);
    }

    /**
     * Returns true only when the request code matches, so the host can try its other handlers
     * otherwise.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == mRequestCode) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        performGoogleSignIn();
    }

    @Override
    public void onConnected(Bundle bundle) {
        if (mResetAccess) {
            Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    private void performGoogleSignIn() {
        // Opens the picker only after the revoke completes, so the previous grant is gone first.
        // When the client is not connected yet, the picker opens with no revoke.
        if (mResetAccess && mGoogleApiClient.isConnected()) {
            Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).setResultCallback(status -> startAccountSelection());
        } else {
            startAccountSelection();
        }
    }

    private void startAccountSelection() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        mActivity.startActivityForResult(signInIntent, mRequestCode);
    }

    private void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess() && result.getSignInAccount() != null) {
            GoogleSignInAccount acct = result.getSignInAccount();

            String email = acct.getEmail();
            String firstName = acct.getGivenName();
            String lastName = acct.getFamilyName();

            mCallback.onUserFound(email, firstName, lastName);
        } else {
            // Unlike a successful sign-in, this gives no names or email, so callers must handle
            // all three being null.
            mCallback.onUserFound(null,null,null);
        }
    }
}
