/*
 * Shows a registration form for first name, last name, email and password, and forwards each user
 * action to a Registration.Presenter, which reads field values and drives results back through the
 * Registration.View methods. The form is inflated in onCreate but only becomes the content view
 * when displayForm receives a FormConfig, which also decides whether skip and Google sign-in are
 * offered. Facebook and Google helpers report an account through onUserFound, which submits it as
 * third-party form data. The activity ends with RESULT_OK from goSuccess or RESULT_CANCELED on
 * back.
 */
package com.calravel.pra.registration.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.calravel.R;
import com.calravel.app.BaseActivity;
import com.calravel.commons.android.util.Ui;
import com.calravel.pra.registration.Registration;
import com.calravel.utils.DialogUtils;

/**
 * Basic user registration form (access).
 */
public class RegistrationActivity extends BaseActivity
        implements Registration.View, View.OnClickListener, View.OnKeyListener, TextView.OnEditorActionListener, SignInHelperCallback {

    private static final String TAG = "RegistrationActivity";
    /**
     * Request code passed to GoogleSignInHelper; onActivityResult forwards every result to each
     * existing helper without checking the code itself.
     */
    private static final int RC_SIGN_IN = 1;

    private View mForm;
    private View mLoginButton;
    private View mLoginFbBtn;
    private View mLoginGoogleBtn;
    private View mSkip;
    private TextView mFirstName;
    private TextView mLastName;
    private TextView mEmail;
    private TextView mPassword;
    private ProgressDialog mProgress;
    /**
     * Captured when the login button is pressed or a third-party account is found;
     * showResetPasswordPrompt formats it into the dialog text.
     */
    private String mLastSubmittedEmail;
    private Registration.Presenter mPresenter;
    private FacebookSignInHelper mFacebookSignInHelper;
    private GoogleSignInHelper mGoogleSignInHelper;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getSupportActionBar().hide();

        // Inflated without a parent and kept in mForm; it is not shown until displayForm sets it
        // as content, so lookups and listeners can be wired first.
        mForm = View.inflate(this, R.layout.registration__activity_registration, null);
        mFirstName = (TextView) Ui.find(mForm, R.id.first_name);
        mLastName = (TextView) Ui.find(mForm, R.id.last_name);
        mEmail = (TextView) Ui.find(mForm, R.id.email);
        mPassword = (TextView) Ui.find(mForm, R.id.password);
        mLoginButton = Ui.find(mForm, R.id.login);
        mLoginGoogleBtn = Ui.find(mForm, R.id.login_with_google);
        mLoginFbBtn = Ui.find(mForm, R.id.login_with_facebook);
        mSkip = Ui.find(mForm, R.id.skip);

        // Masks the typed characters; the password field is the only one that submits on Enter or
        // the IME Done action.
        mPassword.setTransformationMethod(new PasswordTransformationMethod());
        mPassword.setOnEditorActionListener(this);
        mPassword.setOnKeyListener(this);
        mLoginButton.setOnClickListener(this);
        mSkip.setOnClickListener(this);
        // The Facebook helper is created only when the Facebook SDK is already initialized;
        // otherwise the field stays null and Facebook results are ignored.
        if (FacebookSdk.isInitialized()) {
            mFacebookSignInHelper = new FacebookSignInHelper(mLoginFbBtn, this);
        }

        // Created last so every view field and listener exists before initialize runs and may call
        // back into this activity.
        mPresenter = new PresenterImpl(this);
        mPresenter.initialize();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The Google helper exists only after displayForm ran with Google sign-in enabled, hence
        // the null checks.
        if (mGoogleSignInHelper != null) {
            mGoogleSignInHelper.onActivityResult(requestCode, resultCode, data);
        }

        if (mFacebookSignInHelper != null) {
            mFacebookSignInHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Set before super, which finishes the activity, so the caller sees a cancel rather than a
        // success.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void displayForm(Registration.FormConfig formConfig) {
        setContentView(mForm);
        // Skip and Google buttons follow the config; the Google helper is built here rather than
        // in onCreate because availability comes from the FormConfig.
        Ui.setVisibility(mSkip, formConfig.skippable);
        Ui.setDisplaying(mLoginGoogleBtn, formConfig.hasGoogleSignIn);
        if (formConfig.hasGoogleSignIn) {
            mGoogleSignInHelper = new GoogleSignInHelper(this, mLoginGoogleBtn, RC_SIGN_IN, this, true);
        }
        initHideKeyboardAction();
    }

    @Override
    public String getFirstName() {
        return mFirstName.getText().toString().trim();
    }

    @Override
    public String getLastName() {
        return mLastName.getText().toString().trim();
    }

    @Override
    public String getEmail() {
        return mEmail.getText().toString().trim();
    }

    @Override
    public String getPassword() {
        // Trimmed like the other fields, so leading or trailing spaces in a password are dropped
        // before submission.
        return mPassword.getText().toString().trim();
    }

    @Override
    public void showEmailError(String message) {
        mEmail.setError(getString(R.string.registration__error_invalid_email));
    }

    @Override
    public void showPasswordError(String message) {
        mPassword.setError(message);
    }

    @Override
    public void showResetPasswordPrompt() {
        //noinspection deprecation
        Spanned message = Html.fromHtml(getString(R.string.registration__reset_password_dialog, mLastSubmittedEmail));

        // The message is HTML built from mLastSubmittedEmail; choosing reset calls back into the
        // presenter, cancel just closes the dialog.
        new AlertDialog
                .Builder(this)
                .setTitle(getString(R.string.registration__error_login_failure))
                .setMessage(message)
                .setPositiveButton(getString(R.string.registration__reset_password), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mPresenter.onResetPassword();
                    }
                })
                .setNegativeButton(getString(R.string.popup_cancel), null)
                .show();
    }

    @Override
    public void gotoResetPasswordScreen() {
        final Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.account-portal.example/user/reset_request"));
        startActivity(browser);
    }

    @Override
    public void goSuccess() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void showErrorServiceUnavailable() {
        DialogUtils.showErrorDialog(this, R.string.registration_service_unavailable);
    }

    @Override
    public void showProgress() {
        // Dismisses any open dialog first so at most one progress dialog is tracked and none is
        // left on screen without a reference.
        hideProgress();
        mProgress = DialogUtils.showProgressDialog(this);
    }

    @Override
    public void hideProgress() {
        if (mProgress != null) {
            mProgress.dismiss();
            mProgress = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
         case R.id.login:
            // save value for further usage in dialog for resetting password
            mLastSubmittedEmail = getEmail();
            mPresenter.onSubmitForm();
            break;
         case R.id.skip:
            mPresenter.onSkip();
            break;
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the ACTION_DOWN of Enter on the password field submits, so one key press does not
        // submit for both down and up; returning false leaves the key to normal handling.
        if (v.getId() == R.id.password && keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            mPresenter.onSubmitForm();
        }
        return false;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false lets the editor also run its default Done behaviour after submitting.
        if (v.getId() == R.id.password && actionId == EditorInfo.IME_ACTION_DONE) {
            mPresenter.onSubmitForm();
        }
        return false;
    }

    @Override
    public void onUserFound(String email, String firstName, String lastName) {
        // The email is kept even when null; without an email nothing is submitted and the
        // service-unavailable dialog is shown instead.
        mLastSubmittedEmail = email;

        if (email != null) {
            Registration.FormData formData = new Registration.FormData();
            formData.firstName = firstName;
            formData.lastName = lastName;
            formData.email = email;
            mPresenter.onThirdPartySubmit(formData);
        } else {
            showErrorServiceUnavailable();
        }
    }

    private void initHideKeyboardAction() {
        // Tapping the form background hides the soft keyboard, requesting the hide once for each
        // text field's window token.
        mForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mFirstName.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(mLastName.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(mEmail.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(mPassword.getWindowToken(), 0);
            }
        });
    }
}
