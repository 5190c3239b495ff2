/*
 * Declares the contracts of the registration screen. The view collects input and shows results.
 * The presenter reacts to view events and runs interactor calls. The interactor talks to the
 * account service and stores credentials through the model.
 */
package com.calravel.pra.registration;

import com.annimon.stream.Optional;
import com.calravel.commons.func.trycatch.Try;
import com.calravel.pra.common.mvp.WithProgress;
import com.calravel.rbm.Credentials;

public interface Registration {

    interface Model {
        boolean isValidEmail(String email);
        FormConfig getRegistrationFormConfig();
        Optional<Credentials> getCreds();
        void storeCreds(Credentials credentials);
        void countSkip();
    }

    interface View extends WithProgress {
        void displayForm(FormConfig config);
        void goSuccess();
        String getFirstName();
        String getLastName();
        String getEmail();
        String getPassword();
        void showEmailError(String error);
        void showPasswordError(String error);
        void gotoResetPasswordScreen();
        void showErrorServiceUnavailable();
        void showResetPasswordPrompt();
    }

    interface Presenter {
        void initialize();
        void onSubmitForm();
        void onSkip();
        void onResetPassword();
        void onThirdPartySubmit(FormData data);
    }

    interface Interactor {
        /**
         * A successful result with a null config means stored or newly made credentials were
         * accepted and no form is needed.
         */
        Try<FormConfig> checkLogin();
        Try<Void> register(FormData data);
        /**
         * Registers a device-based default account with no form input.
         */
        Try<Void> register();
    }

    class FormConfig {
        public boolean skippable;
        public boolean hasGoogleSignIn;
    }
    class FormData {
        public String firstName;
        public String lastName;
        public String email;
        public String password;
    }
}
