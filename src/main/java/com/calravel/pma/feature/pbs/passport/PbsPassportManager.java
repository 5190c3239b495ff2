/*
 * Passport account state and the access check, plus AccessState.resolve, which combines them into
 * one decision for content that may need a passport.
 */
package com.calravel.pma.feature.pbs.passport;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.io.IOException;

public interface PbsPassportManager {
    public enum AccessState {
        LOGIN_REQUIRED, ACCESS_DENIED, ACCESS_GRANTED;

        @WorkerThread
        public static AccessState resolve(PbsPassportManager m, boolean accessRequired) throws IOException {
            final AccessState result;
            if (!m.isPassportEnabled() || !accessRequired) {
                result = ACCESS_GRANTED;
            } else {
                final boolean isLoggedIn = m.isUserAuthorized();
                if (!isLoggedIn) {
                    result = LOGIN_REQUIRED;
                } else {
                    if (m.isAccessExpired()) {
                        final boolean hasAccess = m.checkAccess();
                        result = hasAccess ? ACCESS_GRANTED : ACCESS_DENIED;
                    } else {
                        result = ACCESS_GRANTED;
                    }
                }
            }
            return result;
        }
    }

    boolean isPassportEnabled();
    boolean isUserAuthorized();
    @Nullable
    String getUserEmail();
    void login(String email);
    void logoff();

    @WorkerThread
    boolean checkAccess() throws IOException;
    boolean isAccessExpired();
}
