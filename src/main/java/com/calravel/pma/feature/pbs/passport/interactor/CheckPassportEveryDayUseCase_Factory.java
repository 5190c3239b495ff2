/*
 * Resolves a SettingsProvider, an MVault and a PbsPassportManager from its providers on every get
 * call and builds a new CheckPassportEveryDayUseCase from them. The provider fields and
 * newInstance both follow the use case's constructor order: settings, vault, then manager. create
 * wraps providers into a factory, and newInstance builds from values that are already resolved.
 */
package com.calravel.pma.feature.pbs.passport.interactor;

import com.calravel.configuration.SettingsProvider;
import com.calravel.pma.feature.pbs.passport.PbsPassportManager;
import com.calravel.pma.feature.pbs.passport.data.MVault;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CheckPassportEveryDayUseCase_Factory implements Factory<CheckPassportEveryDayUseCase> {
  private final Provider<SettingsProvider> settingsProvider;

  private final Provider<MVault> mVaultProvider;

  private final Provider<PbsPassportManager> pbsPassportManagerProvider;

  public CheckPassportEveryDayUseCase_Factory(Provider<SettingsProvider> settingsProvider,
      Provider<MVault> mVaultProvider, Provider<PbsPassportManager> pbsPassportManagerProvider) {
    this.settingsProvider = settingsProvider;
    this.mVaultProvider = mVaultProvider;
    this.pbsPassportManagerProvider = pbsPassportManagerProvider;
  }

  @Override
  public CheckPassportEveryDayUseCase get() {
    // Each call creates a new use case object. The one-time expiration prompt still fires only
    // once across instances because its flag lives in SettingsProvider, not in the use case.
    return newInstance(settingsProvider.get(), mVaultProvider.get(), pbsPassportManagerProvider.get());
  }

  public static CheckPassportEveryDayUseCase_Factory create(Provider<SettingsProvider> settingsProvider,
      Provider<MVault> mVaultProvider, Provider<PbsPassportManager> pbsPassportManagerProvider) {
    return new CheckPassportEveryDayUseCase_Factory(settingsProvider, mVaultProvider, pbsPassportManagerProvider);
  }

  public static CheckPassportEveryDayUseCase newInstance(SettingsProvider settingsProvider,
      MVault mVault, PbsPassportManager pbsPassportManager) {
    return new CheckPassportEveryDayUseCase(settingsProvider, mVault, pbsPassportManager);
  }
}
