package com.calravel.pra.pbs.passport;

import com.solvevia.func.trycatch.Try;
import com.calravel.App;

class InteractorImpl implements Login.Interactor {
    @Override
    public Try<Boolean> checkEmail(String email) {
        PbsPassportManager cove = App.ctx().pbsCove();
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
