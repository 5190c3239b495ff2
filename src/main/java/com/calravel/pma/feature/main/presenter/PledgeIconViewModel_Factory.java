/*
 * Dagger factory that creates PledgeIconViewModel from providers of its two repositories. get
 * pulls both dependencies when it is called and passes them to newInstance, while the static
 * create and newInstance methods let the component build the factory or the view model directly.
 */
package com.calravel.pma.feature.main.presenter;

import com.calravel.pma.feature.main.domain.ConfigurationRepo;
import com.calravel.pma.feature.main.domain.SelectedChannelIdRepo;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PledgeIconViewModel_Factory implements Factory<PledgeIconViewModel> {
  private final Provider<SelectedChannelIdRepo> channelIdRepoProvider;

  private final Provider<ConfigurationRepo> configRepoProvider;

  public PledgeIconViewModel_Factory(
      Provider<SelectedChannelIdRepo> channelIdRepoProvider,
      Provider<ConfigurationRepo> configRepoProvider) {
    this.channelIdRepoProvider = channelIdRepoProvider;
    this.configRepoProvider = configRepoProvider;
  }

  @Override
  public PledgeIconViewModel get() {
    // Each call returns a new view model, and that view model subscribes to channel updates in its
    // constructor.
    return newInstance(channelIdRepoProvider.get(), configRepoProvider.get());
  }

  public static PledgeIconViewModel_Factory create(
      Provider<SelectedChannelIdRepo> channelIdRepoProvider,
      Provider<ConfigurationRepo> configRepoProvider) {
    return new PledgeIconViewModel_Factory(channelIdRepoProvider, configRepoProvider);
  }

  /**
   * Argument order must match the constructor: channel repository first, configuration repository
   * second.
   */
  public static PledgeIconViewModel newInstance(SelectedChannelIdRepo channelIdRepo,
      ConfigurationRepo configRepo) {
    return new PledgeIconViewModel(channelIdRepo, configRepo);
  }
}
