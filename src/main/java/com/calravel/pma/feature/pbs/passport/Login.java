/*
 * Contract for the passport login: the presenter receives a possibly null email, the interactor
 * checks an email and returns the access result as a Try, and the view shows the outcome.
 */
package com.calravel.pma.feature.pbs.passport;

import androidx.annotation.Nullable;

import com.calravel.commons.func.trycatch.Try;
import com.calravel.pra.common.mvp.WithProgress;

public interface Login {
    interface Interactor {
        Try<Boolean> checkEmail(String email);
    }

    interface Presenter {
        void onEmailFetched(@Nullable String email);
    }

    interface View extends WithProgress {
        void showError(String message);

        void goSuccess();
        void goLearnMore();
    }
}
