package com.calravel.pma.feature.pbs.passport;

import com.calravel.commons.func.trycatch.Try;
import com.calravel.pma._refactoring.Dependencies;

/**
 * Stores the email before checking, because checkAccess reads the stored email. Any outcome other
 * than a successful true clears it again, so the email stays stored only when access is granted.
 */
class InteractorImpl implements Login.Interactor {
    @Override
    public Try<Boolean> checkEmail(String email) {
        PbsPassportManager cove = Dependencies.get().pbsPassportManager();
        // log in with the given email
        cove.login(email);

        // check whether user has access
        Try<Boolean> allowed = Try.of(cove::checkAccess);
        if (allowed.isFailure() || allowed.isSuccess() && !Boolean.TRUE.equals(allowed.get())) {
            // log off when the check failed or access was denied
            cove.logoff();
        }
        return allowed;
    }
}
