/*
 * Takes an MVault and a SettingsProvider from its providers on every get call and builds a fresh
 * PbsPassportManagerImplMock, keeping no instance of its own. The static create wraps providers
 * into a factory, and newInstance builds directly from values that are already resolved.
 */
package com.calravel.pma.feature.pbs.passport.assembly._mock;

import com.calravel.configuration.SettingsProvider;
import com.calravel.pma.feature.pbs.passport.data.MVault;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PbsPassportManagerImplMock_Factory implements Factory<PbsPassportManagerImplMock> {
  private final Provider<MVault> mVaultProvider;

  private final Provider<SettingsProvider> settingsProvider;

  public PbsPassportManagerImplMock_Factory(Provider<MVault> mVaultProvider,
      Provider<SettingsProvider> settingsProvider) {
    this.mVaultProvider = mVaultProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public PbsPassportManagerImplMock get() {
    // Providers are read in the same order as the mock's constructor parameters: vault first, then
    // settings.
    return newInstance(mVaultProvider.get(), settingsProvider.get());
  }

  public static PbsPassportManagerImplMock_Factory create(Provider<MVault> mVaultProvider,
      Provider<SettingsProvider> settingsProvider) {
    return new PbsPassportManagerImplMock_Factory(mVaultProvider, settingsProvider);
  }

  public static PbsPassportManagerImplMock newInstance(MVault mVault,
      SettingsProvider settingsProvider) {
    return new PbsPassportManagerImplMock(mVault, settingsProvider);
  }
}
