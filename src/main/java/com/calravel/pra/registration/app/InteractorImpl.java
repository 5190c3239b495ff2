/*
 * Carries out registration and login against the account service and saves working credentials in
 * the registration model. checkLogin returns a form config when the model has one. Otherwise it
 * verifies stored credentials or, if none exist, registers a device-based default account. Each
 * registration first tries to update an account under the new login and password, and creates one
 * only if that fails; success stores the credentials. Each service call first sets the credentials
 * it runs under, so the order of setCredentials and the request after it matters.
 */
package com.calravel.pra.registration.app;

import com.google.common.base.Strings;
import com.calravel.App;
import com.calravel.commons.func.trycatch.Try;
import com.calravel.commons.lang.LangUtils;
import com.calravel.configuration.SettingsProvider;
import com.calravel.exception.LoginException;
import com.calravel.pra.registration.Registration;
import com.calravel.rbm.AuthenticationException;
import com.calravel.rbm.Credentials;
import com.calravel.rbm.RbmApi;
import com.calravel.rbm.RbmRequestErrorException;
import com.calravel.rbm.data.User;

import java.io.IOException;

public class InteractorImpl implements Registration.Interactor {

    private static final String TAG = "Registration.Interactor";

    private final RbmApi mRbmApi;
    private final Registration.Model mModel;

    public InteractorImpl() {
        mModel = App.ctx().model().registration();
        mRbmApi = App.ctx().model().getRbmApi();
    }

    @Override
    public Try<Registration.FormConfig> checkLogin() {
        Registration.FormConfig formConfig = mModel.getRegistrationFormConfig();
        if(formConfig != null) {
            return Try.success(formConfig);
        } else {
            // The lambda returns null, so success here yields a null config, which the presenter
            // reads as already signed in.
            return Try.of(() -> {
                Credentials creds = mModel.getCreds().orElse(null);
                if (creds != null) {
                    checkCreds(creds);
                } else {
                    // Rethrows the default registration's failure so the outer result fails with
                    // that same exception.
                    Exception registrationError = register().getException();
                    if (registrationError != null) {
                        throw registrationError;
                    }
                }
                return null;
            });
        }
    }

    @Override
    public Try<Void> register(Registration.FormData data) {
        User user = createUser(data);
        return registerImpl(user);
    }

    @Override
    public Try<Void> register() {
        User user = createDefaultUser();
        Try<Void> result = registerImpl(user);
        // The skip is counted only when the default account was actually registered.
        if(result.isSuccess()) {
            mModel.countSkip();
        }
        return result;
    }

    /**
     * A null or empty name or password is rejected before any request. Any failure to fetch the
     * current user, not only a missing account, leads to creating one that uses the name as login,
     * first name and last name. The entered credentials are then stored. If creation fails, the
     * exception propagates and nothing is stored.
     */
    public void loginOrRegister(String userNameEntry, String passwordEntry, String email, int stationId) throws AuthenticationException, IOException, RbmRequestErrorException, LoginException {
        if (Strings.nullToEmpty(userNameEntry).isEmpty())
            throw new LoginException("user name is empty");
        if (Strings.nullToEmpty(passwordEntry).isEmpty())
            throw new LoginException("password is empty");
        Credentials credentials = new Credentials(userNameEntry, passwordEntry);
        mRbmApi.setCredentials(credentials);
        try {
            mRbmApi.getUser();
        } catch (Exception curUserException) {
            User creatingUser = new User();
            creatingUser.firstName = userNameEntry;
            creatingUser.lastName = userNameEntry;
            creatingUser.login = userNameEntry;
            creatingUser.email = email;

            creatingUser.password = passwordEntry;
            creatingUser.passwordConfirmation = passwordEntry;

            creatingUser.defaultStationId = stationId;
            creatingUser.membershipStationId = stationId;

            mRbmApi.createUser(creatingUser);
        }
        mModel.storeCreds(credentials);
    }

    private void checkCreds(Credentials credentials) {
        tryToGetUser(credentials).get();
    }

    /**
     * Credentials are stored only on success. A failure is rewrapped so the caller gets the same
     * exception with a Void result type.
     */
    private Try<Void> registerImpl(User user) {
        Try<Credentials> result = tryToRegister(user);
        if(result.isFailure()) {
            return Try.failure(result.getException());
        } else {
            mModel.storeCreds(result.get());
            return Try.success(LangUtils.VOID);
        }
    }

    /**
     * For example, skipping twice on one install sends the same installation uid as login and
     * password both times. The update is tried first under those credentials, and creation follows
     * only if that update fails.
     */
    private Try<Credentials> tryToRegister(User user) {
        Try<Credentials> result = tryToUpdate(user);
        if(result.isSuccess()) {
            return result;
        } else {
            result = tryToCreate(user);
            return result;
        }
    }

    private Try<Credentials> tryToUpdate(User user) {
        return Try.of(() -> {
            Credentials credentials = new Credentials(user.login, user.password);
            mRbmApi.setCredentials(credentials);
            mRbmApi.updateUser(user);
            return credentials;
        });
    }

    private Try<User> tryToGetUser(Credentials credentials) {
        return Try.of(() -> {
            mRbmApi.setCredentials(credentials);
            return mRbmApi.getUser();
        });
    }

    /**
     * The credentials stored afterwards are whatever the service returns for the new account, not
     * ones built from the user fields.
     */
    private Try<Credentials> tryToCreate(User user) {
        return Try.of(() -> mRbmApi.createUser(user));
    }

    private User createUser(Registration.FormData data) {
        int stationId = SettingsProvider.getInstance().getStationId();
        User user = new User();

        user.firstName = data.firstName;
        user.lastName = data.lastName;

        user.email = data.email;
        // The email doubles as the login, so later credentials are built from it.
        user.login = data.email;

        user.password = data.password;
        user.passwordConfirmation = data.password;

        user.defaultStationId = stationId;
        user.membershipStationId = stationId;

        return user;
    }

    private User createDefaultUser() {
        int stationId = App.getSettings().getStationId();
        String uid = App.ctx().getAppUidProvider().getInstallationUid();
        User user = new User();

        user.firstName = uid;
        user.lastName = uid;

        // The default account has an empty email and uses the installation uid as login, password
        // and both names.
        user.email = "";
        user.login = uid;

        user.password = uid;
        user.passwordConfirmation = uid;

        user.defaultStationId = stationId;
        user.membershipStationId = stationId;

        return user;
    }

    private boolean isLoginTakenError(Exception e) {
        return e instanceof RbmRequestErrorException && ((RbmRequestErrorException)e).contains("Login has already been taken");
    }
}
