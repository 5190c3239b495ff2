/*
 * Reads its three String providers on every get call and constructs a new MVaultMock from them, so
 * each call yields a separate instance holding whatever values the providers return at that
 * moment. The static newInstance runs the same construction without a factory object.
 */
package com.calravel.pma.feature.pbs.passport.assembly._mock;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MVaultMock_Factory implements Factory<MVaultMock> {
  private final Provider<String> vaultStationIdProvider;

  private final Provider<String> vaultApiKayProvider;

  private final Provider<String> vaultApiSecretProvider;

  public MVaultMock_Factory(Provider<String> vaultStationIdProvider,
      Provider<String> vaultApiKayProvider, Provider<String> vaultApiSecretProvider) {
    this.vaultStationIdProvider = vaultStationIdProvider;
    this.vaultApiKayProvider = vaultApiKayProvider;
    this.vaultApiSecretProvider = vaultApiSecretProvider;
  }

  @Override
  public MVaultMock get() {
    // Providers are read in constructor order: station id, then key, then secret.
    return newInstance(vaultStationIdProvider.get(), vaultApiKayProvider.get(), vaultApiSecretProvider.get());
  }

  public static MVaultMock_Factory create(Provider<String> vaultStationIdProvider,
      Provider<String> vaultApiKayProvider, Provider<String> vaultApiSecretProvider) {
    return new MVaultMock_Factory(vaultStationIdProvider, vaultApiKayProvider, vaultApiSecretProvider);
  }

  public static MVaultMock newInstance(String vaultStationId, String vaultApiKay,
      String vaultApiSecret) {
    return new MVaultMock(vaultStationId, vaultApiKay, vaultApiSecret);
  }
}
