/*
 * Connects the registration view to the interactor. Each interactor call runs through an async
 * wrapper that reports to a listener, and progress stays visible until a listener answers.
 * initialize checks for an existing login. The form, skip and third-party actions all register and
 * share one listener, which maps the outcome to success, a reset-password prompt or a
 * service-unavailable error. Both listener objects are created once, reused for every request, and
 * hide progress on every path.
 */
package com.calravel.pra.registration.app;

import android.util.Log;

import com.calravel.App;
import com.calravel.commons.android.app.AsyncTaskWrapper;
import com.calravel.commons.android.app.RequestException;
import com.calravel.commons.android.app.RequestListener;
import com.calravel.commons.func.trycatch.Try;
import com.calravel.exception.LoginException;
import com.calravel.pra.registration.Registration;
import com.calravel.rbm.AuthenticationException;
import com.calravel.rbm.RbmRequestErrorException;

/**
 * Presenter for registration view. Creates new account (or updates old one if user has already used its device id for registration)
 */
class PresenterImpl implements Registration.Presenter {


    private static final String TAG = "Registration.Presenter";

    private final Registration.View mView;
    private final Registration.Model mRegModel;
    private final Registration.Interactor mInteractor;
    private final AsyncTaskWrapper<Registration.Interactor> mInteractorAsync;
    private final RegistrationCallback mRegistrationCallback;
    private final CheckCallback mCheckLoginCallback;

    PresenterImpl(Registration.View view) {
        mView = view;
        mInteractor = new InteractorImpl();
        mInteractorAsync = new AsyncTaskWrapper<>(Registration.Interactor.class, mInteractor);
        mRegModel = App.ctx().model().registration();
        mRegistrationCallback = new RegistrationCallback();
        mCheckLoginCallback = new CheckCallback();
    }

    @Override
    public void initialize() {
        mView.showProgress();
        // The result arrives in CheckCallback: a config shows the form, and a null config goes
        // straight to success.
        mInteractorAsync.request(mCheckLoginCallback).checkLogin();
    }

    @Override
    public void onSubmitForm() {
        String email = mView.getEmail();
        String password = mView.getPassword();

        // All checks run rather than stopping at the first, so one field can get two messages. An
        // empty password, for instance, gets "Can't be empty" and then "Password is too short",
        // since its length 0 is below 4.
        boolean hasErrors = false;

        if(email.isEmpty()) {
            mView.showEmailError("Can't be empty");
            hasErrors = true;
        }
        if(!mRegModel.isValidEmail(email)) {
            mView.showEmailError("Invalid email");
            hasErrors = true;
        }
        if(password.isEmpty()) {
            mView.showPasswordError("Can't be empty");
            hasErrors = true;
        }
        // Four characters is the shortest accepted password: "abcd" passes and "abc" fails.
        if (password.length() < 4) {
            mView.showPasswordError("Password is too short");
            hasErrors = true;
        }
        // First and last names are read only here and are not checked, so they may be empty.
        if(!hasErrors) {
            Registration.FormData data = new Registration.FormData();
            data.firstName = mView.getFirstName();
            data.lastName = mView.getLastName();
            data.email = email;
            data.password = password;
            mView.showProgress();
            mInteractorAsync.request(mRegistrationCallback).register(data);
        }
    }

    @Override
    public void onSkip() {
        mView.showProgress();
        mInteractorAsync.request(mRegistrationCallback).register();
    }

    @Override
    public void onResetPassword() {
        mView.gotoResetPasswordScreen();
    }

    @Override
    public void onThirdPartySubmit(Registration.FormData data) {
        mView.showProgress();
        // The email is used as the password, so repeating a third-party sign-in with the same
        // account produces the same credentials.
        data.password = data.email; // hack
        mInteractorAsync.request(mRegistrationCallback).register(data);
    }

    private class RegistrationCallback implements RequestListener<Try<Void>> {
        /**
         * Called when the request itself could not be run, as opposed to a failed Try delivered to
         * onRequestSuccess.
         */
        @Override public void onRequestFailure(RequestException spiceException) {
            Log.e(TAG, "Error on rmb api request", spiceException.getCause());
            mView.showErrorServiceUnavailable();
            mView.hideProgress();
        }
        @Override public void onRequestSuccess(Try<Void> result) {

            if(result.isFailure()) {
                Exception depException = result.getException();
                Log.e(TAG, "authentication exception ", depException);
                // Login, authentication and "Login has already been taken" errors all lead to the
                // reset-password prompt. Any other failure shows the service error.
                if (depException instanceof LoginException) {
                    mView.showResetPasswordPrompt();
                } else if (depException instanceof AuthenticationException) {
                    mView.showResetPasswordPrompt();
                } else if (depException instanceof RbmRequestErrorException && ((RbmRequestErrorException) depException).contains("Login has already been taken")) {
                    mView.showResetPasswordPrompt();
                } else {
                    mView.showErrorServiceUnavailable();
                }
            } else {
                mView.goSuccess();
            }

            mView.hideProgress();
        }
    }

    private class CheckCallback implements RequestListener<Try<Registration.FormConfig>> {
        @Override public void onRequestFailure(RequestException spiceException) {
            mView.showErrorServiceUnavailable();
            mView.hideProgress();
        }
        @Override public void onRequestSuccess(Try<Registration.FormConfig> result) {
            if(result.isSuccess()) {
                Registration.FormConfig formConfig = result.get();
                if(formConfig != null) {
                    mView.displayForm(formConfig);
                } else {
                    mView.goSuccess();
                }
            } else {
                Exception exception = result.getException();
                // Only the login-taken error gets the reset prompt here. Any other failure of the
                // check, including a failed stored-credential lookup, shows the service error.
                if(exception instanceof RbmRequestErrorException && ((RbmRequestErrorException) exception).contains("Login has already been taken")) {
                    mView.showResetPasswordPrompt();
                } else {
                    mView.showErrorServiceUnavailable();
                }
            }
            mView.hideProgress();
        }
    }
}
