/*
 * Variant of PbsPassportManagerImpl that reports the user as always authorized; every other
 * behaviour comes from the parent, built with the same MVault and SettingsProvider.
 */
package com.calravel.pma.feature.pbs.passport.assembly._mock;

import com.calravel.configuration.SettingsProvider;
import com.calravel.pma.feature.pbs.passport.PbsPassportManagerImpl;
import com.calravel.pma.feature.pbs.passport.data.MVault;

import javax.inject.Inject;

public class PbsPassportManagerImplMock extends PbsPassportManagerImpl {

    @Inject
    public PbsPassportManagerImplMock(final MVault mVault,
                                      final SettingsProvider settingsProvider) {
        super(mVault, settingsProvider);
    }

    /**
     * With this returning true, CheckPassportEveryDayUseCase passes its authorization check
     * whenever the passport feature is enabled.
     */
    @Override
    public boolean isUserAuthorized() {
        return true;
    }
}
