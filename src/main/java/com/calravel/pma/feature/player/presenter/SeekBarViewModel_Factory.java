/*
 * Dagger factory that builds SeekBarViewModel from providers of the selected channel repository
 * and the configuration repository. create wraps the two providers, and get hands them to
 * newInstance, which calls the package-private constructor.
 */
package com.calravel.pma.feature.player.presenter;

import com.calravel.pma.feature.main.domain.ConfigurationRepo;
import com.calravel.pma.feature.main.domain.SelectedChannelIdRepo;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SeekBarViewModel_Factory implements Factory<SeekBarViewModel> {
  private final Provider<SelectedChannelIdRepo> channelIdRepoProvider;

  private final Provider<ConfigurationRepo> configRepoProvider;

  public SeekBarViewModel_Factory(Provider<SelectedChannelIdRepo> channelIdRepoProvider,
      Provider<ConfigurationRepo> configRepoProvider) {
    this.channelIdRepoProvider = channelIdRepoProvider;
    this.configRepoProvider = configRepoProvider;
  }

  @Override
  public SeekBarViewModel get() {
    // Each call asks both providers again, so the repository instances passed in depend on how
    // those providers are scoped.
    return newInstance(channelIdRepoProvider.get(), configRepoProvider.get());
  }

  public static SeekBarViewModel_Factory create(
      Provider<SelectedChannelIdRepo> channelIdRepoProvider,
      Provider<ConfigurationRepo> configRepoProvider) {
    return new SeekBarViewModel_Factory(channelIdRepoProvider, configRepoProvider);
  }

  public static SeekBarViewModel newInstance(SelectedChannelIdRepo channelIdRepo,
      ConfigurationRepo configurationRepo) {
    return new SeekBarViewModel(channelIdRepo, configurationRepo);
  }
}
