/*
 * Supplies email validation, stored credentials and form configuration for the registration flow.
 * Credentials are read from and written to the SettingsProvider, and the constructor pushes any
 * saved ones into the RbmApi. Whether a form is returned depends on a resource flag, the saved
 * credentials and a skip counter kept in a private preferences wrapper, which countSkip raises and
 * isSkipLimitExhausted checks against a configured maximum.
 */
package com.calravel.pra.registration.app;

import com.annimon.stream.Optional;
import com.calravel.R;
import com.calravel.commons.android.app.Res;
import com.calravel.commons.android.app.SimplePreferences;
import com.calravel.commons.lang.LangUtils;
import com.calravel.configuration.SettingsProvider;
import com.calravel.messaging.GoogleServices;
import com.calravel.pra.registration.Registration;
import com.calravel.rbm.Credentials;
import com.calravel.rbm.RbmApi;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registration model.
 */
public class RegistrationModelImpl implements Registration.Model {

    /**
     * Requires a local part of letters, digits, underscores, hyphens or pluses with optional
     * dot-separated parts, an @, a domain, and a final dot followed by at least two letters; a
     * domain with no dot fails.
     */
    private final String EMAIL_REGEXPR = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    SettingsProvider settingsProvider;

    public RegistrationModelImpl(final RbmApi rbmApi, SettingsProvider settingsProvider) {
        this.settingsProvider = settingsProvider;
        // With no saved credentials the API receives null.
        rbmApi.setCredentials(getCreds().orElse(null));
    }

    @Override
    public boolean isValidEmail(String email) {
        // Compiled on every call; matches() requires the whole string, not just a substring, to
        // fit.
        Pattern pattern = Pattern.compile(EMAIL_REGEXPR);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    @Override
    public Optional<Credentials> getCreds() {
        return Optional.ofNullable(settingsProvider.restoreCreds());
    }

    @Override
    public void storeCreds(Credentials creds) {
        settingsProvider.storeCreds(creds);
    }

    @Override
    public void countSkip() {
        int max = Res.intg(R.integer.registration_skip_max_count);
        // A maximum of zero or less disables counting. The counter stops at the maximum: with max
        // 3, a count of 2 becomes 3 and a count of 3 stays 3.
        if (max > 0) {
            final int count = Settings.skipCount();
            if (count < max) {
                Settings.skipCount(count + 1);
            }
        }
    }

    @Override
    public Registration.FormConfig getRegistrationFormConfig() {
        // Returns null when no form should be shown, so callers must handle a null config.
        return shouldPerformManualRegistration() ? config() : null;
    }

    private boolean shouldPerformManualRegistration() {
        final Optional<Credentials> saved = getCreds();
        boolean notRegisteredYet = (!saved.isPresent());
        boolean alreadyRegisteredByEmail = saved.isPresent() && !isValidEmail(saved.get().username);
        // Example: enabled, a saved username that passes isValidEmail and the limit not reached
        // gives false, so no form; the same with no saved credentials gives true.
        return isEnabled() && (notRegisteredYet || alreadyRegisteredByEmail) && !isSkipLimitExhausted();
    }

    /**
     * @return whether the configured maximum number of skips has been reached.
     */
    private static boolean isSkipLimitExhausted() {
        int max = Res.intg(R.integer.registration_skip_max_count);
        // Same rule as countSkip: a maximum of zero or less never exhausts the limit.
        return (max > 0) && (Settings.skipCount() >= max);
    }

    private static Registration.FormConfig config() {
        Registration.FormConfig formConfig = new Registration.FormConfig();
        formConfig.skippable = Res.bool(R.bool.registration__skippable);
        formConfig.hasGoogleSignIn = GoogleServices.isAvailable();
        return formConfig;
    }

    private boolean isEnabled() {
        return Res.bool(R.bool.registration__enabled);
    }

    private static class Settings extends SimplePreferences {
        @SuppressWarnings("UnusedDeclaration")
        SimplePreferences.Pref<Integer> skipCount;

        /**
         * Constructs object with settings descriptions.
         */
        private Settings() {
            super("settings");

            skipCount = pref("registration.skipCount", Integer.class, 0);
        }

        static int skipCount() {
            // Each accessor builds a fresh Settings over the same preference file and key, whose
            // default is 0.
            return LangUtils.intValue(new Settings().skipCount.get());
        }

        static void skipCount(int value) {
            new Settings().skipCount.set(value);
        }
    }

}
