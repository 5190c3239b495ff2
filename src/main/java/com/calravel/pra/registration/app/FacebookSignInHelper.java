/*
 * Connects a sign-in button to Facebook login and reads the signed-in user's email, first name and
 * last name. A click starts login for the email permission; if a token already exists, it goes
 * straight to a profile request. A successful login leads to the same request. The profile reply
 * is parsed in onCompleted and handed to the callback. The host activity must forward its results
 * to onActivityResult, or the login outcome never reaches this class.
 */
package com.calravel.pra.registration.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.common.base.Joiner;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookSignInHelper implements FacebookCallback<LoginResult>, GraphRequest.GraphJSONObjectCallback, View.OnClickListener {

    private static final String TAG = "FacebookSignInHelper";
    private static final String FIRST_NAME = "first_name";
    private static final String LAST_NAME = "last_name";
    private static final String EMAIL = "email";

    private final CallbackManager mFbCallbackManager;
    private final SignInHelperCallback mCallback;


    /**
     * Wires the button click to onClick and the login outcome to onSuccess, onCancel and onError
     * through a fresh callback manager.
     */
    public FacebookSignInHelper(final View button, SignInHelperCallback callback) {
        mCallback = callback;
        mFbCallbackManager = CallbackManager.Factory.create();
        button.setOnClickListener(this);
        LoginManager.getInstance().registerCallback(mFbCallbackManager, this);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mFbCallbackManager.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onClick(View v) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        Activity ctx = (Activity) v.getContext();

        List<String> perms = Arrays.asList(EMAIL);

        // Without a current token the user logs in first, preferring the installed app and falling
        // back to a web dialog.
        if(accessToken == null) {
            LoginManager loginManager = LoginManager.getInstance();
            loginManager.setDefaultAudience(DefaultAudience.FRIENDS);
            loginManager.setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
            loginManager.logInWithReadPermissions(ctx, perms);
        } else {
            requestAccountData(accessToken);
        }
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        requestAccountData(loginResult.getAccessToken());
    }

    /**
     * Cancellation and login errors end the flow without calling the callback, so the caller hears
     * nothing back.
     */
    @Override
    public void onCancel() {

    }

    @Override
    public void onError(FacebookException e) {
    }

    @Override
    public void onCompleted(JSONObject object, GraphResponse response) {
        String email = getField(object, EMAIL);
        String firstName = getField(object, FIRST_NAME);
        String lastName = getField(object, LAST_NAME);
        mCallback.onUserFound(email, firstName, lastName);
    }

    private void requestAccountData(AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(accessToken, this);
        Bundle parameters = new Bundle();
        // Limits the reply to the three fields read in onCompleted, sent as the query value
        // email,first_name,last_name.
        parameters.putString("fields", Joiner.on(',').join(EMAIL, FIRST_NAME, LAST_NAME));
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Returns null both for an absent field and for one that fails to parse, so the callback may
     * get any mix of nulls.
     */
    private String getField(JSONObject object, String field) {
        try {
            if(object.has(field)) {
                return object.getString(field);
            } else {
                Log.d(TAG, "Field `" + field +  "` is absent");
                return null;
            }
        } catch (JSONException e) {
            Log.d(TAG, "Error parsing JSON");
        }
        return null;
    }
}
